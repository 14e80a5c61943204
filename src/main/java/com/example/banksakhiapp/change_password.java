/*
 * Lets the current user, identified by user_info.user_id, view their account details and change
 * their password. onCreate wires the views and starts an AsyncTask that fetches one user row and
 * fills the labels. On the button click, validate() checks the three password fields and then an
 * update is run that matches both the user id and the old password. A result of "1" is reported as
 * success, and any other result is shown as an invalid old password.
 */
package com.example.banksakhiapp;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class change_password extends AppCompatActivity
{

    TextView lbl_unm, lbl_ulevel, lbl_mob, lbl_activation_date, lbl_link_branch;
    EditText txt_old_pwd, txt_new_pwd1, txt_new_pwd2;
    Button btn_change_pwd;

    @Override
    protected void onCreate(Bundle save)
    {
        super.onCreate(save);
        setContentView(R.layout.change_password);
        lbl_unm = (TextView) findViewById(R.id.lbl_change_password_unm);
        lbl_ulevel = (TextView) findViewById(R.id.lbl_change_password_ulevel);
        lbl_mob = (TextView) findViewById(R.id.lbl_change_password_mob);
        lbl_activation_date = (TextView) findViewById(R.id.lbl_change_password_activation_date);
        lbl_link_branch = (TextView) findViewById(R.id.lbl_change_password_link_branch);
        txt_old_pwd = (EditText) findViewById(R.id.txt_change_password_old_pwd);
        txt_new_pwd1 = (EditText) findViewById(R.id.txt_change_password_new_pwd);
        txt_new_pwd2 = (EditText) findViewById(R.id.txt_change_password_cmf_pwd);
        btn_change_pwd = (Button) findViewById(R.id.btn_change_password_change_pwd);
        show_user_details();
        btn_change_pwd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(validate()==true)
                {
                    // Putting the old password in the where clause means a wrong old password
                    // matches no row, so the update changes nothing; the new password is stored
                    // trimmed.
                    String qry = "update user_table set password='" + sql_text(txt_new_pwd1.getText().toString().trim()) + "' where banksakhi_id='" + user_info.user_id + "' and password='" + sql_text(txt_old_pwd.getText().toString().trim()) + "'";

                    if (Connectivity.save_record_sql(qry).equalsIgnoreCase("1"))
                    {
                        Utility.msgdlg(change_password.this, "Bank Sakhi", "Successfully Changed Password").show();
                    } else {
                        Utility.msgdlg(change_password.this, "Bank Sakhi", "Invalid Old Password.").show();
                    }
                }
            }
        });
    }

    // Doubles single quotes so the value can sit inside a SQL string literal
    static String sql_text(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    boolean validate()
    {
        boolean flag = true;

        String msg = "";

        // Checks stop at the first failure, so only one message is shown.
        if(txt_old_pwd.getText().toString().trim().length()==0)
        {
            msg="Old Password is empty.";
            flag=false;
        }
        else if((txt_new_pwd1.getText().toString().trim().length()==0) || (txt_new_pwd2.getText().toString().trim().length()==0))
        {
            msg="New/Confirm Password is empty.";
            flag=false;
        }
        else if(!txt_new_pwd1.getText().toString().equals(txt_new_pwd2.getText().toString()))
        {
            msg = "New Password and Confirm Password does not match.";
            flag = false;
        }

        if(flag==false)
        {
            Utility.msgdlg(change_password.this, "VO-HNS", msg).show();
        }
        return flag;
    }

    void show_user_details()
    {
        // The five selected columns come back in this order, and onPostExecute maps them to the
        // labels by position.
        String qry = "select user_name,ulevel,mobile,activation_date,link_branch from user_table where banksakhi_id='" + user_info.user_id + "'";
        myclass_find_user_details m1 = new myclass_find_user_details();
        m1.execute(qry);
    }

    class myclass_find_user_details extends AsyncTask<String, String, String>
    {
        ProgressDialog pd;
        String[] arr;

        @Override
        protected String doInBackground(String... params)
        {
            String res1 = Connectivity. get_one_row_sql(params[0]);
            return res1;
        }

        @Override
        protected void onPreExecute()
        {
            // The dialog blocks interaction while the lookup runs and is dismissed in
            // onPostExecute.
            pd = ProgressDialog.show(change_password.this, "ProgressDialog", "Wait for a few Seconds");
        }

        @Override
        protected void onPostExecute(String res1)
        {
            pd.dismiss();
            // The row arrives as fields joined by "__"; e.g. "a__b__c" fills name, level and
            // mobile and leaves date and branch empty, while fewer than three fields blank every
            // label.
            arr = res1.split("__");

            if(arr.length>=3)
            {
                lbl_unm.setText(arr[0]);
                lbl_ulevel.setText(arr[1]);
                lbl_mob.setText(arr[2]);
                lbl_activation_date.setText((arr.length >= 4) ? arr[3] : "");
                lbl_link_branch.setText((arr.length >= 5) ? arr[4] : "");
            }
            else
            {
                lbl_unm.setText("");
                lbl_ulevel.setText("");
                lbl_mob.setText("");
                lbl_activation_date.setText("");
                lbl_link_branch.setText("");
            }
        }
    }
}
