/*
 * Launch screen that checks the installed app version against the server and opens the login
 * screen once the device reports a location. The check runs in onCreate when a location is already
 * available, or from the start button. It goes through an AsyncTask that calls
 * Connectivity.get_one_row_sql off the UI thread and decides what to do in onPostExecute.
 */
package com.example.banksakhiapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class MainActivity extends AppCompatActivity
{
    Button btn_start;
    WebView webview1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        btn_start  = (Button) this.findViewById(R.id.btn_activity_main_start_app);
        webview1   = (WebView) this.findViewById(R.id.webview1);

        // The latitude's text length serves as a test for a location fix. For example, 0.0 from
        // Utility.getLat gives "0.0", three characters, so nothing starts; 25.61234 gives eight
        // characters and the check runs.
        String lat_val = ""+Utility.getLat(this);

        if(lat_val.length() > 5)
        {
            check_version();
        }

        btn_start.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               check_version();
            }
        });
    }

    void check_version()
    {
        // Needs a connected network, plus either a Wi-Fi signal above -80 dBm or a 3G/4G mobile
        // type. The && short-circuit keeps get_internet_type_mobile from running when there is no
        // active network.
        if(Utility.check_network_Available(MainActivity.this)==true && (Utility.get_wifi_net_speed(this) > -80 || Utility.get_internet_type_mobile(this).equals("4G") ||  Utility.get_internet_type_mobile(this).equals("3G")))
        {
            String ver_qry="Select * from version_table";
            myclass_check_version check_version = new myclass_check_version();
            check_version.execute(ver_qry);
        }
        else
            Utility.msgdlg(MainActivity.this, "JEEViKA", "Internet is not Found or Speed is too slow.").show();
    }


    class myclass_check_version extends AsyncTask<String, String, String>
    {
        ProgressDialog pd;
        int r;
        @Override
        protected String doInBackground(String... params)
        {
            publishProgress("Please Wait...");

            String res = Connectivity.get_one_row_sql(params[0]);
            return res;
        }

        @Override
        protected void onPreExecute()
        {
            pd = ProgressDialog.show(MainActivity.this, "ProgressDialog", " Wait for a few Seconds");
        }

        @Override
        protected void onPostExecute(String res)
        {
            pd.dismiss();

            // Expects "version__message". A version equal to Utility.ver (case ignored) moves on,
            // and a different version shows the message part. A reply that does not split into
            // exactly two parts, such as "Null Response" or exception text, is shown whole. A
            // matching version with no location fix does nothing.
            String[] arr = res.split("__");

            if(arr.length == 2)
            {
                if(arr[0].equalsIgnoreCase(Utility.ver))
                {
                    String lat_val = ""+Utility.getLat(MainActivity.this);

                    if(lat_val.length() > 5)
                    {
                        Intent intent = new Intent(MainActivity.this, login_page.class);
                        startActivity(intent);
                        finish();
                    }
                }
                else
                    Utility.msgdlg(MainActivity.this, "Jeevika", arr[1]).show();
            }
            else
                Utility.msgdlg(MainActivity.this, "Jeevika", res).show();
        }
    }
}
