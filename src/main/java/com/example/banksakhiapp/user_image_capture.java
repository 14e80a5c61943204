/*
 * Final step of bank sakhi signup. It can take a photo with the device camera, then builds an
 * insert into user_table from the extras forwarded by signup_page3 plus device and location data
 * from Utility, and saves it in a background task. The camera result arrives in onActivityResult
 * and is kept in bm_user. If a photo exists at submit, the insert gains a banksakhi_image column
 * holding the bitmap as PNG Base64 text. A result of "1" shows a confirmation leading to
 * login_page; any other result is shown as the returned text.
 */
package com.example.banksakhiapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

public class user_image_capture extends AppCompatActivity {
    Button btn_capture_photo,btn_final_save_data;
    ImageView img_user;
    /**
     * Set to 1 by the capture button and never reset. onActivityResult keeps a bitmap only when it
     * is 1.
     */
    int img_flag=0;
    Bitmap bm_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_image_capture);
        overridePendingTransition(R.anim.right_enter,R.anim.left_out);

        btn_capture_photo=(Button)findViewById(R.id.btn_user_image_capture_photo);
        img_user=(ImageView)findViewById(R.id.img_user_image_capture_user);
        btn_final_save_data=(Button)findViewById(R.id.btn_user_image_capture_final_submit);

        btn_capture_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img_flag=1;
                // Without EXTRA_OUTPUT, the camera app returns only a small thumbnail bitmap under
                // the "data" extra, which onActivityResult reads.
                Intent cam=new Intent("android.media.action.IMAGE_CAPTURE");
                try
                {
                    // Request code 0 is not checked later; onActivityResult handles any result the
                    // same way.
                    startActivityForResult(cam,0);
                }
                catch (Exception ex)
                {
                    // For example, when no app handles the capture action, the exception text is
                    // shown as a toast.
                    Toast.makeText(user_image_capture.this,ex+"",Toast.LENGTH_LONG).show();
                }
            }
        });
        btn_final_save_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Extras are read at click time. Saving does not require a photo.
                    String ulevel = getIntent().getExtras().getString("ulevel");
                    String dist_code = getIntent().getExtras().getString("dist_code");
                    String block_code = getIntent().getExtras().getString("block_code");
                    String panch_code = getIntent().getExtras().getString("panch_code");
                    String banksakhi_id = getIntent().getExtras().getString("banksakhi_id");
                    String banksakhi_nm = getIntent().getExtras().getString("banksakhi_nm");
                    String banksakhi_mob = getIntent().getExtras().getString("banksakhi_mob");
                    String banksakhi_bank_id = getIntent().getExtras().getString("banksakhi_bank_id");
                    String banksakhi_bank_branch = getIntent().getExtras().getString("banksakhi_bank_branch");
                    String banksakhi_activation_date = getIntent().getExtras().getString("banksakhi_activation_date");
                    String banksakhi_password = getIntent().getExtras().getString("banksakhi_password");
                    String dev_id = Utility.getDeviceUniqueID(user_image_capture.this);
                    String lat_val = Utility.getLat(user_image_capture.this) + "";
                    String long_val = Utility.getLong(user_image_capture.this) + "";
                    String address = Utility.getCurrentLocation(user_image_capture.this);
                    // This insert without the image column is used when no photo was taken; it is
                    // replaced just below when one exists.
                    String qry = "insert into user_table(ulevel,dist_code,block_code,panchayat_code,banksakhi_id,password,mobile,user_name,activation_date,bank_id,link_branch,device_id,lat_value,long_value,address,active,creation_date) values('" + sql_text(ulevel) + "','" + sql_text(dist_code) + "','" + sql_text(block_code) + "','" + sql_text(panch_code) + "','" + sql_text(banksakhi_id) + "','" + sql_text(banksakhi_password) + "','" + sql_text(banksakhi_mob) + "','" + sql_text(banksakhi_nm) + "','" + sql_text(banksakhi_activation_date) + "','" + sql_text(banksakhi_bank_id) + "','" + sql_text(banksakhi_bank_branch) + "','" + sql_text(dev_id) + "','" + lat_val + "','" + long_val + "','" + sql_text(address) + "',0,getdate())";
                    if (bm_user != null) {
                        String img_banksakhi = encodeTobase64(bm_user);
                        // The Base64 text is quoted without sql_text because the Base64 alphabet
                        // and its line breaks contain no single quote.
                        qry = "insert into user_table(ulevel,dist_code,block_code,panchayat_code,banksakhi_id,password,mobile,user_name,activation_date,bank_id,link_branch,device_id,banksakhi_image,lat_value,long_value,address,active,creation_date) values('" + sql_text(ulevel) + "','" + sql_text(dist_code) + "','" + sql_text(block_code) + "','" + sql_text(panch_code) + "','" + sql_text(banksakhi_id) + "','" + sql_text(banksakhi_password) + "','" + sql_text(banksakhi_mob) + "','" + sql_text(banksakhi_nm) + "','" + sql_text(banksakhi_activation_date) + "','" + sql_text(banksakhi_bank_id) + "','" + sql_text(banksakhi_bank_branch) + "','" + sql_text(dev_id) + "','" + img_banksakhi + "','" + lat_val + "','" + long_val + "','" + sql_text(address) + "',0,getdate())";
                    }
                    myclass_save_data task = new myclass_save_data();
                    task.execute(qry);
            }
        });
    }

    // doubles single quotes so text can be placed inside a SQL string literal
    static String sql_text(String value)
    {
        return value==null ? null : value.replace("'","''");
    }

    public String encodeTobase64(Bitmap image)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores the quality value 90.
        image.compress(Bitmap.CompressFormat.PNG, 90, baos);
        byte[] b = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks, so the stored text spans several lines.
        String imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);
        return imageEncoded;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // no result data when the camera was cancelled
        if(data==null || data.getExtras()==null)
        {
            return;
        }
        // The thumbnail bitmap sits under the "data" extra.
        Bitmap bm=(Bitmap) data.getExtras().get("data");
        // The previous photo is cleared first, so a result received while img_flag is not 1 leaves
        // no picture.
        bm_user=null;
        img_user.setImageBitmap(null);
        if(img_flag==1)
        {
            bm_user=bm;
            img_user.setImageBitmap(bm);
        }
    }
    class myclass_save_data extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        @Override
        protected String doInBackground(String... strings) {
            String res=Connectivity.save_record_sql(strings[0]);
            return res;
        }

        @Override
        protected void onPreExecute() {
            pd=ProgressDialog.show(user_image_capture.this,"ProgressDialog","Save Data, Wait for a few Seconds");
        }

        @Override
        protected void onPostExecute(String s) {
            pd.dismiss();
            // "1" is the save routine's success result; the dialog's OK button opens login_page
            // and finishes this screen.
            if(s.equals("1"))
            {
                AlertDialog.Builder bldr=Utility.msgdlg(user_image_capture.this,"Bank Sakhi App.(JEEViKA)","Successfully Saved Data.");
                bldr.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent=new Intent(user_image_capture.this, login_page.class);
                        startActivity(intent);
                        finish();
                    }
                });
                bldr.show();
            }
            else
            {
                // Any other result is shown verbatim, so the save routine's own text reaches the
                // user.
                Utility.msgdlg(user_image_capture.this,"Bank Sakhi App.(Jeevika)",s).show();
            }
        }
    }
}
