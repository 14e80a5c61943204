/*
 * The activity filters records by district, block, panchayat and a year, month or day of entry. It
 * can list the matching rows on screen or export a wider set of columns to an .xls file on
 * external storage. Districts load in an AsyncTask on create, and picking a district or a block
 * starts the next level's load, each task refilling the next spinner and its listener storing the
 * chosen id in a shared field. Year, month and day cascade the same way without background work.
 * Both buttons build one WHERE clause from spinner positions and those fields, and every result is
 * parsed as rows joined by ":::" with fields joined by "__".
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class report_state_level extends AppCompatActivity {

    Spinner cmb_dist;
    Spinner cmb_block;
    Spinner cmb_panchayat;
    Spinner cmb_dd;
    Spinner cmb_mm;
    Spinner cmb_yy;
    ListView lstview;
    Button btn_show_report;
    Button btn_download_in_excel;
    /**
     * Ids chosen in the location spinners: "0" until a selection, and an empty string after
     * "---All---" is picked. The query builders append them only when the matching spinner
     * position is above 0, so neither placeholder reaches the SQL.
     */
    String dist_code="0";
    String block_code="0";
    String panch_code="0";
    /**
     * Chosen day, month and year as strings, with "0" meaning no choice. Each is reset when a
     * spinner above it in the date cascade changes, and each is appended only when its own spinner
     * position is above 0.
     */
    String dd="0";
    String mm="0";
    String yy="0";
    /**
     * Binds the views, starts the district load and fills the year spinner. The month and day
     * spinners get adapters only once a year selection event has fired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_state_level);
        getSupportActionBar().setTitle("Bank Sakhi Report");
        cmb_dist=findViewById(R.id.cmb_report_state_level_dist);
        cmb_block=findViewById(R.id.cmb_report_state_level_block);
        cmb_panchayat=findViewById(R.id.cmb_report_state_level_panchayat);
        cmb_dd=findViewById(R.id.cmb_report_state_level_date);
        cmb_mm=findViewById(R.id.cmb_report_state_level_month);
        cmb_yy=findViewById(R.id.cmb_report_state_level_year);
        lstview=findViewById(R.id.lv_report_state_level_lv1);
        btn_show_report=findViewById(R.id.btn_report_state_level_show);
        btn_download_in_excel=findViewById(R.id.btn_report_state_level_download_in_excel);




        // Column order matters: myclass_add_item_in_dist takes field 0 of each row as the district
        // code and field 1 as the label.
        String qry="select DISTRICT_ID,DISTRICT_NAME from m_district order by DISTRICT_NAME";

        myclass_add_item_in_dist m1=new myclass_add_item_in_dist();
        m1.execute(qry);


        // Year choices run from 2019 up to the year returned by Utility.get_current_year,
        // inclusive, after an "--ALL--" entry at position 0. For example, a current year of 2021
        // gives --ALL--, 2019, 2020, 2021.
        ArrayList<String> al_yy=new ArrayList<>();
        al_yy.add("--ALL--");
        for(int i=2019;i<=Utility.get_current_year();i++)
        {
            al_yy.add(""+i);
        }
       final ArrayAdapter<String> da_yy=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,al_yy);
        da_yy.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        cmb_yy.setAdapter(da_yy);

        // Spinner also reports its initial selection, so this runs at position 0 once the adapter
        // is set and gives the month spinner its first, --ALL--only list.
        cmb_yy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A new year invalidates any month and day chosen under the old one, so all three
                // are cleared before the new choice is read.
                dd="0";
                mm="0";
                yy="0";

                int pos=cmb_yy.getSelectedItemPosition();

                ArrayList<String> al_mm=new ArrayList<>();
                al_mm.add("--ALL--");
                // Months 1 to 12 are offered only under a real year. With --ALL-- the month list
                // holds just that entry, so no month or day filter can be set without a year.
                if(pos>0)
                {
                    yy=cmb_yy.getSelectedItem().toString();
                    for(int m=1;m<=12;m++)
                    {
                        al_mm.add(""+m);
                    }


                }
                ArrayAdapter<String> da_mm=new ArrayAdapter<String>(report_state_level.this,android.R.layout.simple_spinner_item,al_mm);
                da_mm.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                cmb_mm.setAdapter(da_mm);
                // A new month listener replaces the previous one each time the year changes.
                cmb_mm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Only day and month are cleared here; the year read in the outer listener
                        // stays in effect.
                        dd="0";
                        mm="0";

                        int pos=cmb_mm.getSelectedItemPosition();

                        ArrayList<String> al_dd=new ArrayList<>();
                        al_dd.add("--ALL--");
                        if(pos>0)
                        {

                            mm=cmb_mm.getSelectedItem().toString();

                            // The day list always holds 1 to 31, whichever month was picked. The
                            // chosen value is compared with day(entry_date) in the query.
                            for(int d=1;d<=31;d++)
                            {
                                al_dd.add(""+d);
                            }


                        }
                        ArrayAdapter<String> da_dd=new ArrayAdapter<String>(report_state_level.this,android.R.layout.simple_spinner_item,al_dd);
                        da_dd.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                        cmb_dd.setAdapter(da_dd);
                        cmb_dd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                // Position 0 (--ALL--) leaves dd at "0", and the query builders
                                // skip the day condition for that position.
                                dd="0";

                                int pos=cmb_dd.getSelectedItemPosition();


                                if(pos>0)
                                {

                                    dd=cmb_dd.getSelectedItem().toString();



                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The export query puts each metric into separate Male, Female and CBO columns by
        // member_type, with blanks in the other two. It then adds the same filters as the show
        // button and either starts the export or first asks for storage permission.
        btn_download_in_excel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Select order must match the header cells written by ExcelExporter. The 5
                // identity fields go to sheet columns 1 to 5 after the serial number, the 48 case
                // columns fill 6 to 53 in Male, Female, CBO triples, and entry_date lands in 54.
                // String.split keeps empty fields in the middle, so a blank from an else '' branch
                // still holds its column.
                String qry = "select DISTRICT_NAME,BLOCK_NAME,PANCHAYAT_NAME,user_name,t1.entry_by," +
                        " case when member_type='Male' then acc_opened else '' end'acc_opened(Male)'," +
                        "case when member_type='Female' then acc_opened else '' end'acc_opened(Female)'," +
                        "case when member_type='CBO' then acc_opened else '' end 'acc_opened(CBO)'," +
                        "case when member_type='Male' then deposit_success_cnt else '' end 'deposit_success_cnt(Male)'," +
                        "case when member_type='Female' then deposit_success_cnt else '' end 'deposit_success_cnt(Female)'," +
                        "case when member_type='CBO' then deposit_success_cnt else '' end 'deposit_success_cnt(CBO)'," +
                        "case when member_type='Male' then deposite_success_amt else '' end 'deposite_success_amt(Male)'," +
                        "case when member_type='Female' then deposite_success_amt else '' end 'deposite_success_amt(Female)'," +
                        "case when member_type='CBO' then deposite_success_amt else '' end 'deposite_success_amt(CBO)'," +
                        "case when member_type='Male' then withdrawal_success_cnt else '' end 'deposite_success_amt(Male)'," +
                        "case when member_type='Female' then withdrawal_success_cnt else '' end 'deposite_success_amt(Female)'," +
                        "case when member_type='CBO' then withdrawal_success_cnt else '' end 'deposite_success_amt(CBO)'," +
                        "case when member_type='Male' then withdrawal_success_amt else '' end 'withdrawal_success_amt(Male)'," +
                        "case when member_type='Female' then withdrawal_success_amt else '' end 'withdrawal_success_amt(Female)'," +
                        "case when member_type='CBO' then withdrawal_success_amt else '' end 'withdrawal_success_amt(CBO)'," +
                        "case when member_type='Male' then imps_success_cnt else '' end 'imps_success_cnt(Male)'," +
                        "case when member_type='Female' then imps_success_cnt else '' end 'imps_success_cnt(Female)'," +
                        "case when member_type='CBO' then imps_success_cnt else '' end 'imps_success_cnt(CBO)'," +
                        "case when member_type='Male' then imps_success_amt else '' end 'imps_success_amt(Male)'," +
                        "case when member_type='Female' then imps_success_amt else '' end 'imps_success_amt(Female)'," +
                        "case when member_type='CBO' then imps_success_amt else '' end 'imps_success_amt(CBO)'," +
                        "case when member_type='Male' then fund_transfer_success_cnt else '' end 'fund_transfer_success_cnt(Male)'," +
                        "case when member_type='Female' then fund_transfer_success_cnt else '' end 'fund_transfer_success_cnt(Female)'," +
                        "case when member_type='CBO' then fund_transfer_success_cnt else '' end 'fund_transfer_success_cnt(CBO)'," +
                        "case when member_type='Male' then fund_transfer_success_amt else '' end 'fund_transfer_success_amt(Male)'," +
                        "case when member_type='Female' then fund_transfer_success_amt else '' end 'fund_transfer_success_amt(Female)'," +
                        "case when member_type='CBO' then fund_transfer_success_amt else '' end 'fund_transfer_success_amt(CBO'," +
                        "case when member_type='Male' then rd_success_cnt else '' end 'rd_success_cnt(Male)'," +
                        "case when member_type='Female' then rd_success_cnt else '' end 'rd_success_cnt(Female)'," +
                        "case when member_type='CBO' then rd_success_cnt else '' end 'rd_success_cnt(CBO)'," +
                        "case when member_type='Male' then rd_success_amt else '' end 'rd_success_amt(Male)'," +
                        "case when member_type='Female' then rd_success_amt else '' end 'rd_success_amt(Female)'," +
                        "case when member_type='CBO' then rd_success_amt else '' end 'rd_success_amt(CBO)'," +
                        "case when member_type='Male' then fd_success_cnt else '' end 'fd_success_cnt(Male)'," +
                        "case when member_type='Female' then fd_success_cnt else '' end 'fd_success_cnt(Female)'," +
                        "case when member_type='CBO' then fd_success_cnt else '' end 'fd_success_cntCBO)'," +
                        "case when member_type='Male' then fd_success_amt else '' end 'fd_success_cnt(Male)'," +
                        "case when member_type='Female' then fd_success_amt else '' end 'fd_success_cnt(Female)'," +
                        "case when member_type='CBO' then fd_success_amt else '' end 'fd_success_cntCBO)'," +
                        "case when member_type='Male' then pmjjby_number else '' end 'pmjjby_number(Male)'," +
                        "case when member_type='Female' then pmjjby_number else '' end 'pmjjby_number(Female)'," +
                        "case when member_type='CBO' then pmjjby_number else '' end 'pmjjby_number(CBO)'," +
                        "case when member_type='Male' then pmsby_number else '' end 'pmsby_number(Male)'," +
                        "case when member_type='Female' then pmsby_number else '' end 'pmsby_number(Female)'," +
                        "case when member_type='CBO' then pmsby_number else '' end 'pmsby_number(CBO)'," +
                        "case when member_type='Male' then apy_number else '' end 'apy_number(Male)'," +
                        "case when member_type='Female' then apy_number else '' end 'apy_number(Female)'," +
                        "case when member_type='CBO' then apy_number else '' end 'apy_number(CBO)'" +
                        ",convert(varchar(20),entry_date,105)'entry_date' from banksakhi_data t1 join m_district t2 on t1.dist_code=t2.DISTRICT_ID" +
                        " join m_block t3 on t3.BLOCK_ID=t1.block_code join m_panchayat t4 on " +
                        "t4.PANCHAYAT_ID=t1.panch_code join user_table t5 on t5.banksakhi_id=t1.entry_by" +
                        " where t1.sl_no>0 ";

                // Location filters nest: a block applies only when a district is chosen, and a
                // panchayat only under a block. This mirrors how the spinners are filled in
                // cascade.
                if(cmb_dist.getSelectedItemPosition()>0)
                {

                        qry=qry+" and t1.dist_code='"+dist_code+"' ";

                    if(cmb_block.getSelectedItemPosition()>0)
                    {

                            qry=qry+" and t1.block_code='"+block_code+"' ";
                        if(cmb_panchayat.getSelectedItemPosition()>0)
                        {

                                qry=qry+"and t1.panch_code='"+panch_code+"' ";
                        }
                    }

                }

                // Date filters nest the same way, so a month needs a year and a day needs a month.
                // Example: year 2020, month 3 and day --ALL-- add year(entry_date)='2020' and
                // month(entry_date)='3'.
                if(cmb_yy.getSelectedItemPosition()>0)
                {

                    qry=qry+" and year(entry_date)='"+yy+"' ";
                    if(cmb_mm.getSelectedItemPosition()>0)
                    {
                        qry=qry+" and month(entry_date)='"+mm+"' ";
                        if(cmb_dd.getSelectedItemPosition()>0)
                        {
                            qry=qry+" and day(entry_date)='"+dd+"' ";
                        }
                    }
                }

                // myclass_download_in_excel appends its offset/fetch paging after this ORDER BY,
                // so this must stay the last clause of the string.
                qry=qry+" order by DISTRICT_NAME,BLOCK_NAME,PANCHAYAT_NAME,t1.entry_date,user_name";

                // Request code 1 is what onRequestPermissionsResult checks before replaying the
                // click. No export starts on this tap while the permission is missing.
                if (ContextCompat.checkSelfPermission(report_state_level.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(report_state_level.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                else {
                    myclass_download_in_excel m1=new myclass_download_in_excel();
                    m1.execute(qry);
                }


            }
        });

        // Lists five fields per record: district, block, panchayat, user name, and entry date
        // converted to text with style 105. It uses the same nested filters as the download
        // button.
        btn_show_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Field order must match LstViewAdapter, which reads the serial number added by
                // show_report and then these five fields in this order.
                String qry = "select DISTRICT_NAME,BLOCK_NAME,PANCHAYAT_NAME,user_name," +
                        "convert(varchar(20),entry_date,105)'entry_date' from banksakhi_data t1 join m_district t2 on t1.dist_code=t2.DISTRICT_ID" +
                        " join m_block t3 on t3.BLOCK_ID=t1.block_code join m_panchayat t4 on " +
                        "t4.PANCHAYAT_ID=t1.panch_code join user_table t5 on t5.banksakhi_id=t1.entry_by" +
                        " where t1.sl_no>0 ";

                if(cmb_dist.getSelectedItemPosition()>0)
                {

                    qry=qry+" and t1.dist_code='"+dist_code+"' ";

                    if(cmb_block.getSelectedItemPosition()>0)
                    {

                        qry=qry+" and t1.block_code='"+block_code+"' ";
                        if(cmb_panchayat.getSelectedItemPosition()>0)
                        {

                            qry=qry+"and t1.panch_code='"+panch_code+"' ";
                        }
                    }

                }

                if(cmb_yy.getSelectedItemPosition()>0)
                {

                    qry=qry+" and year(entry_date)='"+yy+"' ";
                    if(cmb_mm.getSelectedItemPosition()>0)
                    {
                        qry=qry+" and month(entry_date)='"+mm+"' ";
                        if(cmb_dd.getSelectedItemPosition()>0)
                        {
                            qry=qry+" and day(entry_date)='"+dd+"' ";
                        }
                    }
                }

                qry=qry+" order by DISTRICT_NAME,BLOCK_NAME,PANCHAYAT_NAME,t1.entry_date,user_name";

                // show_report runs inside this click handler rather than in an AsyncTask, so the
                // list is filled before the handler returns.
                show_report(qry);
            }
        });

    }

    // a download tapped before the storage permission runs once it is granted
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because a single permission is requested; a denial does
        // nothing further.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            btn_download_in_excel.performClick();
    }

    /**
     * Fetches the rows, puts a 1-based serial number in front of each and binds them to the list.
     * Otherwise it clears the list and shows a dialog.
     */
    void show_report(String qry)
    {


            String[] arr = Connectivity.get_records_sql(qry).split(":::");

            // A result counts as data only if its first row has at least two fields. An empty
            // result splits into one empty string, which fails the check and leads to the "No Data
            // Founds" dialog.
            if (arr.length >= 1&&arr[0].split("__").length>1) {

                for (int i = 0; i < arr.length; i++) {

                    // Example: the row "D__B__P__U__01-01-2020" at index 0 becomes
                    // "1__D__B__P__U__01-01-2020", giving LstViewAdapter six fields with the
                    // serial number first.
                    arr[i] = (i + 1) + "__" + arr[i];
                }

                // ArrayAdapter's constructor needs a text view id, but getView is overridden and
                // fills every text view itself.
                LstViewAdapter adapter=new LstViewAdapter(this,R.layout.template_report_state_level,R.id.txt_template_report_state_level_dist_nm,arr);
                lstview.setAdapter(adapter);

            }
            else {
                lstview.setAdapter(null);
                Utility.msgdlg(this, "Bank Sakhi", "No Data Founds").show();
            }


    }



    /**
     * Loads the panchayats of the chosen block into cmb_panchayat, and its listener keeps the
     * chosen id in panch_code.
     */
    class myclass_add_item_in_panchayat extends AsyncTask<String,String,String>
    {

        ArrayList<String> al=new ArrayList<>();
        /**
         * Kept after onPostExecute because the selection listener maps a spinner position back
         * into this array to read the id. The mapping pos - 1 holds only while every row has
         * exactly two fields, since rows failing the length check get no spinner entry.
         */
        String arr[];
        ProgressDialog pd;
        @Override
        protected String doInBackground(String... params) {

            String res=Connectivity.get_records_sql(params[0]);

            return res;
        }

        @Override
        protected void onPreExecute() {

            // Shown on the UI thread before the query runs; onPostExecute dismisses it first.
            pd=ProgressDialog.show(report_state_level.this,"ProgressDialog","Wait for a few Seconds");
        }

        @Override
        protected void onPostExecute(String res) {

            pd.dismiss();
            // Each row is expected to be "id__name"; the id stays in arr for the listener and the
            // name becomes the spinner label.
            arr=res.split(":::");


            // An empty result splits into one empty string, so this branch still runs and the
            // spinner ends up holding only ---All---.
            if(arr.length>=1) {


                // ---All--- at position 0 shifts every real entry down by one, which is why the
                // listener reads arr[pos - 1].
                al.add(0,"---All---");
                for(String ss:arr)
                {

                    String pchy[]=ss.split("__");

                    if(pchy.length==2)
                        al.add(pchy[1]);

                }


                ArrayAdapter<String> da=new ArrayAdapter<String>(report_state_level.this,android.R.layout.simple_spinner_item,al);
                da.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                cmb_panchayat.setAdapter(da);

                cmb_panchayat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        int pos=cmb_panchayat.getSelectedItemPosition();
                        if(pos>0) {
                            // Example: with rows "11__A" and "12__B", choosing B at position 2
                            // reads arr[1] and sets panch_code to 11's neighbour, 12.
                            panch_code = arr[pos - 1].split("__")[0];

                        }
                        else
                        {
                            // Position 0 clears the code; the query builders skip the panchayat
                            // condition at that position anyway.
                            panch_code="";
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
     * Same flow as the panchayat task, but for the blocks of the chosen district. Selecting a
     * block chains a fresh panchayat load.
     */
    class myclass_add_item_in_block extends AsyncTask<String,String,String>
    {

        ArrayList<String> al=new ArrayList<>();
        String arr[];
        ProgressDialog pd;
        @Override
        protected String doInBackground(String... params) {

            String res=Connectivity.get_records_sql(params[0]);

            return res;
        }

        @Override
        protected void onPreExecute() {

            pd=ProgressDialog.show(report_state_level.this,"ProgressDialog","Wait for a few Seconds");
        }

        @Override
        protected void onPostExecute(String res) {

            pd.dismiss();
            arr=res.split(":::");


            if(arr.length>=1) {


                al.add(0,"---All---");
                for(String ss:arr)
                {

                    String pchy[]=ss.split("__");

                    if(pchy.length==2)
                        al.add(pchy[1]);

                }


                ArrayAdapter<String> da=new ArrayAdapter<String>(report_state_level.this,android.R.layout.simple_spinner_item,al);
                da.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                cmb_block.setAdapter(da);

                cmb_block.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        int pos=cmb_block.getSelectedItemPosition();
                        if(pos>0) {
                            block_code = arr[pos - 1].split("__")[0];
                            // The old panchayat list stays on screen until the new task's
                            // onPostExecute replaces the adapter.
                            String panch_qry = "select PANCHAYAT_ID,PANCHAYAT_NAME from m_panchayat where BLOCK_ID='" + block_code + "' order by PANCHAYAT_NAME";
                             myclass_add_item_in_panchayat m1=new myclass_add_item_in_panchayat();
                             m1.execute(panch_qry);
                        }
                        else
                        {
                            block_code="";
                            // With no adapter, getSelectedItemPosition returns
                            // AdapterView.INVALID_POSITION (-1), so the panchayat condition is
                            // skipped by both buttons.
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
     * Fills the district spinner from the query started in onCreate and heads the location
     * cascade.
     */
    class myclass_add_item_in_dist extends AsyncTask<String,String,String>
    {

        ArrayList<String> al=new ArrayList<>();
        String arr[];
        ProgressDialog pd;
        @Override
        protected String doInBackground(String... params) {

            String res=Connectivity.get_records_sql(params[0]);

            return res;
        }

        @Override
        protected void onPreExecute() {

            pd=ProgressDialog.show(report_state_level.this,"ProgressDialog","Wait for a few Seconds");
        }

        @Override
        protected void onPostExecute(String res) {

            pd.dismiss();
            arr=res.split(":::");


            if(arr.length>=1) {


                al.add(0,"---All---");
                for(String ss:arr)
                {

                    String pchy[]=ss.split("__");

                    if(pchy.length==2)
                    al.add(pchy[1]);

                }


                ArrayAdapter<String> da=new ArrayAdapter<String>(report_state_level.this,android.R.layout.simple_spinner_item,al);
                da.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                cmb_dist.setAdapter(da);

                cmb_dist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        int pos=cmb_dist.getSelectedItemPosition();
                        if(pos>0) {
                            dist_code = arr[pos - 1].split("__")[0];
                            // Choosing a district starts a block load for it; that task in turn
                            // starts panchayat loads when a block is picked.
                            String block_qry = "select BLOCK_ID,BLOCK_NAME from m_block where DISTRICT_ID='" + dist_code + "' order by BLOCK_NAME";
                            myclass_add_item_in_block m1=new myclass_add_item_in_block();
                            m1.execute(block_qry);

                        }
                        else
                        {
                            // Both lower adapters are removed so their positions read -1 and
                            // neither the block nor the panchayat filter applies.
                            dist_code="";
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
     * Fetches the export query in pages of 1000 rows in the background, then writes the joined
     * result to an .xls file in onPostExecute.
     */
    class myclass_download_in_excel extends AsyncTask<String,String,String>
    {

        ProgressDialog pd;


        @Override
        protected String doInBackground(String... params) {



            String res="";



            int rows=0;

            boolean flag=false;

            // At most 11 pages are requested (i from 0 to 10), capping an export at 11,000 rows.
            // The loop also stops at the first later page without a multi-field row.
            for(int i=0;i<=10&&!flag;i++)
            {

                // Example: the third pass (i = 2) appends " offset 2000 rows fetch next 1000 rows
                // only" to the ordered query.
                String qry= params[0]+" offset "+rows+" rows fetch next 1000 rows only";

                String rs= Connectivity.get_records_sql(qry);
                rows=rows+1000;
                // The first page is taken as is, even when empty, so an export with no matches
                // still produces a sheet with only the header rows.
                if(i==0) {
                    res=rs;
                }
                else if ((rs.split("__").length > 1)) {
                    res=res+":::"+rs;
                }
                else
                {
                    // The first page with no "__" ends the loop, even if fewer than 11 pages were
                    // read.
                    flag=true;
                }

            }

            return res;
        }



        @Override
        protected void onPreExecute() {

            pd=ProgressDialog.show(report_state_level.this,"ProgressDialog","Wait for a few Seconds");

        }

        @Override
        protected void onPostExecute(String s) {


            ExcelExporter ex=new ExcelExporter();
            // The file name carries Utility's current year, month and day joined with dashes. For
            // example, 2021, 3 and 5 give "state_level_report_details 2021-3-5.xls".
            String dt=Utility.get_current_year()+"-"+Utility.get_current_month()+"-"+Utility.get_current_days();
             ex.export("state_level_report_details "+dt+".xls",s);
            // Dismissed only after export returns, so the dialog stays up while the file is
            // written on the UI thread.
            pd.dismiss();
        }
    }

    /**
     * Writes two header rows and then one sheet row per record with jxl. The file goes into a
     * BankSakhiReport folder under the external storage directory.
     */
    public class ExcelExporter
    {
        public void export(String xlsFile, String records)
        {
            File sd = Environment.getExternalStorageDirectory();
            File f_path = new File(sd.getAbsolutePath() + "/BankSakhiReport");

            // Creates the folder and any missing parents on the first export.
            if(!f_path.isDirectory())
            {

                    f_path.mkdirs();

            }

            try
            {
//Write File



                File file = new File(f_path, xlsFile);
                WorkbookSettings wbSettings = new WorkbookSettings();
                wbSettings.setLocale(new Locale(Locale.GERMAN.getLanguage(),
                        Locale.GERMAN.getCountry()));
                WritableWorkbook workbook;
                workbook = Workbook.createWorkbook(file, wbSettings);
//Excel sheet name. 0 represents first sheet
                WritableSheet sheet1 = workbook.createSheet("sheet A", 0);
                // column and row
                sheet1.addCell(new Label(0, 0, "Sl.No."));
                sheet1.addCell(new Label(1, 0, "District"));
                sheet1.addCell(new Label(2, 0, "Block"));
                sheet1.addCell(new Label(3, 0, "Panchayat"));
                sheet1.addCell(new Label(4, 0, "BankSakhi Name"));
                sheet1.addCell(new Label(5, 0, "Banksakhi ID"));
                // Each metric gets a header in row 0 merged across three columns, with Male,
                // Female and CBO below it in row 1. These triples must line up with the case
                // columns of the download query.
                sheet1.addCell(new Label(6, 0, "acc_opened"));
                sheet1.mergeCells(6,0,8,0);
                sheet1.addCell(new Label(6,1,"Male"));
                sheet1.addCell(new Label(7,1,"Female"));
                sheet1.addCell(new Label(8,1,"CBO"));
                sheet1.addCell(new Label(9, 0, "deposit_success_cnt"));
                sheet1.mergeCells(9,0,11,0);
                sheet1.addCell(new Label(9,1,"Male"));
                sheet1.addCell(new Label(10,1,"Female"));
                sheet1.addCell(new Label(11,1,"CBO"));
                sheet1.addCell(new Label(12, 0, "deposite_success_amt"));
                sheet1.mergeCells(12,0,14,0);
                sheet1.addCell(new Label(12,1,"Male"));
                sheet1.addCell(new Label(13,1,"Female"));
                sheet1.addCell(new Label(14,1,"CBO"));
                sheet1.addCell(new Label(15, 0, "withdrawal_success_cnt"));
                sheet1.mergeCells(15,0,17,0);
                sheet1.addCell(new Label(15,1,"Male"));
                sheet1.addCell(new Label(16,1,"Female"));
                sheet1.addCell(new Label(17,1,"CBO"));
                sheet1.addCell(new Label(18, 0, "withdrawal_success_amt"));
                sheet1.mergeCells(18,0,20,0);
                sheet1.addCell(new Label(18,1,"Male"));
                sheet1.addCell(new Label(19,1,"Female"));
                sheet1.addCell(new Label(20,1,"CBO"));
                sheet1.addCell(new Label(21, 0, "imps_success_cnt"));
                sheet1.mergeCells(21,0,23,0);
                sheet1.addCell(new Label(21,1,"Male"));
                sheet1.addCell(new Label(22,1,"Female"));
                sheet1.addCell(new Label(23,1,"CBO"));
                sheet1.addCell(new Label(24, 0, "imps_success_amt"));
                sheet1.mergeCells(24,0,26,0);
                sheet1.addCell(new Label(24,1,"Male"));
                sheet1.addCell(new Label(25,1,"Female"));
                sheet1.addCell(new Label(26,1,"CBO"));
                sheet1.addCell(new Label(27, 0, "fund_transfer_success_cnt"));
                sheet1.mergeCells(27,0,29,0);
                sheet1.addCell(new Label(27,1,"Male"));
                sheet1.addCell(new Label(28,1,"Female"));
                sheet1.addCell(new Label(29,1,"CBO"));
                sheet1.addCell(new Label(30, 0, "fund_transfer_success_amt"));
                sheet1.mergeCells(30,0,32,0);
                sheet1.addCell(new Label(30,1,"Male"));
                sheet1.addCell(new Label(31,1,"Female"));
                sheet1.addCell(new Label(32,1,"CBO"));
                sheet1.addCell(new Label(33, 0, "rd_success_cnt"));
                sheet1.mergeCells(33,0,35,0);
                sheet1.addCell(new Label(33,1,"Male"));
                sheet1.addCell(new Label(34,1,"Female"));
                sheet1.addCell(new Label(35,1,"CBO"));
                sheet1.addCell(new Label(36, 0, "rd_success_amt"));
                sheet1.mergeCells(36,0,38,0);
                sheet1.addCell(new Label(36,1,"Male"));
                sheet1.addCell(new Label(37,1,"Female"));
                sheet1.addCell(new Label(38,1,"CBO"));
                sheet1.addCell(new Label(39, 0, "fd_success_cnt"));
                sheet1.mergeCells(39,0,41,0);
                sheet1.addCell(new Label(39,1,"Male"));
                sheet1.addCell(new Label(40,1,"Female"));
                sheet1.addCell(new Label(41,1,"CBO"));
                sheet1.addCell(new Label(42, 0, "fd_success_amt"));
                sheet1.mergeCells(42,0,44,0);
                sheet1.addCell(new Label(42,1,"Male"));
                sheet1.addCell(new Label(43,1,"Female"));
                sheet1.addCell(new Label(44,1,"CBO"));
                sheet1.addCell(new Label(45, 0, "pmjjby_number"));
                sheet1.mergeCells(45,0,47,0);
                sheet1.addCell(new Label(45,1,"Male"));
                sheet1.addCell(new Label(46,1,"Female"));
                sheet1.addCell(new Label(47,1,"CBO"));
                sheet1.addCell(new Label(48, 0, "pmsby_number"));
                sheet1.mergeCells(48,0,50,0);
                sheet1.addCell(new Label(48,1,"Male"));
                sheet1.addCell(new Label(49,1,"Female"));
                sheet1.addCell(new Label(50,1,"CBO"));
                sheet1.addCell(new Label(51, 0, "apy_number"));
                sheet1.mergeCells(51,0,53,0);
                sheet1.addCell(new Label(51,1,"Male"));
                sheet1.addCell(new Label(52,1,"Female"));
                sheet1.addCell(new Label(53,1,"CBO"));
                // Column 54 closes the layout: 1 serial column, 5 identity columns, 16 metric
                // groups of 3 in columns 6 to 53, then the date.
                sheet1.addCell(new Label(54, 0, "entry_date"));


                String data[]=records.split(":::");
                // Data starts at row 2, below both header rows. The same first-row test as
                // show_report leaves a header-only sheet when nothing matched.
                if(data.length>=1&&data[0].split("__").length>1) {
                    for (int i = 0; i < data.length; i++) {
                        String row_data[]=data[i].split("__");
                        // Column 0 gets a 1-based serial number, and query fields go to column j +
                        // 1, so field 0 (district) lands under "District". Example: the record at
                        // index 4 is written to row 6 with serial 5.
                        sheet1.addCell(new Label(0, i+2, ""+(i+1)));
                        for(int j=0;j<row_data.length;j++)
                        {

                            sheet1.addCell(new Label(j+1, i+2, row_data[j]));
                        }
                    }
                }

                // The cells added above reach the file through write(), and close() then releases
                // the workbook. Both must run for a complete file.
                workbook.write();
                workbook.close();

                Utility.msgdlg(report_state_level.this,"BankSakhi","Downloaded Excel file in BankSakhiReport Folder. ").show();

            }
            catch (Exception e)
            {
                // Any jxl or file error is shown as a short toast with the exception text, and the
                // success dialog is skipped.
                Toast.makeText(report_state_level.this,""+e,Toast.LENGTH_SHORT).show();
            }


        }
    }



    /**
     * Renders each "__"-joined row from show_report into the six text views of the row template. A
     * ViewHolder stored in the row's tag is reused when a row view is recycled.
     */
    class LstViewAdapter extends ArrayAdapter<String>
    {

        /**
         * Layout id inflated for each new row; item_list is the array of serial-prefixed rows that
         * getView splits by position.
         */
        int groupid;
        String[] item_list;
        android.content.Context context;

        public LstViewAdapter(Context context, int vg, int id, String[]
                stringArray) {
            super(context, vg, id, stringArray);
            this.context = context;
            groupid = vg;
            item_list = stringArray;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // This new holder is filled only for freshly inflated rows; for recycled rows the tag
            // read below replaces it.
            ViewHolder viewHolder = new ViewHolder();
            View rowView = convertView;
            if (rowView == null) {


                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(groupid, parent, false);
                viewHolder.txt_sl=rowView.findViewById(R.id.txt_template_report_state_level_sl_no);
                viewHolder.txt_dist_nm=rowView.findViewById(R.id.txt_template_report_state_level_dist_nm);
                viewHolder.txt_block_nm=rowView.findViewById(R.id.txt_template_report_state_level_block_nm);
                viewHolder.txt_panch_nm=rowView.findViewById(R.id.txt_template_report_state_level_panch_nm);
                viewHolder.txt_banksakhi_nm=rowView.findViewById(R.id.txt_template_report_state_level_banksakhi_nm);
                viewHolder.txt_entry_date=rowView.findViewById(R.id.txt_template_report_state_level_entry_date);

                rowView.setTag(viewHolder);

            }
            // Rows need at least six fields: serial number, district, block, panchayat, user name
            // and entry date. The indexing below reads items[0] to items[5].
            String items[] = item_list[position].split("__");

            viewHolder = (ViewHolder) rowView.getTag();



            viewHolder.txt_sl.setText(items[0]);
            viewHolder.txt_dist_nm.setText(items[1]);
            viewHolder.txt_block_nm.setText(items[2]);
            viewHolder.txt_panch_nm.setText(items[3]);
            viewHolder.txt_banksakhi_nm.setText(items[4]);
            viewHolder.txt_entry_date.setText(items[5]);



            return rowView;
        }

            /**
             * Holds the text views found for one row, so a recycled view can be refilled without
             * calling findViewById again.
             */
            class ViewHolder {
                public TextView txt_sl;
                public TextView txt_dist_nm;
                public TextView txt_block_nm;
                public TextView txt_panch_nm;
                public TextView txt_banksakhi_nm;
                public TextView txt_entry_date;

            }



    }

}
