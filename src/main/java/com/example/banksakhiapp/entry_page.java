/*
 * Collects one day's banking counts and amounts for a chosen member type and saves them as one
 * database row. Picking a real member type runs check_and_display_data, which looks for a row the
 * same user already saved today for that type. If one is found, the fields are filled from it and
 * the save button is hidden; if not, the fields reset to "0" and the button is shown. Save builds
 * an SQL insert from the trimmed field text and hands it to myclass_save_data, which runs it in
 * the background and closes the activity once the reply is "1" and the user taps OK.
 */
package com.example.banksakhiapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import java.util.List;

public class entry_page extends AppCompatActivity {
    Spinner cmb_mem_type;
    /**
     * The sixteen fields are declared in the same order as the value columns of the insert and as
     * result positions 5 to 20 in check_and_display_data, so any field added must be placed in all
     * three in step.
     */
    EditText txt_acc_opened,txt_deposit_cnt,txt_deposit_amt,txt_with_cnt,txt_with_amt,txt_imps_cnt,txt_imps_amt,txt_fund_trnsfer_cnt,txt_fund_trnsfer_amt,
            txt_rd_cnt,txt_rd_amt
            ,txt_fd_cnt,txt_fd_amt
            ,txt_pmjjby_no,txt_pmsby_no,txt_apy_no;
    Button btn_save;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_page);
        cmb_mem_type = (Spinner) findViewById(R.id.cmb_entry_page_mem_type);
        txt_acc_opened = (EditText) findViewById(R.id.txt_entry_page_tot_acc_opened);
        txt_deposit_cnt = (EditText) findViewById(R.id.txt_entry_page_deposit_count);
        txt_deposit_amt = (EditText) findViewById(R.id.txt_entry_page_deposit_amt);
        txt_with_cnt = (EditText) findViewById(R.id.txt_entry_page_withdrawal_count);
        txt_with_amt = (EditText) findViewById(R.id.txt_entry_page_withdrawal_amt);
        txt_imps_cnt = (EditText) findViewById(R.id.txt_entry_page_imps_count);
        txt_imps_amt = (EditText) findViewById(R.id.txt_entry_page_imps_amt);
        txt_fund_trnsfer_cnt = (EditText) findViewById(R.id.txt_entry_page_fund_transfer_count);
        txt_fund_trnsfer_amt = (EditText) findViewById(R.id.txt_entry_page_fund_transfer_amt);
        txt_rd_cnt = (EditText) findViewById(R.id.txt_entry_page_rd_count);
        txt_rd_amt = (EditText) findViewById(R.id.txt_entry_page_rd_amt);
        txt_fd_cnt = (EditText) findViewById(R.id.txt_entry_page_fd_count);
        txt_fd_amt = (EditText) findViewById(R.id.txt_entry_page_fd_amt);
        txt_pmjjby_no = (EditText) findViewById(R.id.txt_entry_page_pmjjby_no);
        txt_pmsby_no = (EditText) findViewById(R.id.txt_entry_page_pmsby_no);
        txt_apy_no = (EditText) findViewById(R.id.txt_entry_page_apy_no);
        btn_save = (Button)findViewById(R.id.btn_entry_page_submit);
        List<String> mem_type = new ArrayList<String>();
        // The placeholder must stay at position 0, because every check in this class treats
        // position 0 as "nothing chosen".
        mem_type.add("--SELECT--");mem_type.add("Male");mem_type.add("Female");mem_type.add("CBO");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mem_type);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
        cmb_mem_type.setAdapter(dataAdapter);
        cmb_mem_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder, so choosing it does nothing and leaves the fields
                // showing whatever they last held.
                int pos=cmb_mem_type.getSelectedItemPosition();
                if(pos>0 )
                {
                    check_and_display_data();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving without a member type would store the placeholder text as member_type, so
                // the click is refused with a message instead.
                if(cmb_mem_type.getSelectedItemPosition()>0) {
                    save_record();
                }
                else
                {
                    Utility.msgdlg(entry_page.this,"Bank Sakhi","पहले Member Type सेलेक्ट करें|").show();
                }
            }
        });
    }
    // doubles single quotes so typed values stay inside their SQL string literals
    static String sql_text(String v)
    {
        // For example, 5'0 becomes 5''0, which the database reads back as 5'0.
        return v.replace("'","''");
    }
    public void save_record()
    {
        String acc_opened,deposit_cnt,deposit_amt,with_cnt,with_amt
                ,imps_cnt,imps_amt,fund_trnsfer_cnt,fund_trnsfer_amt,rd_cnt,rd_amt
                ,fd_cnt,fd_amt
                ,pmjjby_no,pmsby_no,apy_no;
        // empty fields are saved as "0"
        if(txt_acc_opened.getText().toString().trim().length()==0)
            acc_opened="0";
        else
            acc_opened=txt_acc_opened.getText().toString().trim();

        // Text is trimmed before it is tested and before it is stored, so "  12 " is saved as "12"
        // and a field holding only spaces is saved as "0"; nothing here checks that the text is
        // numeric.
        if(txt_deposit_cnt.getText().toString().trim().length()==0)
            deposit_cnt="0";
        else
            deposit_cnt=txt_deposit_cnt.getText().toString().trim();

        if(txt_deposit_amt.getText().toString().trim().length()==0)
            deposit_amt="0";
        else
            deposit_amt=txt_deposit_amt.getText().toString().trim();

        if(txt_with_cnt.getText().toString().trim().length()==0)
            with_cnt="0";
        else
            with_cnt=txt_with_cnt.getText().toString().trim();

        if(txt_with_amt.getText().toString().trim().length()==0)
            with_amt="0";
        else
            with_amt=txt_with_amt.getText().toString().trim();

        if(txt_imps_cnt.getText().toString().trim().length()==0)
            imps_cnt="0";
        else
            imps_cnt=txt_imps_cnt.getText().toString().trim();

        if(txt_imps_amt.getText().toString().trim().length()==0)
            imps_amt="0";
        else
            imps_amt=txt_imps_amt.getText().toString().trim();

        if(txt_fund_trnsfer_cnt.getText().toString().trim().length()==0)
            fund_trnsfer_cnt="0";
        else
            fund_trnsfer_cnt=txt_fund_trnsfer_cnt.getText().toString().trim();

        if(txt_fund_trnsfer_amt.getText().toString().trim().length()==0)
            fund_trnsfer_amt="0";
        else
            fund_trnsfer_amt=txt_fund_trnsfer_amt.getText().toString().trim();

        if(txt_rd_cnt.getText().toString().trim().length()==0)
            rd_cnt="0";
        else
            rd_cnt=txt_rd_cnt.getText().toString().trim();

        if(txt_rd_amt.getText().toString().trim().length()==0)
            rd_amt="0";
        else
            rd_amt=txt_rd_amt.getText().toString().trim();

        if(txt_fd_cnt.getText().toString().trim().length()==0)
            fd_cnt="0";
        else
            fd_cnt=txt_fd_cnt.getText().toString().trim();

        if(txt_fd_amt.getText().toString().trim().length()==0)
            fd_amt="0";
        else
            fd_amt=txt_fd_amt.getText().toString().trim();

        if(txt_pmjjby_no.getText().toString().trim().length()==0)
            pmjjby_no="0";
        else
            pmjjby_no=txt_pmjjby_no.getText().toString().trim();
        if(txt_pmsby_no.getText().toString().trim().length()==0)
            pmsby_no="0";
        else
            pmsby_no=txt_pmsby_no.getText().toString().trim();

        if(txt_apy_no.getText().toString().trim().length()==0)
            apy_no="0";
        else
            apy_no=txt_apy_no.getText().toString().trim();

        // The location codes and the user id in the insert are read from static user_info fields
        // at save time, so those fields must already be set when this screen saves.
        String dist_code =user_info.dist_code;
        String block_code=user_info.block_code;
        String panch_code=user_info.panch_code;
        // This is the visible item text, for example "Female", which is stored in member_type and
        // later matched by check_and_display_data.
        String s=String.valueOf(cmb_mem_type.getSelectedItem());
        // The insert names 23 columns and supplies 23 values, each as a quoted string literal.
        // Both entry_date_time and entry_date take getdate(), so they record the database server's
        // clock and not the device's.
        String qry = "insert into banksakhi_data("+
                "dist_code,block_code,panch_code,member_type,acc_opened,deposit_success_cnt,deposite_success_amt,withdrawal_success_cnt,withdrawal_success_amt," +
                "imps_success_cnt,imps_success_amt,fund_transfer_success_cnt,fund_transfer_success_amt," +
                "rd_success_cnt,rd_success_amt,fd_success_cnt,fd_success_amt " +
                ",pmjjby_number,pmsby_number,apy_number,"+
                "entry_by,entry_date_time,entry_date)"+
                " values('"+dist_code+"','"+block_code+"','"+panch_code+"','"+s+"'," +
                "'"+sql_text(acc_opened)+"','"+sql_text(deposit_cnt)+"','"+sql_text(deposit_amt)+"','"+sql_text(with_cnt)+"','"+sql_text(with_amt)+"'," +
                "'"+sql_text(imps_cnt)+"','"+sql_text(imps_amt)+"','"+sql_text(fund_trnsfer_cnt)+"','"+sql_text(fund_trnsfer_amt)+"'," +
                "'"+sql_text(rd_cnt)+"','"+sql_text(rd_amt)+"','"+sql_text(fd_cnt)+"','"+sql_text(fd_amt)+"'," +
                "'"+sql_text(pmjjby_no)+"','"+sql_text(pmsby_no)+"','"+sql_text(apy_no)+"'," +
                "'"+user_info.user_id+"',getdate(),getdate())";
        // An AsyncTask can run only once, so each save creates a new task instance.
        myclass_save_data m1=new myclass_save_data();
        m1.execute(qry);
    }
    /**
     * The query matches rows by user, member type and day. Style 105 turns both dates into
     * dd-mm-yyyy text, so any time on today's date matches. The reply is split on "__", and more
     * than one piece is taken to mean a row came back; a reply with no "__" gives a single piece
     * and is read as no row.
     */
    void check_and_display_data() {
        String mem_type = cmb_mem_type.getSelectedItem().toString();
        String qry = "select * from banksakhi_data where entry_by='" + user_info.user_id + "' and member_type='" + mem_type + "' and convert(varchar(20),entry_date_time,105)=convert(varchar(20),getdate(),105)";
        String[] arr1 = Connectivity.get_one_row_sql(qry).split("__");
        if (arr1.length>1) {
            // Positions 5 to 20 rely on the table's column order as returned by select *, so
            // adding or reordering table columns shifts every one of these indices.
            txt_acc_opened.setText(arr1[5]);
            txt_deposit_cnt.setText(arr1[6]);
            txt_deposit_amt.setText(arr1[7]);
            txt_with_cnt.setText(arr1[8]);
            txt_with_amt.setText(arr1[9]);
            txt_imps_cnt.setText(arr1[10]);
            txt_imps_amt.setText(arr1[11]);
            txt_fund_trnsfer_cnt.setText(arr1[12]);
            txt_fund_trnsfer_amt.setText(arr1[13]);
            txt_rd_cnt.setText(arr1[14]);
            txt_rd_amt.setText(arr1[15]);
            txt_fd_cnt.setText(arr1[16]);
            txt_fd_amt.setText(arr1[17]);
            txt_pmjjby_no.setText(arr1[18]);
            txt_pmsby_no.setText(arr1[19]);
            txt_apy_no.setText(arr1[20]);
            // Hiding save stops a second entry for the same user, member type and day from this
            // screen.
            btn_save.setVisibility(View.GONE);
        } else {
            // The reset also clears values left from a member type chosen earlier.
            txt_acc_opened.setText("0");
            txt_deposit_cnt.setText("0");
            txt_deposit_amt.setText("0");
            txt_with_cnt.setText("0");
            txt_with_amt.setText("0");
            txt_imps_cnt.setText("0");
            txt_imps_amt.setText("0");
            txt_fund_trnsfer_cnt.setText("0");
            txt_fund_trnsfer_amt.setText("0");
            txt_rd_cnt.setText("0");
            txt_rd_amt.setText("0");
            txt_fd_cnt.setText("0");
            txt_fd_amt.setText("0");
            txt_pmjjby_no.setText("0");
            txt_pmsby_no.setText("0");
            txt_apy_no.setText("0");
            btn_save.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Runs the insert off the UI thread, with a progress dialog open from onPreExecute until
     * onPostExecute closes it.
     */
    class myclass_save_data extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        @Override
        protected String doInBackground(String... params) {
            String res=Connectivity.save_record_sql(params[0]);
            return res;
        }

        @Override
        protected void onPreExecute() {
            pd= ProgressDialog.show(entry_page.this,"ProgressDialog","Save Data, Wait for a few Seconds");
        }

        @Override
        protected void onPostExecute(String res) {
            pd.dismiss();
            // Only the exact reply "1" counts as success; any other reply shows a single message
            // that covers both an existing entry and a network failure.
            if(res.equals("1"))
            {
                AlertDialog.Builder bldr = Utility.msgdlg(entry_page.this,"Bank Sakhi App.(JEEViKA)","स\u095eलतापूर्बक डाटा सेव हो गया");
                bldr.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The activity closes only after the user taps OK, not when the save
                        // completes.
                        entry_page.this.finish();
                    }
                });
                bldr.show();
            }
            else
                Utility.msgdlg(entry_page.this,"Bank Sakhi App.(Jeevika)","या तो डाटा पहले से सेव है या इन्टरनेट का समस्या के कारण डाटा सेव नहीं हुआ ।").show();
        }
    }
}
