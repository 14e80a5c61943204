/*
 * Registers a user other than a bank sakhi straight into user_table. It reads ulevel, district and
 * block codes from the starting screen's extras and validates name, mobile and matching passwords.
 * It then builds one insert that a background task sends through Connectivity.save_record_sql.
 * Device ID, latitude, longitude and location text from Utility are added to the row, with active
 * set to 0 and creation_date taken from the server's getdate(). A result of "1" leads to a
 * confirmation that opens login_page and closes this screen; any other result shows a fixed
 * failure message.
 */
package com.example.banksakhiapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class signup_page_except_banksakhi extends AppCompatActivity {
    EditText txt_nm,txt_mob,txt_pass1,txt_pass2;
    Button btn_save;
    String ulevel,dist_code,block_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_page_except_banksakhi);
        txt_nm=(EditText)findViewById(R.id.txt_signup_page_except_banksakhi_name);
        txt_mob=(EditText)findViewById(R.id.txt_signup_page_except_banksakhi_mobile);
        txt_pass1=(EditText)findViewById(R.id.txt_signup_page_except_banksakhi_pass1);
        txt_pass2=(EditText)findViewById(R.id.txt_signup_page_except_banksakhi_pass2);
        btn_save=(Button)findViewById(R.id.btn_signup_page_except_banksakhi_submit);

        // These are read once in onCreate and reused for every save attempt.
        ulevel=getIntent().getExtras().getString("ulevel");
        dist_code=getIntent().getExtras().getString("dist_code");
        block_code=getIntent().getExtras().getString("block_code");

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validate())
                {
                    String dev_id=Utility.getDeviceUniqueID(signup_page_except_banksakhi.this);
                    String lat_val=Utility.getLat(signup_page_except_banksakhi.this)+"";
                    String long_val=Utility.getLong(signup_page_except_banksakhi.this)+"";
                    String address=Utility.getCurrentLocation(signup_page_except_banksakhi.this);
                    // The trimmed mobile number fills both banksakhi_id and mobile, so for these
                    // users the mobile also serves as the ID. Text values go through sql_text
                    // before being quoted.
                    String qry="insert into user_table(ulevel,dist_code,block_code,banksakhi_id,password,mobile,user_name,device_id,lat_value,long_value,address,active,creation_date) values('"+sql_text(ulevel)+"','"+sql_text(dist_code)+"','"+sql_text(block_code)+"','"+sql_text(txt_mob.getText().toString().trim())+"','"+sql_text(txt_pass1.getText().toString().trim())+"','"+sql_text(txt_mob.getText().toString().trim())+"','"+sql_text(txt_nm.getText().toString().trim())+"','"+sql_text(dev_id)+"','"+lat_val+"','"+long_val+"','"+sql_text(address)+"',0,getdate())";
                    myclass_save_data task=new myclass_save_data();
                    task.execute(qry);
                }
            }
        });
    }

    // doubles single quotes so text can be placed inside a SQL string literal
    static String sql_text(String value)
    {
        // Same quote doubling as in the other signup screens; null stays null.
        return value==null ? null : value.replace("'","''");
    }

    /**
     * Checks name, mobile, both passwords and their match in that order. It stops at the first
     * failure, shows that one message in a dialog and returns false.
     */
    boolean validate()
    {
        boolean flag=true;
        String msg="";
        if(txt_nm.getText().toString().trim().length()<1)
        {
            msg="Name field is Empty.";
            flag=false;
        }
        else
        {
            if(txt_mob.getText().toString().trim().length()<1)
            {
                msg="Mobile field is empty.";
                flag=false;
            }
            else
            {
             if(txt_pass1.getText().toString().trim().length()==0 || txt_pass2.getText().toString().trim().length()==0)
             {
                 msg="Password field is empty.";
                 flag=false;
             }
             else
             {
                 // Trimmed values are compared, matching the trimmed password stored by the
                 // insert.
                 if(!txt_pass1.getText().toString().trim().equals(txt_pass2.getText().toString().trim()))
                 {
                     msg="Password and confirm password does not matched.";
                     flag=false;
                 }
             }
            }
        }
        if(flag==false)
        {
            Utility.msgdlg(signup_page_except_banksakhi.this,"Bank Sakhi App.(Jeevika)",msg).show();
        }
        return flag;
    }
    class myclass_save_data extends AsyncTask<String,String,String>{
        ProgressDialog pd;
        @Override
        protected String doInBackground(String... strings) {
            // Runs off the UI thread; onPostExecute treats the returned string "1" as a successful
            // save.
            String res=Connectivity.save_record_sql(strings[0]);
            return res;
        }

        @Override
        protected void onPreExecute() {
            pd=ProgressDialog.show(signup_page_except_banksakhi.this,"ProgressDialog","Save Data, Wait for a few Seconds");
        }

        @Override
        protected void onPostExecute(String s) {
            pd.dismiss();
            if(s.equals("1"))
            {
                AlertDialog.Builder bldr=Utility.msgdlg(signup_page_except_banksakhi.this,"Bank Sakhi App.(JEEViKA)","Successfully Saved Data.");
                bldr.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent=new Intent(signup_page_except_banksakhi.this, login_page.class);
                        startActivity(intent);
                        // finish() removes this screen, so Back from the login page does not
                        // return to the filled form.
                        finish();
                    }
                });
                bldr.show();
            }
            else
            {
                // Every result other than "1" gets this same message, whatever the cause.
                Utility.msgdlg(signup_page_except_banksakhi.this,"Bank Sakhi App.(Jeevika)","Data Not Saved Either already saved or Internet Problem.").show();
            }
        }
    }
}
