/*
 * Shows the details of one entry from banksakhi_data, chosen by the "entry_id" intent extra.
 * onCreate binds 22 labels, builds a join query and passes it to show_report. show_report fetches
 * a single "__"-joined row through Connectivity and writes its fields into the labels in column
 * order. If no row comes back, every label is blanked.
 */
package com.example.banksakhiapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class entry_details_report extends AppCompatActivity {
    TextView lbl_banksakhi_id,lbl_banksakhi_nm,lbl_dist,lbl_block,lbl_panch,lbl_mem_type,
            lbl_acc_opened,lbl_deposit_cnt,lbl_deposit_amt,lbl_with_cnt,lbl_with_amt,
            lbl_imps_cnt,lbl_imps_amt,lbl_fund_trnsfer_cnt,lbl_fund_trnsfer_amt,lbl_rd_cnt,lbl_rd_amt,
            lbl_fd_cnt,lbl_fd_amt,lbl_pmjjby_no,lbl_pmsby_no,lbl_apy_no;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_details_report);
        lbl_banksakhi_id=(TextView)findViewById(R.id.lbl_entry_details_report_banksakhi_id);
        lbl_banksakhi_nm=(TextView)findViewById(R.id.lbl_entry_details_report_banksakhi_nm);
        lbl_dist=(TextView)findViewById(R.id.lbl_entry_details_report_dist_nm);
        lbl_block=(TextView)findViewById(R.id.lbl_entry_details_report_block_nm);
        lbl_panch=(TextView)findViewById(R.id.lbl_entry_details_report_panch_nm);
        lbl_mem_type=(TextView)findViewById(R.id.lbl_entry_details_report_mem_type);
        lbl_acc_opened=(TextView)findViewById(R.id.lbl_entry_details_report_acc_opened_cnt);
        lbl_deposit_cnt=(TextView)findViewById(R.id.lbl_entry_details_report_deposit_cnt);
        lbl_deposit_amt=(TextView)findViewById(R.id.lbl_entry_details_report_deposit_amt);
        lbl_with_cnt=(TextView)findViewById(R.id.lbl_entry_details_report_withdrawal_cnt);
        lbl_with_amt=(TextView)findViewById(R.id.lbl_entry_details_report_withdrawal_amt);
        lbl_imps_cnt=(TextView)findViewById(R.id.lbl_entry_details_report_imps_cnt);
        lbl_imps_amt=(TextView)findViewById(R.id.lbl_entry_details_report_imps_amt);
        lbl_fund_trnsfer_cnt=(TextView)findViewById(R.id.lbl_entry_details_report_ft_cnt);
        lbl_fund_trnsfer_amt=(TextView)findViewById(R.id.lbl_entry_details_report_ft_amt);
        lbl_rd_cnt=(TextView)findViewById(R.id.lbl_entry_details_report_rd_cnt);
        lbl_rd_amt=(TextView)findViewById(R.id.lbl_entry_details_report_rd_amt);
        lbl_fd_cnt=(TextView)findViewById(R.id.lbl_entry_details_report_fd_cnt);
        lbl_fd_amt=(TextView)findViewById(R.id.lbl_entry_details_report_fd_amt);
        lbl_pmjjby_no=(TextView)findViewById(R.id.lbl_entry_details_report_pmjjby_no);
        lbl_pmsby_no=(TextView)findViewById(R.id.lbl_entry_details_report_pmsby_no);
        lbl_apy_no=(TextView)findViewById(R.id.lbl_entry_details_report_apy_no);
        // If the extra is missing, the ternary below yields null and string concatenation writes
        // the text null between the quotes. The query then looks for an sl_no equal to that text.
        String entry_id=getIntent().getStringExtra("entry_id");
        // The join replaces the district, block and panchayat codes with their names and adds the
        // entering user's name. It selects exactly 22 columns, whose order must match the indexes
        // used in show_report.
        String qry="select t1.entry_by,t5.user_name,t2.DISTRICT_NAME," +
                "t3.BLOCK_NAME,t4.PANCHAYAT_NAME,t1.member_type," +
                "t1.acc_opened,t1.deposit_success_cnt," +
                "deposite_success_amt,withdrawal_success_cnt,withdrawal_success_amt," +
                "imps_success_cnt,imps_success_amt,fund_transfer_success_cnt,fund_transfer_success_amt," +
                "rd_success_cnt,rd_success_amt,fd_success_cnt,fd_success_amt," +
                "pmjjby_number,pmsby_number,apy_number " +
                "from " +
                "banksakhi_data t1 join m_district t2 on t1.dist_code=t2.DISTRICT_ID " +
                "join m_block t3 on t1.block_code=t3.BLOCK_ID " +
                "join m_panchayat t4 on t4.PANCHAYAT_ID=t1.panch_code " +
                "join user_table t5 on t5.banksakhi_id=t1.entry_by " +
                "where t1.sl_no='"+(entry_id==null?null:entry_id.replace("'","''"))+"'";
        show_report(qry);
    }
    /**
     * Makes the Connectivity call on the calling thread, which is the UI thread when invoked from
     * onCreate, and then fills the labels from the result.
     */
    void show_report(String qry)
    {
        // the row comes back as fields joined by "__"; -1 keeps empty trailing fields
        String res=Connectivity.get_one_row_sql(qry);
        String[] arr=res.split("__", -1);
        // A response with no "__" separator splits into one element and is treated as no row
        // found. For example "" gives [""] and all labels are blanked.
        if(arr.length>1) {
            // Index i holds the i-th selected column: 0 is entry_by and 21 is apy_number. Adding
            // or reordering a column in the query means shifting these indexes too.
            lbl_banksakhi_id.setText(arr[0]);
            // Only the name is trimmed, which removes any padding around the user_name value.
            lbl_banksakhi_nm.setText(arr[1].trim());
            lbl_dist.setText(arr[2]);
            lbl_block.setText(arr[3]);
            lbl_panch.setText(arr[4]);
            lbl_mem_type.setText(arr[5]);
            lbl_acc_opened.setText(arr[6]);
            lbl_deposit_cnt.setText(arr[7]);
            lbl_deposit_amt.setText(arr[8]);
            lbl_with_cnt.setText(arr[9]);
            lbl_with_amt.setText(arr[10]);
            lbl_imps_cnt.setText(arr[11]);
            lbl_imps_amt.setText(arr[12]);
            lbl_fund_trnsfer_cnt.setText(arr[13]);
            lbl_fund_trnsfer_amt.setText(arr[14]);
            lbl_rd_cnt.setText(arr[15]);
            lbl_rd_amt.setText(arr[16]);
            lbl_fd_cnt.setText(arr[17]);
            lbl_fd_amt.setText(arr[18]);
            lbl_pmjjby_no.setText(arr[19]);
            lbl_pmsby_no.setText(arr[20]);
            lbl_apy_no.setText(arr[21]);
        }else
        {
            // Clears every label so that values from an earlier lookup on this screen are not left
            // showing.
            lbl_banksakhi_id.setText("");
            lbl_banksakhi_nm.setText("");
            lbl_dist.setText("");
            lbl_block.setText("");
            lbl_panch.setText("");
            lbl_mem_type.setText("");
            lbl_acc_opened.setText("");
            lbl_deposit_cnt.setText("");
            lbl_deposit_amt.setText("");
            lbl_with_cnt.setText("");
            lbl_with_amt.setText("");
            lbl_imps_cnt.setText("");
            lbl_imps_amt.setText("");
            lbl_fund_trnsfer_cnt.setText("");
            lbl_fund_trnsfer_amt.setText("");
            lbl_rd_cnt.setText("");
            lbl_rd_amt.setText("");
            lbl_fd_cnt.setText("");
            lbl_fd_amt.setText("");
            lbl_pmjjby_no.setText("");
            lbl_pmsby_no.setText("");
            lbl_apy_no.setText("");
        }
    }
}
