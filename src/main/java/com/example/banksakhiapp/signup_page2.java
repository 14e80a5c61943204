/*
 * Second signup step, which collects district, block and panchayat codes through cascading
 * spinners loaded from the server. onCreate starts the district load; picking a district starts
 * the block load, and picking a block starts the panchayat load, each through its own AsyncTask
 * whose onPostExecute builds the adapter and attaches the next listener. The chosen ids live in
 * the activity fields dist_code, block_code and panch_code, which the Next button forwards with
 * ulevel to signup_page3 for banksakhi, or to signup_page_except_banksakhi for other levels. The
 * ulevel extra decides which spinners are enabled and which choices validate requires.
 */
package com.example.banksakhiapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;

public class signup_page2 extends AppCompatActivity {
    Spinner cmb_dist, cmb_block, cmb_panchayat;
    Button btn_next;
    /**
     * Codes start as "0" and become "" when a spinner goes back to its placeholder, so a level
     * that never uses a spinner forwards "0" for it.
     */
    String ulevel, dist_code = "0", block_code = "0", panch_code = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_page2);
        overridePendingTransition(R.anim.right_enter, R.anim.left_out);

        // Expects the "ulevel" extra that signup_page1 puts on its intent.
        Bundle bb = getIntent().getExtras();
        this.ulevel = bb.getString("ulevel");

        cmb_dist = (Spinner) findViewById(R.id.cmb_signup_page2_dist);
        cmb_block = (Spinner) findViewById(R.id.cmb_signup_page2_block);
        cmb_panchayat = (Spinner) findViewById(R.id.cmb_signup_page2_panchayat);
        btn_next = (Button) findViewById(R.id.btn_signup_page2_next);

        // The district load is started here, but the spinner fills only later, when the task
        // finishes.
        String qry = "select DISTRICT_ID,DISTRICT_NAME from m_district order by DISTRICT_NAME";
        myclass_add_item_in_dist m1 = new myclass_add_item_in_dist();
        m1.execute(qry);

        // All three spinners are disabled first and then enabled cumulatively by level: district
        // enables one, block two, banksakhi all three; state, or any other value, leaves all three
        // disabled.
        cmb_dist.setEnabled(false);
        cmb_block.setEnabled(false);
        cmb_panchayat.setEnabled(false);

        if (this.ulevel.equalsIgnoreCase("district")) {
            cmb_dist.setEnabled(true);
        } else if (this.ulevel.equalsIgnoreCase("block")) {
            cmb_dist.setEnabled(true);
            cmb_block.setEnabled(true);
        } else if (this.ulevel.equalsIgnoreCase("banksakhi")) {
            cmb_dist.setEnabled(true);
            cmb_block.setEnabled(true);
            cmb_panchayat.setEnabled(true);
        }
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    // Only banksakhi users carry panch_code onward; other levels go to a separate
                    // page without it.
                    if (ulevel.equalsIgnoreCase("banksakhi")) {
                        Intent pp = new Intent(signup_page2.this, signup_page3.class);
                        pp.putExtra("dist_code", dist_code);
                        pp.putExtra("block_code", block_code);
                        pp.putExtra("panch_code", panch_code);
                        pp.putExtra("ulevel", ulevel);
                        startActivity(pp);
                    } else {
                        Intent pp = new Intent(signup_page2.this, signup_page_except_banksakhi.class);
                        pp.putExtra("dist_code", dist_code);
                        pp.putExtra("block_code", block_code);
                        pp.putExtra("ulevel", ulevel);
                        startActivity(pp);
                    }
                }
            }
        });
    }

    /**
     * Position 0 is always the placeholder, so position 0 means nothing was chosen. Only the
     * spinners that the level requires are checked; "state" matches no branch and passes with flag
     * still true. On failure a single dialog shows the message for that level.
     */
    boolean validate() {
        boolean flag = true;
        String msg = "";
        if (this.ulevel.equalsIgnoreCase("banksakhi")) {
            if (cmb_dist.getSelectedItemPosition() == 0 || cmb_block.getSelectedItemPosition() == 0 || cmb_panchayat.getSelectedItemPosition() == 0) {
                flag = false;
                msg = "Select District , Block and Panchayat first.";
            }
        } else if (this.ulevel.equalsIgnoreCase("block")) {
            if (cmb_dist.getSelectedItemPosition() == 0 || cmb_block.getSelectedItemPosition() == 0) {
                flag = false;
                msg = "Select District and Block first";
            }
        } else if (this.ulevel.equalsIgnoreCase("district")) {
            if (cmb_dist.getSelectedItemPosition() == 0) {
                flag = false;
                msg = "Select your District first.";
            }
        }
        if (!flag) {
            Utility.msgdlg(signup_page2.this, "Bank Sakhi App(Jeevika)", msg).show();
        }
        return flag;
    }

    /**
     * Loads the districts; its arr keeps the raw rows so the selection listener can map a chosen
     * name back to its id.
     */
    class myclass_add_item_in_dist extends AsyncTask<String, String, String> {
        ArrayList<String> al = new ArrayList<String>();
        String[] arr;
        ProgressDialog pd;

        @Override
        protected String doInBackground(String... s) {
            String arr = Connectivity.get_records_sql(s[0]);
            return arr;
        }

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(signup_page2.this, "ProgressDialog", "Wait for a few Seconds");
        }

        @Override
        protected void onPostExecute(String qry_res) {
            pd.dismiss();
            // rows are separated by ":::", columns (id, name) by "__"
            arr = qry_res.split(":::");
            if (arr.length >= 1) {
                // The placeholder at index 0 puts every name one place after its row in arr.
                al.add(0, "---SELECT DISTRICT---");
                for (String ar : arr) {
                    String[] a = ar.split("__");
                    // Only rows with exactly an id and a name are listed.
                    if (a.length == 2) {
                        al.add(a[1]);
                    }
                }
                ArrayAdapter<String> da = new ArrayAdapter<String>(signup_page2.this, android.R.layout.simple_spinner_item, al);
                da.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                cmb_dist.setAdapter(da);
                cmb_dist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position p maps to arr[p - 1]; for example, choosing the third name
                        // (position 3) takes the id before "__" in arr[2].
                        int pos = cmb_dist.getSelectedItemPosition();
                        if (pos > 0) {
                            dist_code = arr[pos - 1].split("__")[0];
                            // Each pick starts a fresh block task whose own al and arr back the
                            // new adapter, so the block listener always reads the rows of the load
                            // that filled it.
                            String block_qry = "select BLOCK_ID,BLOCK_NAME from m_block where DISTRICT_ID='" + dist_code + "' order by BLOCK_NAME";
                            myclass_add_item_in_block m1 = new myclass_add_item_in_block();
                            m1.execute(block_qry);
                        } else {
                            dist_code = "";
                            // Removing both lower adapters means no block or panchayat from the
                            // old district stays selectable.
                            cmb_block.setAdapter(null);
                            cmb_panchayat.setAdapter(null);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }
    }

    /**
     * Parses its result the same way the district task does, but fills cmb_block, and its listener
     * continues the chain to the panchayats.
     */
    class myclass_add_item_in_block extends AsyncTask<String, String, String> {
        ArrayList<String> al = new ArrayList<String>();
        String[] arr;
        ProgressDialog pd;

        @Override
        protected String doInBackground(String... s) {
            String arr = Connectivity.get_records_sql(s[0]);
            return arr;
        }

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(signup_page2.this, "ProgressDialog", "Wait for a few Seconds");
        }

        @Override
        protected void onPostExecute(String qry_res) {
            pd.dismiss();
            arr = qry_res.split(":::");
            if (arr.length >= 1) {
                al.add(0, "---SELECT BLOCK---");
                for (String ar : arr) {
                    String[] a = ar.split("__");
                    if (a.length == 2) {
                        al.add(a[1]);
                    }
                }
                ArrayAdapter<String> da = new ArrayAdapter<String>(signup_page2.this, android.R.layout.simple_spinner_item, al);
                da.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                cmb_block.setAdapter(da);

                cmb_block.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        int pos = cmb_block.getSelectedItemPosition();
                        if (pos > 0) {
                            // The same one-place offset applies: choosing position 2 takes the id
                            // from arr[1].
                            block_code = arr[pos - 1].split("__")[0];
                            String panch_qry = "select PANCHAYAT_ID,PANCHAYAT_NAME from m_panchayat where BLOCK_ID='" + block_code + "' order by PANCHAYAT_NAME";
                            myclass_add_item_in_panchayat m1 = new myclass_add_item_in_panchayat();
                            m1.execute(panch_qry);
                        } else {
                            block_code = "";
                            // Only the panchayat list is cleared, and the chosen district stays as
                            // it is.
                            cmb_panchayat.setAdapter(null);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }
    }

    /**
     * Last step of the chain; its listener only records panch_code and starts no further load.
     */
    class myclass_add_item_in_panchayat extends AsyncTask<String, String, String> {
        ArrayList<String> al = new ArrayList<String>();
        String[] arr;
        ProgressDialog pd;

        @Override
        protected String doInBackground(String... s) {
            String arr = Connectivity.get_records_sql(s[0]);
            return arr;
        }

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(signup_page2.this, "ProgressDialog", "Wait for a few Seconds");
        }

        @Override
        protected void onPostExecute(String qry_res) {
            pd.dismiss();
            arr = qry_res.split(":::");
            if (arr.length >= 1) {
                al.add(0, "---SELECT PANCHAYAT---");
                for (String ar : arr) {
                    String[] a = ar.split("__");
                    if (a.length == 2) {
                        al.add(a[1]);
                    }
                }
                ArrayAdapter<String> da = new ArrayAdapter<String>(signup_page2.this, android.R.layout.simple_spinner_item, al);
                da.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                cmb_panchayat.setAdapter(da);
                cmb_panchayat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        int pos = cmb_panchayat.getSelectedItemPosition();
                        if (pos > 0) {
                            // For example, choosing position 1 stores the id part of arr[0].
                            panch_code = arr[pos - 1].split("__")[0];
                        } else {
                            panch_code = "";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }
    }
}
