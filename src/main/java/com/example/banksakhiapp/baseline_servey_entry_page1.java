/*
 * Collects the first page of a survey entry: district, block, panchayat and bank are chosen from
 * spinners, and the entrant's name comes from a text field. Each spinner is filled from a database
 * query run in a background AsyncTask, and the lists are chained: choosing a district loads its
 * blocks, and choosing a block loads its panchayats. The selection listeners write the chosen ids
 * and names into shared activity fields. The next button checks those selections and the name,
 * then passes everything to the second page as Intent extras.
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
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

public class baseline_servey_entry_page1 extends AppCompatActivity {

    Button btn_next;
    Spinner cmb_dist,cmb_block,cmb_panchayat,cmb_bank_nm;
    EditText txt_nm;
    /**
     * The code fields start as "0", are overwritten by the spinner listeners, and become "" when a
     * spinner goes back to its prompt entry; bank_id stays null until the bank listener first
     * runs.
     */
    String dist_code="0",block_code="0",panch_code="0",bank_id,dist_nm="",block_nm="",panch_nm="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baseline_servey_entry_page1);
        getSupportActionBar().setTitle("बैंक सखी बेस लाइन सर्वे ईन्ट्री");
        //btn
        btn_next=findViewById(R.id.btn_baseline_survey_page1_next);
        //txt
        txt_nm=findViewById(R.id.txt_baseline_survey_page1_nm);
        //cmb
        cmb_dist=findViewById(R.id.cmb_baseline_survey_page1_dist);
        cmb_block=findViewById(R.id.cmb_baseline_survey_page1_block);
        cmb_panchayat=findViewById(R.id.cmb_baseline_survey_page1_panchayat);
        cmb_bank_nm=findViewById(R.id.cmb_baseline_survey_entry_page1_bank_name);

        //add item to dist
        String qry="select DISTRICT_ID,DISTRICT_NAME from m_district order by DISTRICT_NAME";
        // The district and bank lists load as two independent AsyncTasks started together, each
        // showing its own progress dialog, so their order of completion is not fixed.
        myclass_add_item_in_dist m1=new myclass_add_item_in_dist();
        m1.execute(qry);

        //add item to bank
        String qry1="select BANK_ID,BANK_FULL_NAME from m_bank order by BANK_FULL_NAME";
        myclass_add_item_in_bank m2=new myclass_add_item_in_bank();
        m2.execute(qry1);

        //btn next click
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate shows its own message dialog when it fails, so the click simply does
                // nothing further in that case.
                if(validate()==true){
                    Intent p1=new Intent(baseline_servey_entry_page1.this,baseline_survey_entry_page2.class);
                    p1.putExtra("dist_code",dist_code);
                    p1.putExtra("block_code",block_code);
                    p1.putExtra("panch_code",panch_code);
                    // The bank id is stored under the key "bank_code", not under a key matching
                    // the field name.
                    p1.putExtra("bank_code",bank_id);
                    p1.putExtra("dist_nm",dist_nm);
                    p1.putExtra("block_nm",block_nm);
                    p1.putExtra("panch_nm",panch_nm);
                    // The bank name is read from the spinner's current text rather than from a
                    // stored field, unlike the district, block and panchayat names.
                    p1.putExtra("bank_nm",cmb_bank_nm.getSelectedItem().toString());
                    p1.putExtra("nm",txt_nm.getText().toString().trim());
                    startActivity(p1);
                }
            }
        });


    }//oncr

    /**
     * Position 0 of each filled spinner is the prompt entry added by the loaders, so position 0
     * means nothing has been chosen yet.
     */
    boolean validate(){
        boolean flag=true;
        String msg="";
        // Selections are checked before the name, so only one message is shown even when both are
        // missing.
        if(cmb_dist.getSelectedItemPosition()==0 || cmb_block.getSelectedItemPosition()==0 || cmb_panchayat.getSelectedItemPosition()==0 || cmb_bank_nm.getSelectedItemPosition()==0){
            flag=false;
            msg="Select District , Block, Panchayat and Bank Name first.\n(पहले जिला, प्रखण्ड , पंचायत और बैंक को चूनें)";
        }
        else if(txt_nm.getText().toString().trim().length()==0){
            flag=false;
            msg="Enter Your Name first \n(पहले अपना नाम लिखें)";
        }
        if(flag!=true){
            Utility.msgdlg(baseline_servey_entry_page1.this, "Bank Sakhi App(Rural Mission)",msg).show();
        }
        return flag;
    }

    /**
     * Fills the district spinner and attaches the listener that starts the block load; arr keeps
     * the raw rows so the listener can map a spinner position back to an id.
     */
    class myclass_add_item_in_dist extends AsyncTask<String,String,String> {
        String arr[];
        ProgressDialog pd;
        ArrayList<String> al=new ArrayList<String>();
        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread and returns the whole result as one delimited string.
            String res=Connectivity.get_records_sql(params[0]);
            return res;
        }
        @Override
        protected void onPreExecute() {
            pd=ProgressDialog.show(baseline_servey_entry_page1.this,"ProgressDialog","Wait for a few Seconds");
        }
        @Override
        protected void onPostExecute(String res) {
            pd.dismiss();
            // Rows are separated by ":::" and each row is "id__name"; for example
            // "12__North:::15__South" gives arr ["12__North", "15__South"] and the spinner entries
            // prompt, North, South.
            arr=res.split(":::");
            // String.split always returns at least one element, so this branch also runs for an
            // empty result and then yields a list holding only the prompt.
            if(arr.length>=1){
                // Putting the prompt at index 0 shifts every row down by one, which is why the
                // listener reads arr[pos-1].
                al.add(0,"---SELECT DISTRICT---");
                for(String s:arr){
                    String dist[]=s.split("__");
                    // Rows without exactly two fields are left out of the list; the pos-1 mapping
                    // back into arr holds only while every row has both fields.
                    if(dist.length==2){
                        al.add(dist[1]);
                    }
                }
                ArrayAdapter<String> da=new ArrayAdapter<String>(baseline_servey_entry_page1.this,
                        android.R.layout.simple_spinner_item,al);
                da.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                cmb_dist.setAdapter(da);

                // The listener is attached after the adapter, and it closes over this task's arr,
                // so it always reads the rows of the latest district load.
                cmb_dist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        int pos=cmb_dist.getSelectedItemPosition();
                        if(pos>0){
                            // With the list above, choosing South gives pos 2, so arr[1] is
                            // "15__South", dist_code becomes "15" and dist_nm becomes "South".
                            dist_code=arr[pos-1].split("__")[0];
                            dist_nm=arr[pos-1].split("__")[1];
                            // Each change of district starts a fresh block load, which replaces
                            // cmb_block's adapter and listener when it finishes.
                            String block_qry="select BLOCK_ID,BLOCK_NAME from m_block where DISTRICT_ID='"+dist_code+"' order by BLOCK_NAME";
                            myclass_add_item_in_block m1=new myclass_add_item_in_block();
                            m1.execute(block_qry);
                        }
                        else{
                            // Going back to the prompt clears the district and empties both
                            // dependent spinners, so no block or panchayat from an earlier
                            // district stays visible.
                            dist_code="";
                            dist_nm="";
                            cmb_block.setAdapter(null);
                            cmb_panchayat.setAdapter(null);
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
     * Fills the bank spinner from the same "id__name" row format; only the id is stored on
     * selection, while the name is read from the spinner when Next is clicked.
     */
    class myclass_add_item_in_bank extends AsyncTask<String,String,String> {
        String arr[];
        ProgressDialog pd;
        ArrayList<String> al=new ArrayList<String>();
        @Override
        protected String doInBackground(String... params) {
            String res=Connectivity.get_records_sql(params[0]);
            return res;
        }
        @Override
        protected void onPreExecute() {
            pd=ProgressDialog.show(baseline_servey_entry_page1.this,"ProgressDialog","Wait for a few Seconds");
        }
        @Override
        protected void onPostExecute(String res) {
            pd.dismiss();
            arr=res.split(":::");
            if(arr.length>=1){
                // The prompt at index 0 is what validate treats as no bank chosen.
                al.add(0,"---SELECT BANK NAME---");
                for(String s:arr){
                    String bank[]=s.split("__");
                    if(bank.length==2){
                        al.add(bank[1]);
                    }
                }
                ArrayAdapter<String> da=new ArrayAdapter<String>(baseline_servey_entry_page1.this,
                        android.R.layout.simple_spinner_item,al);
                da.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                cmb_bank_nm.setAdapter(da);

                cmb_bank_nm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        int pos=cmb_bank_nm.getSelectedItemPosition();
                        if(pos>0){
                            // Same pos-1 mapping as the district list: the prompt occupies
                            // position 0, so the first bank row is at arr[0].
                            bank_id=arr[pos-1].split("__")[0];
                        }
                        else{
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
     * Started by the district listener; fills the block spinner and chains the panchayat load in
     * the same way.
     */
    class myclass_add_item_in_block extends AsyncTask<String,String,String> {
        String arr[];
        ProgressDialog pd;
        ArrayList<String> al=new ArrayList<String>();
        @Override
        protected String doInBackground(String... params) {
            String res=Connectivity.get_records_sql(params[0]);
            return res;
        }
        @Override
        protected void onPreExecute() {
            pd=ProgressDialog.show(baseline_servey_entry_page1.this,"ProgressDialog","Wait for a few Seconds");
        }
        @Override
        protected void onPostExecute(String res) {
            pd.dismiss();
            arr=res.split(":::");
            if(arr.length>=1){
                al.add(0,"---SELECT BLOCK---");
                for(String s:arr){
                    String dist[]=s.split("__");
                    if(dist.length==2){
                        al.add(dist[1]);
                    }
                }
                ArrayAdapter<String> da=new ArrayAdapter<String>(baseline_servey_entry_page1.this,
                        android.R.layout.simple_spinner_item,al);
                da.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                // Setting a new adapter replaces any block list from an earlier district choice.
                cmb_block.setAdapter(da);

                cmb_block.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        int pos=cmb_block.getSelectedItemPosition();
                        if(pos>0){
                            // block_code and block_nm follow the same pos-1 mapping as the
                            // district list, using this task's own arr.
                            block_code=arr[pos-1].split("__")[0];
                            block_nm=arr[pos-1].split("__")[1];
                            // Only panchayats of the chosen block are requested, keyed by the
                            // block id just extracted.
                            String panch_qry="select PANCHAYAT_ID,PANCHAYAT_NAME from m_panchayat where BLOCK_ID='"+block_code+"' order by PANCHAYAT_NAME";
                            myclass_add_item_in_panchayat m1=new myclass_add_item_in_panchayat();
                            m1.execute(panch_qry);
                        }
                        else{
                            block_code="";
                            block_nm="";
                            // Only the panchayat spinner is cleared here; the district choice and
                            // its block list are kept.
                            cmb_panchayat.setAdapter(null);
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
     * Last step of the chain, started by the block listener; its listener sets panch_code and
     * panch_nm, which are read when Next is clicked.
     */
    class myclass_add_item_in_panchayat extends AsyncTask<String,String,String> {
        String arr[];
        ProgressDialog pd;
        ArrayList<String> al=new ArrayList<String>();
        @Override
        protected String doInBackground(String... params) {
            String res=Connectivity.get_records_sql(params[0]);
            return res;
        }
        @Override
        protected void onPreExecute() {
            pd=ProgressDialog.show(baseline_servey_entry_page1.this,"ProgressDialog","Wait for a few Seconds");
        }
        @Override
        protected void onPostExecute(String res) {
            pd.dismiss();
            arr=res.split(":::");
            if(arr.length>=1){
                al.add(0,"---SELECT PANCHAYAT---");
                for(String s:arr){
                    String panchayat[]=s.split("__");
                    if(panchayat.length==2){
                        al.add(panchayat[1]);
                    }
                }
                ArrayAdapter<String> da=new ArrayAdapter<String>(baseline_servey_entry_page1.this,
                        android.R.layout.simple_spinner_item,al);
                da.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                // Each new block choice replaces this adapter, so the panchayat list always
                // matches the latest block.
                cmb_panchayat.setAdapter(da);

                cmb_panchayat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        int pos=cmb_panchayat.getSelectedItemPosition();
                        if(pos>0){
                            // The same pos-1 mapping gives the id from field 0 and the name from
                            // field 1 of the chosen row.
                            panch_code=arr[pos-1].split("__")[0];
                            panch_nm=arr[pos-1].split("__")[1];
                        }
                        else{
                            // Going back to the prompt clears the panchayat fields, and validate
                            // then blocks Next because the position is 0.
                            panch_code="";
                            panch_nm="";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            }
        }
    }

}
