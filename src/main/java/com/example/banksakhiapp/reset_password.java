/*
 * Lets a user look up an account by id and then, after typing a fixed passcode, either reset its
 * password to 'welcome' or show the stored password. The search button builds a select on
 * user_table and hands it to an AsyncTask, whose onPostExecute fills the labels and the active
 * checkbox from the "__"-joined row, or hides the details panel and reports an invalid id. The
 * reset and show-password handlers call Connectivity straight from their listeners and read the
 * same user id field, so they act on whatever id is typed, whether or not a search was run first.
 */
package com.example.banksakhiapp;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class reset_password extends AppCompatActivity {
    LinearLayout ll_user_details;
    Button btn_srch, btn_reset,btn_show_pwd;
    EditText txt_uid, txt_passcode_reset,txt_passcode_show_pwd;
    TextView lbl_unm, lbl_ulevel, lbl_mob, lbl_activation_date, lbl_link_branch;
    CheckBox chk_user_active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        ll_user_details = (LinearLayout) findViewById(R.id.ll_reset_password_user_details);
        btn_srch = (Button) findViewById(R.id.btn_reset_password_srch);
        btn_reset = (Button) findViewById(R.id.btn_reset_password_reset);
        btn_show_pwd=(Button)findViewById(R.id.btn_reset_password_find_pwd);
        txt_uid = (EditText) findViewById(R.id.txt_reset_password_user_id);
        txt_passcode_reset = (EditText) findViewById(R.id.txt_reset_password_passcode1);
        txt_passcode_show_pwd=(EditText)findViewById(R.id.txt_reset_password_passcode2);
        lbl_unm = (TextView) findViewById(R.id.lbl_reset_password_user_nm);
        lbl_ulevel = (TextView) findViewById(R.id.lbl_reset_password_user_level);
        lbl_mob = (TextView) findViewById(R.id.lbl_reset_password_mobile);
        lbl_activation_date = (TextView) findViewById(R.id.lbl_reset_password_activation_date);
        lbl_link_branch = (TextView) findViewById(R.id.lbl_reset_password_link_branch);
        chk_user_active=(CheckBox) findViewById(R.id.chk_reset_password_user_active);
        btn_srch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an id that is non-blank after trimming starts the lookup, so input of
                // spaces alone gets the prompt instead.
                if(txt_uid.getText().toString().trim().length()>0)
                {
                    show_user_details();
                }
                else
                {
                    Utility.msgdlg(reset_password.this,"Bank Sakhi","Type User ID First.").show();
                }
            }
        });
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The passcode is compared ignoring case, and the update is sent only on a match.
                if(txt_passcode_reset.getText().toString().equalsIgnoreCase("PASSCODE_PLACEHOLDER"))
                {
                    // quotes are doubled so the id stays inside the SQL string literal
                    String qry="Update user_table set password='welcome' where banksakhi_id='"+txt_uid.getText().toString().replace("'", "''")+"'";
                    String msg=Connectivity.save_record_sql(qry);
                    // save_record_sql answers with a status string; "1", in any case, counts as
                    // success and any other value is reported as a server problem.
                    if(msg.equalsIgnoreCase("1")) {
                        Utility.msgdlg(reset_password.this, "Bank Sakhi", "Successfully Reset Password").show();
                    }
                    else
                    {
                        Utility.msgdlg(reset_password.this,"Bank Sakhi","Not Reset Password, Due to some server problems.").show();
                    }
                }
                else
                {
                    Utility.msgdlg(reset_password.this,"Bank Sakhi","Enter correct Passcode first").show();
                }
            }
        });
        // This action is bound to a long press, so a short tap does nothing; it checks its own
        // passcode field, separate from the reset one.
        btn_show_pwd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(txt_passcode_show_pwd.getText().toString().equalsIgnoreCase("PASSCODE_PLACEHOLDER"))
                {
                    String qry="select password from user_table where banksakhi_id='"+txt_uid.getText().toString().replace("'", "''")+"'";
                    // The result string is shown as it comes back, so for an unknown id the dialog
                    // shows whatever find_one_record_sql returns when no row matches.
                    String res=Connectivity.find_one_record_sql(qry);
                    Utility.msgdlg(reset_password.this,"Bank Sakhi",res).show();
                }
                else
                {
                    Utility.msgdlg(reset_password.this,"Bank Sakhi","Enter correct Passcode first").show();
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Builds the lookup with single quotes in the id doubled, then runs it off the UI thread; the
     * labels are filled later, in onPostExecute.
     */
    void show_user_details() {
        String qry = "select user_name,ulevel,mobile,active,activation_date,link_branch from user_table where banksakhi_id='" + txt_uid.getText().toString().replace("'", "''") + "'";
        myclass_find_user_details m1 = new myclass_find_user_details();
        m1.execute(qry);
    }

    class myclass_find_user_details extends AsyncTask<String, String, String> {
        /**
         * Holds the split columns of the latest result.
         */
        String[] arr;
        ProgressDialog pd;

        @Override
        protected String doInBackground(String... s) {
            String arr = Connectivity.get_one_row_sql(s[0]);
            return arr;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the background query and dismissed first in
            // onPostExecute.
            pd = ProgressDialog.show(reset_password.this, "ProgressDialog", "Wait for a few Seconds");
        }

        @Override
        protected void onPostExecute(String qry_res) {
            pd.dismiss();
            // the row's columns come back joined by "__"
            arr = qry_res.split("__");
            // At least four parts (name, level, mobile, active) are needed; fewer, including an
            // empty result, mean an unknown id. String.split drops trailing empty strings, so
            // "A__L__M__1____" gives four parts, which is why the date and branch are guarded by
            // length checks and fall back to "".
            if (arr.length >= 4) {
                lbl_unm.setText(arr[0]);
                lbl_ulevel.setText(arr[1]);
                lbl_mob.setText(arr[2]);
                // Only "1", in any case, marks the user active; "0" or any other text leaves the
                // box unchecked.
                boolean active = arr[3].equalsIgnoreCase("1") ? true : false;
                chk_user_active.setChecked(active);
                lbl_activation_date.setText((arr.length >= 5) ? arr[4] : "");
                lbl_link_branch.setText((arr.length >= 6) ? arr[5] : "");
                ll_user_details.setVisibility(View.VISIBLE);
            } else {
                // Every field is cleared so details from an earlier search do not linger behind
                // the error.
                lbl_unm.setText("");
                lbl_ulevel.setText("");
                chk_user_active.setChecked(false);
                lbl_mob.setText("");
                lbl_activation_date.setText("");
                lbl_link_branch.setText("");
                ll_user_details.setVisibility(View.GONE);
                Utility.msgdlg(reset_password.this,"Bank Sakhi","User ID is invalid.").show();
            }
        }
    }


}
