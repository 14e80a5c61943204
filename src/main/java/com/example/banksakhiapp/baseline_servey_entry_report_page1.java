/*
 * Lists how many baseline survey entries each district, block and panchayat has, and exports every
 * entry in full to an .xls file. onCreate starts an AsyncTask that sends a grouped SQL query
 * through Connectivity.get_records_sql. The reply string is split on ":::" into records and on
 * "__" into fields, then shown through disp_all and LstViewAdapter. The download button sends a
 * second, detailed query in another AsyncTask, whose onPostExecute passes the reply to
 * ExcelExporter. The export starts only after WRITE_EXTERNAL_STORAGE is granted; otherwise the
 * permission is requested and onRequestPermissionsResult replays the click.
 */
package com.example.banksakhiapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class baseline_servey_entry_report_page1 extends AppCompatActivity {
    ListView lstview;
    Button btn_download;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baseline_servey_entry_report_page1);
        // The Hindi title reads "Base line survey report".
        getSupportActionBar().setTitle("बेस लाइन सर्वे रिपोर्ट");
        lstview=(ListView)findViewById(R.id.lst_baseline_survey_entry_report_listview);
        btn_download=(Button)findViewById(R.id.btn_baseline_survey_report_page1_download);

        // Returns four columns per panchayat: the three names and the total_entry count. disp_all
        // later adds a serial number in front, so each row holds the five fields that getView
        // reads as items[0] to items[4].
        String qry="select DISTRICT_NAME,BLOCK_NAME,PANCHAYAT_NAME,COUNT(*)" +
                " 'total_entry' from baseline_survey_entry_table t1 join m_district t2 on " +
                "t1.dist_id=t2.DISTRICT_ID join m_block t3 on t1.block_id=t3.BLOCK_ID join" +
                " m_panchayat t4 on t1.panchayat_id=t4.PANCHAYAT_ID group by DISTRICT_NAME,BLOCK_NAME,PANCHAYAT_NAME " +
                "order by DISTRICT_NAME,BLOCK_NAME,PANCHAYAT_NAME" ;

        // Runs off the UI thread; the list is filled only in onPostExecute, so lstview stays empty
        // until the reply arrives.
        myclass_show_all_data SyncTask = new myclass_show_all_data();
        SyncTask.execute(qry);

        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Column order is the contract with ExcelExporter, which reads fields by position.
                // The empty sl column fills field 0 so that fields 1 to 19 line up with header
                // columns 1 to 19; the exporter writes its own serial number in place of field 0.
                // qn5's letter code becomes readable text. Each qn8 option becomes "Yes" or empty
                // and fills the FD, RD, APY and No Benefits columns. Style 105 in CONVERT gives
                // entry_date as dd-mm-yyyy.
                String qry = "select '' as sl, DISTRICT_NAME,BLOCK_NAME,PANCHAYAT_NAME,entry_by,Bank_full_name," +
                        "t1.qn1,t1.qn2,t1.qn3,t1.qn4,case when t1.qn5='A' then 'Bank Branch' when t1.qn5='B' " +
                        "then 'Bank Sakhi/Agent' when t1.qn5='C' then 'Bank Branch and Bank Sakhi/Agent' else" +
                        " 'Account Not Available' end as qn5,t1.qn6,t1.qn7,case when t1.qn8_opt1='A' then 'Yes' " +
                        "else '' end qn8_opt1,case when t1.qn8_opt2='B' then 'Yes' else '' end qn8_opt2," +
                        "case when t1.qn8_opt3='C' then 'Yes' else '' end qn8_opt3,case when t1.qn8_opt4='D' then 'Yes' else '' end qn8_opt4,t1.qn9," +
                        "t1.qn10,convert(varchar(20),t1.entry_date,105) as entry_date from baseline_survey_entry_table " +
                        "t1 join m_district t2 on t1.dist_id=t2.DISTRICT_ID join m_block t3 on t3.BLOCK_ID=t1.block_id" +
                        " join m_panchayat t4 on t4.PANCHAYAT_ID=t1.panchayat_id join m_bank t5 on t5.Bank_ID=t1.bank_id " +
                        "order by DISTRICT_NAME,BLOCK_NAME,PANCHAYAT_NAME,t1.entry_date";

                // Request code 1 must match the code checked in onRequestPermissionsResult, or a
                // granted permission will not restart the download.
                if (ContextCompat.checkSelfPermission(baseline_servey_entry_report_page1.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(baseline_servey_entry_report_page1.this, new String[] {Manifest.permission
                            .WRITE_EXTERNAL_STORAGE},1);
                else {
                    // Built inside the listener, so each tap creates a new task; an AsyncTask
                    // instance can be executed only once.
                    myclass_download_in_excel SyncTask = new myclass_download_in_excel();
                    SyncTask.execute(qry);
                }
            }
        });
    }

    // a download tapped before the storage permission runs once it is granted
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // performClick runs the listener again. This time the permission check passes, so the
        // rebuilt query is exported. A denied request does nothing further.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            btn_download.performClick();
    }

    /**
     * Tags each record with its 1-based position so the row shows a serial number. For example, a
     * first record "D__B__P__12" becomes "1__D__B__P__12". The callers show "no data" before
     * reaching here, so a reply without any "__" never reaches the adapter.
     */
    public  void disp_all(String res)
    {
        String arr[] =res.split(":::");
        if(arr.length>=1) {
            for (int i = 0; i < arr.length; i++) {
                arr[i]=(i+1) +"__"+arr[i];
            }
            LstViewAdapter lstadapt=new LstViewAdapter(baseline_servey_entry_report_page1.this,R.layout.template_baseline_survey_entry_report,
                    R.id.txt_template_baseline_survey_entry_report_panch,arr);
            lstview.setAdapter(lstadapt);
        }
        else {
            lstview.setAdapter(null);
        }
    }

    /////////////////////// lstview Adapter //////////////
    class LstViewAdapter extends ArrayAdapter<String> {
        Context context;
        String item_list[];
        int groupid;
        /**
         * vg is the row layout that getView inflates, stored as groupid. id names the TextView the
         * base ArrayAdapter would fill, but getView here fills every view itself.
         */
        public LstViewAdapter(Context context, int vg, int id, String[] arr) {
            super(context, vg, id, arr);
            this.context = context;
            groupid = vg;
            item_list = arr;
        }

        /**
         * Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when a
         * row is first inflated. The holder is always reread from the tag before use. A record
         * with fewer than five "__" fields throws ArrayIndexOutOfBoundsException here.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder viewHolder = new ViewHolder();
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(groupid, parent, false);
                viewHolder.txt_sl = (TextView) rowView.findViewById(R.id.txt_template_baseline_survey_entry_report_sl);
                viewHolder.txt_dist = (TextView) rowView.findViewById(R.id.txt_template_baseline_survey_entry_report_dist);
                viewHolder.txt_block = (TextView) rowView.findViewById(R.id.txt_template_baseline_survey_entry_report_block);
                viewHolder.txt_panch = (TextView) rowView.findViewById(R.id.txt_template_baseline_survey_entry_report_panch);
                viewHolder.txt_tot_entry = (TextView) rowView.findViewById(R.id.txt_template_baseline_survey_entry_report_tot_entry);
                rowView.setTag(viewHolder);
            }
            String []items=item_list[position].split("__");
            viewHolder = (ViewHolder) rowView.getTag();
            viewHolder.txt_sl.setText(items[0]);
            viewHolder.txt_dist.setText(items[1]);
            viewHolder.txt_block.setText(items[2]);
            viewHolder.txt_panch.setText(items[3]);
            viewHolder.txt_tot_entry.setText(items[4]);
            return rowView;
        }
        /**
         * Holds the five TextViews of one row so a reused row skips the view lookups.
         */
        class ViewHolder {
            public TextView txt_sl;
            public TextView txt_dist;
            public TextView txt_block;
            public TextView txt_panch;
            public TextView txt_tot_entry;
        }
    }
    /////////// end lstview adapter /////////////////////

    //===================   download to excel  ===================

    public class ExcelExporter {
        /**
         * Writes into BankSakhiReport under external storage and creates the folder if needed. Row
         * 0 holds the header, and record j goes to row j+1. Any exception, such as a record with
         * fewer than 20 fields, is caught and shown as a toast, and the success dialog is skipped.
         */
        public void export(String xlsFile,String records) {
            File sd = Environment.getExternalStorageDirectory();
            File directory = new File(sd.getAbsolutePath()+"/BankSakhiReport");
            //make sure the directory exists
            if(!directory.isDirectory()){
                directory.mkdirs();
            }
            try {
                File file = new File(directory,xlsFile);
                WorkbookSettings wbSettings = new WorkbookSettings();
                // Builds a German-language locale for jxl; it affects how the workbook is encoded
                // and formatted, not the cell text.
                wbSettings.setLocale(new Locale(Locale.GERMAN.getLanguage(),
                        Locale.GERMAN.getCountry()));
                WritableWorkbook workbook;
                workbook = Workbook.createWorkbook(file, wbSettings);
                //create sheet
                WritableSheet sheetA = workbook.createSheet("sheet A", 0);
                //write header row
                int i = 0;
                sheetA.addCell(new Label(0, i, "SL."));
                sheetA.addCell(new Label(1, i, "District"));
                sheetA.addCell(new Label(2, i, "Block"));
                sheetA.addCell(new Label(3, i, "Panchayat"));
                sheetA.addCell(new Label(4, i, "Entry By"));
                sheetA.addCell(new Label(5, i, "Bank Name"));
                sheetA.addCell(new Label(6, i, "SHG Member Name"));
                sheetA.addCell(new Label(7, i, "SHG Name"));
                sheetA.addCell(new Label(8, i, "VO Name"));
                sheetA.addCell(new Label(9, i, "CLF Name"));
                sheetA.addCell(new Label(10, i, "Account Opened"));
                sheetA.addCell(new Label(11, i, "Last Three Months Transactions from Bank Branch"));
                sheetA.addCell(new Label(12, i, "Last Three Months Transactions from CSP/Mini Branch/Bank Sakhi"));
                sheetA.addCell(new Label(13, i, "FD Benefits"));
                sheetA.addCell(new Label(14, i, "RD Benefits"));
                sheetA.addCell(new Label(15, i, "APY Benefits"));
                sheetA.addCell(new Label(16, i, "No Benefits"));
                sheetA.addCell(new Label(17, i, "Transaction Done from CSP/Mini Branch/Bank Sakhi"));
                sheetA.addCell(new Label(18, i, "Aware of CSP/Mini Branch/Bank Sakhi"));
                sheetA.addCell(new Label(19, i, "Entry Date"));

                // Mirrors the check in myclass_show_all_data. A reply with no "__" in its first
                // record yields a file with only the header row.
                String[] arr = records.split(":::");
                if(arr.length>=1 && arr[0].split("__").length>1) {
                    for (int j = 0; j < arr.length; j++) {
                        String[] recordDetails = arr[j].split("__");
                         // The serial number comes from the loop index, so the sheet numbers rows
                         // 1, 2, 3 whatever field 0 holds.
                         sheetA.addCell(new Label(0,j+1, "" + (j+1)));
                         sheetA.addCell(new Label(1,j+1, recordDetails[1]));
                         sheetA.addCell(new Label(2,j+1, recordDetails[2]));
                         sheetA.addCell(new Label(3,j+1, recordDetails[3]));
                         sheetA.addCell(new Label(4,j+1, recordDetails[4]));
                         sheetA.addCell(new Label(5,j+1, recordDetails[5]));
                         sheetA.addCell(new Label(6,j+1, recordDetails[6]));
                         sheetA.addCell(new Label(7,j+1, recordDetails[7]));
                         sheetA.addCell(new Label(8,j+1, recordDetails[8]));
                         sheetA.addCell(new Label(9,j+1, recordDetails[9]));
                         sheetA.addCell(new Label(10,j+1, recordDetails[10]));
                         sheetA.addCell(new Label(11,j+1, recordDetails[11]));
                         sheetA.addCell(new Label(12,j+1, recordDetails[12]));
                         sheetA.addCell(new Label(13,j+1, recordDetails[13]));
                         sheetA.addCell(new Label(14,j+1, recordDetails[14]));
                         sheetA.addCell(new Label(15,j+1, recordDetails[15]));
                         sheetA.addCell(new Label(16,j+1, recordDetails[16]));
                         sheetA.addCell(new Label(17,j+1, recordDetails[17]));
                         sheetA.addCell(new Label(18,j+1, recordDetails[18]));
                         sheetA.addCell(new Label(19,j+1, recordDetails[19]));
                    }
                }
                // Nothing reaches the file until write(), and close() must follow it to finish the
                // workbook. The success dialog appears only after both succeed.
                workbook.write();
                workbook.close();
                Utility.msgdlg(baseline_servey_entry_report_page1.this,"BankSakhi","Downloaded Excel file in BankSakhiReport Folder. ").show();
            } catch(Exception e){
                Toast.makeText(baseline_servey_entry_report_page1.this, ""+e, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the detailed records off the UI thread and exports them in onPostExecute. That
     * method runs on the UI thread, so the file is also written there.
     */
    class myclass_download_in_excel extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        @Override
        protected String doInBackground(String... params) {
            String res = Connectivity.get_records_sql(params[0]);
            return res;
        }

        @Override
        protected void onPreExecute() {
            // Shown before the query starts and dismissed only after the export finishes, which
            // keeps further taps from reaching the screen while the request runs.
            pd = ProgressDialog.show(baseline_servey_entry_report_page1.this, "ProgressDialog", "Wait for a few Seconds");
        }

        @Override
        protected void onPostExecute(String result) {

            ExcelExporter obj=new ExcelExporter();
            // The date parts come from Utility. A workbook saved again under the same name gives
            // the same path as the earlier one.
            String dt=Utility.get_current_year()+"-"+Utility.get_current_month()+"-"+Utility.get_current_days();
            obj.export("Baseline_survey_report "  + dt + ".xls",result);
            // Dismissed after export returns, whether it succeeded or showed an error toast.
            pd.dismiss();
        }

    }

    //===================   end download to excel  ===================


    class myclass_show_all_data extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        @Override
        protected String doInBackground(String... params) {
            String res = Connectivity.get_records_sql(params[0]);
            return res;
        }

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(baseline_servey_entry_report_page1.this, "ProgressDialog", "Wait for a few Seconds");
        }

        @Override
        protected void onPostExecute(String result) {
            // Clears any earlier rows so a failed or empty reload does not leave stale data.
            lstview.setAdapter(null);
            String []arr1;
            arr1=result.split(":::");
            // A record containing at least one "__" counts as data. An empty reply or an error
            // text without separators shows the Hindi "no data found" message.
            if(arr1.length>=1 && arr1[0].split("__").length>1){
                disp_all(result);
            }
            else{
                Utility.msgdlg(baseline_servey_entry_report_page1.this, "Jeevika", "कोई डाटा नहीं मिला ।").show();
            }
            // Dismissed on both branches, so the dialog never stays open after the reply.
            pd.dismiss();
        }
    }

}
