/*
 * Signs a user in against user_table and sends them to after_login_page. The login button builds a
 * query from the trimmed id and password. myclass_check_login runs that query through Connectivity
 * off the UI thread and splits the single returned row on "__". When the active column is "1", it
 * stores the level, name, id and area codes in the shared user_info fields, then fills dist_nm,
 * block_nm and panch_nm by lookup for whichever codes are non-empty. Later screens read user_info,
 * so it is filled before after_login_page starts; the signup and baseline survey buttons only open
 * their own screens.
 */
package com.example.banksakhiapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class login_page extends AppCompatActivity {
    EditText txt_uid;
    EditText txt_pwd;
    Button btn_login;
    Button btn_signup;
    Button btn_baseline_servey_entry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_page);

        txt_uid=(EditText)findViewById(R.id.txt_login_page_user_id);
        txt_pwd=(EditText)findViewById(R.id.txt_login_page_pwd);
        btn_login=(Button)findViewById(R.id.btn_login_page_submit);
        btn_signup=(Button)findViewById(R.id.btn_login_page_signup);
        btn_baseline_servey_entry=(Button)findViewById(R.id.btn_login_page_baseline_servey_entry);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only fields stop here with a toast, so no query runs; the
                // same trimmed text goes into the query, so surrounding spaces never reach the
                // database.
                if(txt_uid.getText().toString().trim().length()>0 && txt_pwd.getText().toString().trim().length()>0)
                {
                    // single quotes are doubled so the input stays inside the SQL string literals
                    String qry="select ulevel,user_name,active,dist_code,block_code,panchayat_code from user_table where"
                            +" banksakhi_id='"+txt_uid.getText().toString().trim().replace("'","''")+"' and password='"+txt_pwd.getText().toString().trim().replace("'","''")+"'";

                    // An AsyncTask instance can run only once, so each tap creates a new one.
                    myclass_check_login m1=new myclass_check_login();
                    m1.execute(qry);
                }
                else
                {
                    Toast.makeText(login_page.this, "Invalid user id or password.", Toast.LENGTH_LONG).show();
                }
            }
        });


        btn_baseline_servey_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent p1=new Intent(login_page.this,baseline_servey_entry_page1.class);
                startActivity(p1);
            }
        });

        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent p1=new Intent(login_page.this,signup_page1.class);
                startActivity(p1);
            }
        });

    }
    /**
     * Runs the login query in the background and applies the result on the UI thread; pd is
     * created in onPreExecute and dismissed first thing in onPostExecute.
     */
    class myclass_check_login extends AsyncTask<String,String,String>
    {
        ProgressDialog pd;
        @Override
        protected String doInBackground(String... params) {

            String res= Connectivity.get_one_row_sql(params[0]);
            return res;
        }
        @Override
        protected void onPreExecute() {
            pd= ProgressDialog.show(login_page.this, "ProgressDialog","Wait for a few Seconds");
        }
        @Override
        protected void onPostExecute(final String res)
        {
            pd.dismiss();
            // The -1 limit keeps trailing empty fields: "block__N__1__05__12" gives five items,
            // while "block__N__1__05____" gives six, with empty block and panchayat codes. A
            // one-field result gives length 1 and falls to the invalid-credentials dialog.
            String[] arr=res.split("__", -1);
            if(arr.length>1){
                // The third column is the active flag; only "1" lets the user in, and any other
                // value shows the inactive-user dialog instead.
                if(arr[2].equalsIgnoreCase("1")){
                    user_info.ulevel=arr[0];
                    user_info.user_nm=arr[1];
                    user_info.user_id=txt_uid.getText().toString().trim();

                    // Absent trailing columns become empty strings, so the length checks below
                    // skip their lookups; with the five-item example, panch_code is "" because the
                    // length is not exactly 6.
                    user_info.dist_code = arr.length >=4 ? arr[3] : ""; // if length>=4 then arr[3] otherwise ""
                    user_info.block_code = arr.length >=5 ? arr[4] : ""; // if length>=5 then arr[4] otherwise ""
                    user_info.panch_code = arr.length ==6 ? arr[5] : ""; // if length==6 then arr[5] otherwise ""

                    // A skipped lookup leaves that user_info name field unchanged rather than
                    // clearing it.
                    if(user_info.dist_code.length()>0)
                    {
                        user_info.dist_nm=Connectivity.find_one_record_sql("select DISTRICT_NAME from m_district where district_id='"+user_info.dist_code+"'");
                    }
                    if(user_info.block_code.length()>0)
                    {
                        user_info.block_nm=Connectivity.find_one_record_sql("select BLOCK_NAME from m_block where block_id='"+user_info.block_code+"'");
                    }
                    if(user_info.panch_code.length()>0)
                    {
                        user_info.panch_nm=Connectivity.find_one_record_sql("select PANCHAYAT_NAME from m_panchayat where panchayat_id='"+user_info.panch_code+"'");
                    }
                    Intent p1=new Intent(login_page.this,after_login_page.class);
                    startActivity(p1);
                    // finish removes the login screen from the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                }
                else
                {
                    Utility.msgdlg(login_page.this,"Banksakhi(Jeevika)","User is not active, Please contact super admin.").show();
                }
            }else
            {
                Utility.msgdlg(login_page.this,"Banksakhi(Jeevika)","Invalid User ID or Password.").show();
            }
        }
    }
}
