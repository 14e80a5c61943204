/*
 * Collects the second page of a baseline survey: the district, block, panchayat, bank and name
 * values arrive as Intent extras and are shown in labels, and answers to ten questions are
 * gathered from text fields, radio buttons, spinners and checkboxes. On submit, validate() checks
 * the required answers in a fixed order and reports the first one missing. If all are present, the
 * answers are coded as letters or Yes/No and joined with latitude, longitude and a location string
 * from Utility. They are then built into one insert statement run through
 * Connectivity.save_record_sql, and a result of "1" shows a success dialog and clears the form for
 * the next entry.
 */
package com.example.banksakhiapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

public class baseline_survey_entry_page2 extends AppCompatActivity {
    TextView lbl_dist, lbl_block, lbl_panch,lbl_bank_nm,lbl_nm;
    EditText txt_qn1, txt_qn2, txt_qn3, txt_qn4;
    RadioButton rdo_qn5_opt1, rdo_qn5_opt2, rdo_qn5_opt3, rdo_qn5_opt4;
    RadioButton rdo_qn9_opt1, rdo_qn9_opt2;
    RadioButton rdo_qn10_opt1, rdo_qn10_opt2;
    Spinner cmb_qn6, cmb_qn7;
    CheckBox chk_qn8_A, chk_qn8_B, chk_qn8_C, chk_qn8_D;
    LinearLayout lin1;
    Button btn_submit;
    /**
     * These defaults only last until onCreate, which overwrites each one with its Intent extra, so
     * a missing extra leaves null rather than "0" or "".
     */
    String dist_code = "0", block_code = "0", panch_code = "0";
    String dist_nm = "", block_nm = "", panch_nm = "";
    String bank_nm="";

    /**
     * Filled from the "bank_code" extra and written to the bank_id column.
     */
    String bank_id = "0";

    String nm="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baseline_survey_entry_page2);
        getSupportActionBar().setTitle("बैंक सखी बेस लाइन सर्वे ईन्ट्री");
        dist_code = getIntent().getStringExtra("dist_code");
        dist_nm= getIntent().getStringExtra("dist_nm");
        block_code = getIntent().getStringExtra("block_code");
        block_nm= getIntent().getStringExtra("block_nm");
        panch_code = getIntent().getStringExtra("panch_code");
        panch_nm=getIntent().getStringExtra("panch_nm");
        bank_id = getIntent().getStringExtra("bank_code");
        bank_nm= getIntent().getStringExtra("bank_nm");
        nm=getIntent().getStringExtra("nm");
        lbl_dist = (TextView) findViewById(R.id.lbl_baseline_survey_entry_page2_dist);
        lbl_block = (TextView) findViewById(R.id.lbl_baseline_survey_entry_page2_block);
        lbl_panch = (TextView) findViewById(R.id.lbl_baseline_survey_entry_page2_panch);
        lbl_bank_nm= (TextView) findViewById(R.id.lbl_baseline_survey_entry_page2_bank_nm);

        lbl_nm=(TextView)findViewById(R.id.lbl_baseline_survey_entry_page2_nm);

        lbl_dist.setText(dist_nm);
        lbl_block.setText(block_nm);
        lbl_panch.setText(panch_nm);
        lbl_bank_nm.setText(bank_nm);


        lbl_nm.setText(nm);


        txt_qn1 = (EditText) findViewById(R.id.txt_baseline_survey_entry_page2_qn1);
        txt_qn2 = (EditText) findViewById(R.id.txt_baseline_survey_entry_page2_qn2);
        txt_qn3 = (EditText) findViewById(R.id.txt_baseline_survey_entry_page2_qn3);
        txt_qn4 = (EditText) findViewById(R.id.txt_baseline_survey_entry_page2_qn4);

        rdo_qn5_opt1 = (RadioButton) findViewById(R.id.rdo_baseline_survey_entry_page2_qn5_opt1);
        rdo_qn5_opt2 = (RadioButton) findViewById(R.id.rdo_baseline_survey_entry_page2_qn5_opt2);
        rdo_qn5_opt3 = (RadioButton) findViewById(R.id.rdo_baseline_survey_entry_page2_qn5_opt3);
        rdo_qn5_opt4 = (RadioButton) findViewById(R.id.rdo_baseline_survey_entry_page2_qn5_opt4);
        rdo_qn9_opt1 = (RadioButton) findViewById(R.id.rdo_baseline_survey_entry_page2_qn9_opt1);
        rdo_qn9_opt2 = (RadioButton) findViewById(R.id.rdo_baseline_survey_entry_page2_qn9_opt2);
        rdo_qn10_opt1 = (RadioButton) findViewById(R.id.rdo_baseline_survey_entry_page2_qn10_opt1);
        rdo_qn10_opt2 = (RadioButton) findViewById(R.id.rdo_baseline_survey_entry_page2_qn10_opt2);
        cmb_qn6 = (Spinner) findViewById(R.id.cmb_baseline_survey_entry_page2_qn6);
        cmb_qn7 = (Spinner) findViewById(R.id.cmb_baseline_survey_entry_page2_qn7);
        chk_qn8_A = (CheckBox) findViewById(R.id.chk_baseline_survey_entry_page2_qn8_opt1);
        chk_qn8_B = (CheckBox) findViewById(R.id.chk_baseline_survey_entry_page2_qn8_opt2);
        chk_qn8_C = (CheckBox) findViewById(R.id.chk_baseline_survey_entry_page2_qn8_opt3);
        chk_qn8_D = (CheckBox) findViewById(R.id.chk_baseline_survey_entry_page2_qn8_opt4);
        lin1 = (LinearLayout) findViewById(R.id.lin_baseline_survey_entry_page2);
        btn_submit = (Button) findViewById(R.id.btn_baseline_survey_entry_page2_submits);

        // Options 1 to 3 of question 5 show the lin1 section and option 4 hides it; the hidden
        // section's inputs are still read on submit whatever their visibility.
        rdo_qn5_opt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lin1.setVisibility(View.VISIBLE);
            }
        });
        rdo_qn5_opt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lin1.setVisibility(View.VISIBLE);
            }
        });
        rdo_qn5_opt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lin1.setVisibility(View.VISIBLE);
            }
        });
        rdo_qn5_opt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lin1.setVisibility(View.GONE);
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is built or saved unless validate() passes; on failure validate() has
                // already shown its message.
                if (validate()) {
                    String qn5 = "", qn6 , qn7 , qn8_A , qn8_B , qn8_C , qn8_D;
                    String qn9, qn10;
                    // Each line keeps the earlier value unless its own option is checked, so the
                    // last checked option in this order wins; validate() ensures at least one is
                    // checked, e.g. option 3 gives "C".
                    qn5 = (rdo_qn5_opt1.isChecked()) ? "A" : qn5;
                    qn5 = (rdo_qn5_opt2.isChecked()) ? "B" : qn5;
                    qn5 = (rdo_qn5_opt3.isChecked()) ? "C" : qn5;
                    qn5 = (rdo_qn5_opt4.isChecked()) ? "D" : qn5;
                    // Concatenating with "" turns the selected spinner item into its string form,
                    // and a null selection becomes the text "null".
                    qn6 = "" + cmb_qn6.getSelectedItem();
                    qn7 = "" + cmb_qn7.getSelectedItem();
                    // Each checkbox goes to its own column as its letter or an empty string, e.g.
                    // A and C checked give "A", "", "C", "".
                    qn8_A = (chk_qn8_A.isChecked()) ? "A" : "";
                    qn8_B = (chk_qn8_B.isChecked()) ? "B" : "";
                    qn8_C = (chk_qn8_C.isChecked()) ? "C" : "";
                    qn8_D = (chk_qn8_D.isChecked()) ? "D" : "";
                    // Option 2 is tested second, so "No" overrides "Yes" if both report checked;
                    // validate() ensures one of them is.
                    qn9 = (rdo_qn9_opt1.isChecked()) ? "Yes" : "";
                    qn9 = rdo_qn9_opt2.isChecked() ? "No" : qn9;
                    qn10 = (rdo_qn10_opt1.isChecked()) ? "Yes" : "";
                    qn10 = rdo_qn10_opt2.isChecked() ? "No" : qn10;
                    // Latitude and longitude are turned into text by concatenation and inserted as
                    // quoted strings.
                    String lat_val = "" + Utility.getLat(baseline_survey_entry_page2.this);
                    String long_val = "" + Utility.getLong(baseline_survey_entry_page2.this);
                    String location = Utility.getCurrentLocation( baseline_survey_entry_page2.this);
                    // Free-text values go through sql_text and use N'' literals so Hindi text
                    // keeps its characters; the fixed letter and Yes/No codes are inserted
                    // directly, and getdate() stamps the entry with the database server's time
                    // rather than the device's.
                    String qry = "insert into baseline_survey_entry_table(dist_id,block_id,panchayat_id,entry_by,bank_id,qn1,qn2,qn3,qn4,qn5,qn6,qn7, qn8_opt1, qn8_opt2,qn8_opt3,qn8_opt4,qn9,qn10,entry_date, lat_val,long_val,entry_location)"
                            + " values('" + sql_text(dist_code) + "','" + sql_text(block_code) + "','" + sql_text(panch_code) + "',N'" + sql_text(nm) + "','" +
                            sql_text(bank_id) + "',N'" + sql_text(txt_qn1.getText().toString().trim()) + "',N'" +
                            sql_text(txt_qn2.getText().toString().trim()) + "',N'" + sql_text(txt_qn3.getText().toString().trim()) + "',N'" +
                            sql_text(txt_qn4.getText().toString().trim()) + "','" + qn5 + "',N'" + sql_text(qn6) + "',N'" + sql_text(qn7) + "','" +
                            qn8_A + "','" + qn8_B + "','" + qn8_C + "','" + qn8_D + "','" + qn9 + "','" + qn10 + "',getdate(),'" +
                            lat_val + "','" + long_val + "',N'" + sql_text(location) + "')";
                    // Only a result of "1" counts as saved; any other result leaves the form
                    // filled and shows no message.
                    if (Connectivity.save_record_sql(qry).equalsIgnoreCase("1")) {
                        Utility.msgdlg(baseline_survey_entry_page2.this, "", "Successfully Saved.").show();
                        clear_all_field();
                    }
                }
            }
        });
    }

    // Doubles single quotes so the value can sit inside a SQL string literal
    static String sql_text(String value) {
        // Each single quote becomes two, e.g. "Ram's" becomes "Ram''s"; null is returned
        // unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Resets every input after a successful save; the radio groups are cleared through each first
     * option's parent, which only works while that parent is a RadioGroup in the layout.
     */
    void clear_all_field() {
        txt_qn1.setText("");
        txt_qn2.setText("");
        txt_qn3.setText("");
        txt_qn4.setText("");

        ((RadioGroup) rdo_qn5_opt1.getParent()).clearCheck();

        ((RadioGroup) rdo_qn9_opt1.getParent()).clearCheck();

        ((RadioGroup) rdo_qn10_opt1.getParent()).clearCheck();

        // Index 0 returns each spinner to its first item.
        cmb_qn6.setSelection(0);
        cmb_qn7.setSelection(0);

        chk_qn8_A.setChecked(false);
        chk_qn8_B.setChecked(false);
        chk_qn8_C.setChecked(false);
        chk_qn8_D.setChecked(false);
        // With question 5 cleared, the section is shown again, the same state that options 1 to 3
        // produce.
        lin1.setVisibility(View.VISIBLE);
    }

    /**
     * Checks questions 1–5, 9 and 10 in that order and stops at the first failure, so only one
     * message is shown at a time; questions 6, 7 and 8 are never checked and may be left at any
     * value.
     */
    boolean validate() {
        boolean flag = true;
        String msg = "";

        if (txt_qn1.getText().toString().trim().length() == 0) {
            flag = false;
            msg = "1. समूह के सदस्य का नाम लिखें";
        } else if ((txt_qn2.getText().toString().trim().length() == 0)) {
            flag = false;
            msg = "2. समूह/ SHG  का नाम लिखें";
        } else if ((txt_qn3.getText().toString().trim().length() == 0)) {
            flag = false;
            msg = "3. ग्राम संगठन/ VO का नाम लिखें";
        } else if ((txt_qn4.getText().toString().trim().length() == 0)) {
            flag = false;
            msg = "4. संकुल संगठन / CLF का नाम लिखें";
        } else if (!(rdo_qn5_opt1.isChecked() || rdo_qn5_opt2.isChecked() || rdo_qn5_opt3.isChecked() || rdo_qn5_opt4.isChecked())) {
            flag = false;
            msg = "5. आपने अपना खाता कहाँ खुलवाया है ? सही Option को चूनें ";
        }
        else if (!(rdo_qn9_opt1.isChecked() || rdo_qn9_opt2.isChecked())) {
            flag = false;
            msg = "9. समूह या ग्राम संगठन ने बैंक एजेंट या बैंक सखी के यहां से लेन देन किया है ? सही Option को चूनें ";
        }
        else if (!(rdo_qn10_opt1.isChecked() || rdo_qn10_opt2.isChecked())) {
            flag = false;
            msg = "10. क्या आप  ग्राहक सेवा केंद्र / बैंक एजेंट / मिनी बैंक /बैंक मित्र /बैंक सखी के बारे में जानती हैं ? सही Option को चूनें ";
        }

        // The single dialog comes from the first failed check, and the caller gets false.
        if (flag == false) {
            Utility.msgdlg(this, "", msg).show();
        }
        return flag;
    }
}
