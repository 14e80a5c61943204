/*
 * Post-login home screen that shows who is logged in and offers the actions allowed for their
 * level, read from the static fields of user_info. onCreate builds the header text, hides the
 * restricted buttons and shows them again by level. It then loads the user's photo from the web
 * service and wires each button to start another screen. Pressing back asks for confirmation and
 * then returns to the login screen.
 */
package com.example.banksakhiapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class after_login_page extends AppCompatActivity
{
    TextView lbl_user_info;
    ImageView img_user;

    Button btn_data_entry;
    Button btn_report;
    Button btn_activate;
    Button btn_change_pwd;
    Button btn_del_users;
    Button btn_memberwise_report;
    Button btn_reset_pwd;
    Button btn_baseline_report;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.after_login_page);

        lbl_user_info   = (TextView)  this.findViewById(R.id.lbl_after_login_page_user_info);

        // Each level shows its place in the hierarchy down to its own tier; for example a block
        // user sees name -> district -> block. A level that matches none of the four strings
        // leaves the layout's default text.
        if(user_info.ulevel.equalsIgnoreCase("banksakhi"))
        {
            lbl_user_info.setText(user_info.user_nm + " -> " + user_info.dist_nm + " -> " + user_info.block_nm + " -> " + user_info.panch_nm);
        }
        if(user_info.ulevel.equalsIgnoreCase("block"))
        {
            lbl_user_info.setText(user_info.user_nm + " -> " + user_info.dist_nm + " -> " + user_info.block_nm );
        }
        if(user_info.ulevel.equalsIgnoreCase("district"))
        {
            lbl_user_info.setText(user_info.user_nm + " -> " + user_info.dist_nm );
        }
        if(user_info.ulevel.equalsIgnoreCase("state"))
        {
            lbl_user_info.setText(user_info.user_nm );
        }

        img_user        = (ImageView) this.findViewById(R.id.img_after_login_page_user_img);
        btn_data_entry  = (Button) this.findViewById(R.id.btn_after_login_page_data_entry);
        btn_report      = (Button) this.findViewById(R.id.btn_after_login_page_report);
        btn_memberwise_report= (Button) this.findViewById(R.id.btn_after_login_page_memberwise_report);
        btn_activate    = (Button) this.findViewById(R.id.btn_after_login_page_activate_user);
        btn_change_pwd  = (Button) this.findViewById(R.id.btn_after_login_page_change_password);
        btn_del_users   = (Button) this.findViewById(R.id.btn_after_login_page_delete_users);
        btn_reset_pwd   = (Button) this.findViewById(R.id.btn_after_login_page_reset_password);
        btn_baseline_report = (Button) this.findViewById(R.id.btn_after_login_page_base_line_report);

        // These five are hidden first so that only the branches below can reveal them. Report,
        // memberwise report and change password keep the layout's visibility for levels that do
        // not set them.
        btn_data_entry.setVisibility(View.GONE);
        btn_activate.setVisibility(View.GONE);
        btn_reset_pwd.setVisibility(View.GONE);
        btn_del_users.setVisibility(View.GONE);
        btn_baseline_report.setVisibility(View.GONE);

        // banksakhi adds data entry and report; state adds memberwise report, activation, password
        // reset, user deletion and the baseline report. Block and district users get no extra
        // buttons here.
        if(user_info.ulevel.equalsIgnoreCase("banksakhi"))
        {
            btn_data_entry.setVisibility(View.VISIBLE);
            btn_report.setVisibility(View.VISIBLE);
        }
        else if(user_info.ulevel.equalsIgnoreCase("state"))
        {
            btn_memberwise_report.setVisibility(View.VISIBLE);
            btn_activate.setVisibility(View.VISIBLE);
            btn_reset_pwd.setVisibility(View.VISIBLE);
            btn_del_users.setVisibility(View.VISIBLE);
            btn_baseline_report.setVisibility(View.VISIBLE);
        }

        // Runs a blocking web call on the UI thread, which the thread policy set in Connectivity
        // allows; onCreate finishes only after the call returns.
        show_user_image();

        btn_data_entry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(after_login_page.this,entry_page.class);
                startActivity(intent);
            }
        });
        btn_memberwise_report.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // banksakhi users get their own member report, keyed by their id; every other
                // level gets the state-wide view.
                if(user_info.ulevel.equalsIgnoreCase("banksakhi"))
                {
                    Intent intent = new Intent(after_login_page.this, member_entry_report.class);
                    intent.putExtra("banksakhi_id",user_info.user_id);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(after_login_page.this,memberwise_entry_report_state_level.class);
                    startActivity(intent);
                }
            }
        });
        btn_report.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same split: banksakhi users see their panchayat's report through panch_code,
                // while others see the state-level report.
                if(user_info.ulevel.equalsIgnoreCase("banksakhi"))
                {
                    Intent intent = new Intent(after_login_page.this, entry_report_panchayat_level.class);
                    intent.putExtra("panch_code",user_info.panch_code);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(after_login_page.this, report_state_level.class);
                    startActivity(intent);
                }
            }
        });
        btn_activate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(after_login_page.this,user_permission.class);
                startActivity(intent);
            }
        });
        btn_del_users.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(after_login_page.this,delete_users.class);
                startActivity(intent);
            }
        });
        btn_change_pwd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(after_login_page.this,change_password.class);
                startActivity(intent);
            }
        });
        btn_reset_pwd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(after_login_page.this,reset_password.class);
                startActivity(intent);
            }
        });

        btn_baseline_report.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(after_login_page.this,baseline_servey_entry_report_page1.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Reuses the shared builder; setting a positive button below replaces its OK button, so
        // the dialog offers No and Yes.
        AlertDialog.Builder bldr = Utility.msgdlg(this, "BankSakhi (Jeevika)", "Are you sure? Want to close Application");

        bldr.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        // Yes closes this screen and starts the login screen. finish only marks the activity to
        // close, so the startActivity after it still runs.
        bldr.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                after_login_page.this.finish();
                Intent intent = new Intent(after_login_page.this, login_page.class);
                startActivity(intent);
            }
        });

        bldr.show();
    }

    /**
     * Fetches the photo column for the current user_id as Base64 text. An empty result, which
     * find_one_record_sql returns on failure, is skipped and leaves the layout's image in place.
     */
    public void show_user_image()
    {
        String imageData = Connectivity.find_one_record_sql("select banksakhi_image from user_table where banksakhi_id='"+user_info.user_id+"'");

        if(imageData.length() > 1)
        {
            Bitmap bitmap = decodeBase64(imageData);
            img_user.setImageBitmap(bitmap);
        }
    }

    /**
     * Decodes with Base64.DEFAULT. Invalid Base64 text throws IllegalArgumentException, and bytes
     * that are not an image give a null bitmap.
     */
    public Bitmap decodeBase64(String input)
    {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
}
