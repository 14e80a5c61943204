/*
 * Collects a bank sakhi's signup details on one screen and hands them, as intent extras, to
 * user_image_capture, where the photo and the final save happen. When the screen is created, a
 * background query fills the bank spinner from m_bank. Once the ID field holds exactly eight
 * characters, a second background query looks up the name and activation date in m_bank_sakhi and
 * fills them in. The date label can also be set from a date picker that writes through the shared
 * myCalendar. Submit runs validate() first, and only a form that passes forwards the level and
 * area codes received from the previous screen together with the entered values.
 */
package com.example.banksakhiapp;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class signup_page3 extends AppCompatActivity {
    TextView lbl_select_date;
    ImageView img_select_date;
    Button btn_submit;
    Spinner cmb_bank_nm;
    EditText txt_id,txt_nm,txt_mob,txt_bank_branch,txt_pwd1,txt_pwd2;
    /**
     * BANK_ID of the chosen bank, set by the selection listener that is installed after the bank
     * list loads. It is an empty string while the placeholder row is selected and null until that
     * listener first fires.
     */
    String bank_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_page3);
        overridePendingTransition(R.anim.right_enter,R.anim.left_out);

        lbl_select_date=(TextView)findViewById(R.id.lbl_signup_page3_select_date);
        img_select_date=(ImageView)findViewById(R.id.img_signup_page3_select_date);

        btn_submit=(Button) findViewById(R.id.btn_signup_page3_submit);
        cmb_bank_nm=(Spinner)findViewById(R.id.cmb_signup_page3_bank_name);
        txt_id=(EditText)findViewById(R.id.txt_signup_page3_banksakhi_id);
        txt_nm=(EditText)findViewById(R.id.txt_signup_page3_banksakhi_nm);
        txt_mob=(EditText)findViewById(R.id.txt_signup_page3_banksakhi_mob);
        txt_bank_branch=(EditText)findViewById(R.id.txt_signup_page3_bank_branch);
        txt_pwd1=(EditText)findViewById(R.id.txt_signup_page3_banksakhi_pwd1);
        txt_pwd2=(EditText)findViewById(R.id.txt_signup_page3_banksakhi_pwd2);

        // Rows come back ordered by full name, and the spinner lists them in that order after one
        // placeholder. So spinner position p maps to row p-1 of the parsed result.
        String qry="select BANK_ID,BANK_FULL_NAME from m_bank order by BANK_FULL_NAME";
        myclass_add_item_in_bank task=new myclass_add_item_in_bank();
        task.execute(qry);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(validate())
                {
                    // Each key is read from the starting screen's extras and forwarded unchanged,
                    // so a key that was never put travels on as null.
                    String ulevel=getIntent().getExtras().getString("ulevel");
                    String dist_code=getIntent().getExtras().getString("dist_code");
                    String block_code=getIntent().getExtras().getString("block_code");
                    String panch_code=getIntent().getExtras().getString("panch_code");

                    String banksakhi_id=txt_id.getText().toString();
                    String banksakhi_nm=txt_nm.getText().toString();
                    String banksakhi_mob=txt_mob.getText().toString();
                    // The bank's ID, not its displayed name, is forwarded. validate() has already
                    // rejected the placeholder at position 0.
                    String banksakhi_bank_id=bank_id;
                    String banksakhi_bank_branch=txt_bank_branch.getText().toString();
                    // The date is sent exactly as displayed: either the dd/MMM/yyyy text from
                    // updateLabel or the text returned by the m_bank_sakhi lookup.
                    String banksakhi_activation_date=lbl_select_date.getText().toString();
                    // validate() compared the trimmed values of both password fields, so the
                    // trimmed value sent here is the one that matched.
                    String banksakhi_password=txt_pwd1.getText().toString().trim();

                    Intent intent=new Intent(signup_page3.this,user_image_capture.class);
                    intent.putExtra("dist_code",dist_code);
                    intent.putExtra("block_code",block_code);
                    intent.putExtra("panch_code",panch_code);
                    intent.putExtra("ulevel",ulevel);

                    intent.putExtra("banksakhi_id",banksakhi_id);
                    intent.putExtra("banksakhi_nm",banksakhi_nm);
                    intent.putExtra("banksakhi_mob",banksakhi_mob);
                    intent.putExtra("banksakhi_bank_id",banksakhi_bank_id);
                    intent.putExtra("banksakhi_bank_branch",banksakhi_bank_branch);
                    intent.putExtra("banksakhi_activation_date",banksakhi_activation_date);
                    intent.putExtra("banksakhi_password",banksakhi_password);

                    startActivity(intent);
                }
            }
        });

        // Only afterTextChanged does any work; the other two callbacks are required by the
        // interface and left empty.
        txt_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The lookup fires whenever an edit leaves exactly 8 characters. Typing the eighth
                // character triggers it, a ninth does not, and deleting back to eight triggers it
                // again.
                if(txt_id.getText().toString().length()==8)
                {
                    find_banksakhi_details();
                }
            }
        });

        lbl_select_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens at myCalendar's date, which is today at first and the last
                // picked date after that. The label and the icon open the same picker.
                new DatePickerDialog(signup_page3.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        img_select_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(signup_page3.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    // doubles single quotes so text can be placed inside a SQL string literal
    static String sql_text(String value)
    {
        // A value such as O'Neil becomes O''Neil. Null is returned as null, and string
        // concatenation then writes it as the text null.
        return value==null ? null : value.replace("'","''");
    }

    public void find_banksakhi_details()
    {
        // The typed ID is quoted into the WHERE clause after sql_text. The single-row result comes
        // back as one string that onPostExecute splits.
        String qry="select name,dateofactivation from m_bank_sakhi where agentid='"+sql_text(txt_id.getText().toString())+"'";
        myclass_find_banksakhi_details task=new myclass_find_banksakhi_details();
        task.execute(qry);
    }
    /**
     * Runs the m_bank_sakhi lookup off the UI thread and writes the name and date into the form
     * when it finishes.
     */
    class myclass_find_banksakhi_details extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        String arr[];
        @Override
        protected String doInBackground(String... strings) {
            // Runs on a background thread; the returned string becomes the argument of
            // onPostExecute.
            String res= Connectivity.get_one_row_sql(strings[0]);
            return res;
        }

        @Override
        protected void onPreExecute() {
            pd=ProgressDialog.show(signup_page3.this,"ProgressDialog","Wait for a few Seconds");
        }

        @Override
        protected void onPostExecute(String s) {
            pd.dismiss();
            // Columns are separated by "__", so NAME__DATE gives arr[0] for the name and arr[1]
            // for the date. Any reply with fewer than two parts clears both fields, so values from
            // an earlier ID don't linger.
            arr=s.split("__");
            if(arr.length>=2)
            {
                txt_nm.setText(arr[0]);
                lbl_select_date.setText(arr[1]);
            }
            else
            {
                txt_nm.setText("");
                lbl_select_date.setText("");
            }
        }
    }
    /**
     * Shared by both date-picker openers and by onDateSet, so the picker always reopens at the
     * last chosen date.
     */
    Calendar myCalendar = Calendar.getInstance();

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // DatePicker and Calendar both count months from 0, so monthOfYear is stored without
            // adjustment.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    private void updateLabel() {
        // With Locale.US, month index 2 and day 5 format as 05/Mar/ followed by the four-digit
        // year. The month abbreviation stays English whatever the device language.
        String myFormat = "dd/MMM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        lbl_select_date.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Loads the bank list off the UI thread, fills the spinner and installs the listener that
     * keeps bank_id in step with the selection.
     */
    class myclass_add_item_in_bank extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        ArrayList<String> al=new ArrayList<>();
        String arr[];
        @Override
        protected String doInBackground(String... strings) {
            // The whole result arrives as one string, with rows separated by ":::" and the two
            // columns by "__".
            String res= Connectivity.get_records_sql(strings[0]);
            return res;
        }

        @Override
        protected void onPreExecute() {
            pd=ProgressDialog.show(signup_page3.this,"ProgressDialog","Wait for a few Seconds");
        }

        @Override
        protected void onPostExecute(String s) {
            pd.dismiss();
            // For example, "1__Bank A:::2__Bank B" splits into two rows. split always returns at
            // least one element, so an empty reply gives {""} and the spinner shows only the
            // placeholder.
            arr=s.split(":::");
            if(arr.length>=1)
            {
                // The placeholder sits at index 0, which is the position validate() rejects.
                al.add(0,"---SELECT BANK NAME---");
                for(String st:arr)
                {
                    String bank[]=st.split("__");
                    // The pos-1 lookup in the listener relies on every row passing this check, so
                    // that each spinner entry after the placeholder lines up with the arr entry
                    // one index lower.
                    if(bank.length==2)
                    {
                        al.add(bank[1]);
                    }
                }
                ArrayAdapter<String> da=new ArrayAdapter<String>(signup_page3.this,android.R.layout.simple_spinner_item,al);
                // Drop-down rows use the single-choice layout, while the closed spinner uses the
                // simple item layout.
                da.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                cmb_bank_nm.setAdapter(da);

                cmb_bank_nm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        int pos=cmb_bank_nm.getSelectedItemPosition();
                        if(pos>0)
                        {
                            // Selecting position 2 reads arr[1], "2__Bank B", and keeps its first
                            // part, "2".
                            bank_id=arr[pos-1].split("__")[0];
                        }
                        else
                        {
                            bank_id="";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        }
    }
    /**
     * Checks the fields in a fixed order: ID, name, mobile, bank, branch, date, then passwords.
     * The nested branches stop at the first failure, so only that field's message is shown in a
     * dialog and false is returned. It returns true only when every check passes.
     */
    boolean validate()
    {
        boolean flag=true;
        String msg="";
        if(txt_id.getText().toString().trim().length()==0)
        {
            flag=false;
            msg="बैंक सखी आई डी लिखें |";
        }
        else
        {
            if(txt_nm.getText().toString().trim().length()==0)
            {
                flag=false;
                msg="बैंक सखी का नाम लिखें |";
            }
            else if(txt_mob.getText().toString().trim().length()==0)
            {
                flag=false;
                msg="\u092c\u0948\u0902\u0915 \u0938\u0916\u0940 \u0915\u093e \u092e\u094b\u092c\u093e\u0908\u0932 \u0928\u092e\u094d\u092c\u0930 \u0932\u093f\u0916\u0947\u0902 |";
            }
            else if(cmb_bank_nm.getSelectedItemPosition()==0)
            {
                flag=false;
                msg="बैंक सेलेक्ट करें |";
            }
            else if(txt_bank_branch.getText().toString().trim().length()==0)
            {
                flag=false;
                msg="बैंक ब्रांच को लिखें |";
            }
            else
            {
                // The date label may have been filled by the picker or by the ID lookup; either
                // counts, as long as it is not empty.
                if(lbl_select_date.getText().length()==0)
                {
                    flag=false;
                    msg="\u0915\u094b\u0921 \u0938\u0915\u094d\u0930\u093f\u095f \u0939\u094b\u0928\u0947 \u0915\u093e \u0921\u0947\u091f \u0938\u0947\u0932\u0947\u0915\u094d\u091f \u0915\u0930\u0947\u0902 |";
                }
                else {
                    if(txt_pwd1.getText().toString().trim().length()==0 || txt_pwd2.getText().toString().trim().length()==0)
                    {
                        flag=false;
                        msg="पासवर्ड लिखें |";
                    }
                    else {
                        // Both passwords are trimmed before comparing, so "abc " and "abc" count
                        // as equal.
                        if(!txt_pwd1.getText().toString().trim().equals(txt_pwd2.getText().toString().trim()))
                        {
                            flag=false;
                            msg="\u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u0914\u0930 \u0915\u0928\u094d\u095e\u0930\u094d\u092e \u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u092c\u0930\u093e\u092c\u0930 \u0928\u0939\u0940\u0902 \u0939\u0948 |";
                        }
                    }
                }
            }
        }
        if(flag==false)
        {
            // msgdlg returns a dialog builder, and show() displays it here.
            Utility.msgdlg(signup_page3.this,"Bank Sakhi",msg).show();
        }
            return flag;
    }
}
