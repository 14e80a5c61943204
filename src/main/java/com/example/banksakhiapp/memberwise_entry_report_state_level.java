/*
 * Shows per-user entry totals from banksakhi_data and can export the same figures to an .xls file.
 * onCreate picks the query from the shared user_info level. myclass_show_all_data fetches rows
 * joined by ":::" with "__" between columns, and disp_all numbers them for LstViewAdapter; tapping
 * a cell opens member_entry_report for that user's entry_by id. The download button checks the
 * storage write permission, then myclass_download_in_excel reruns the same qry and passes the raw
 * result to ExcelExporter. ExcelExporter writes a header and one sheet row per record under
 * BankSakhiReport on external storage, and the qry field is what ties the list and the export
 * together.
 */
package com.example.banksakhiapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

public class memberwise_entry_report_state_level extends AppCompatActivity {
    ListView lstview;
    Button btn_download_excel;
    /**
     * Set once in onCreate and read again by the download button, so the export covers the same
     * filter as the list.
     */
    String qry;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberwise_entry_report_state_level);
        getSupportActionBar().setTitle("Memberwise Entry Reports");
        lstview=(ListView)findViewById(R.id.lst_memberwise_entry_report_state_level_listview);
        btn_download_excel=(Button)findViewById(R.id.btn_memberwise_entry_report_state_level_download_excel);


       // Groups by user, district and block, giving eight columns: entry_by, district, block, user
       // name, Total counting all entries, and CBO, MALE and FEMALE counting each member_type
       // value. This unfiltered query stays in force unless the level matches one of the branches
       // below.
       qry ="select entry_by,DISTRICT_NAME,BLOCK_NAME,user_name,"
                +" count(*) 'Total',"
                +"sum(case when member_type='CBO' then 1 else 0 end)'CBO' ,"
                +"sum(case when member_type='Male' then 1 else 0 end)'MALE' ,"
                +"sum(case when member_type='Female' then 1 else 0 end)'FEMALE'"
                +" from banksakhi_data  t1 join m_district t2 on t1.dist_code=t2.DISTRICT_ID join m_block t4 on t4.BLOCK_ID=t1.block_code"
                +" join user_table t3 on t1.entry_by=t3.banksakhi_id"
                +" group by DISTRICT_NAME,user_name, entry_by,BLOCK_NAME order by DISTRICT_NAME,BLOCK_NAME,user_name";

       // A "district" level, compared ignoring case, limits rows to the user's dist_code and
       // "block" limits them to block_code; every other level keeps the unfiltered query.
       if(user_info.ulevel.equalsIgnoreCase("district"))
       {
           qry ="select entry_by,DISTRICT_NAME,BLOCK_NAME,user_name,"
                   +" count(*) 'Total',"
                   +"sum(case when member_type='CBO' then 1 else 0 end)'CBO' ,"
                   +"sum(case when member_type='Male' then 1 else 0 end)'MALE' ,"
                   +"sum(case when member_type='Female' then 1 else 0 end)'FEMALE'"
                   +" from banksakhi_data  t1 join m_district t2 on t1.dist_code=t2.DISTRICT_ID join m_block t4 on t4.BLOCK_ID=t1.block_code"
                   +" join user_table t3 on t1.entry_by=t3.banksakhi_id"
                   +" where t1.dist_code='"+user_info.dist_code+"'"
                   +" group by DISTRICT_NAME,user_name, entry_by,BLOCK_NAME order by DISTRICT_NAME,BLOCK_NAME,user_name";
       }
       else if(user_info.ulevel.equalsIgnoreCase("block"))
       {
           qry ="select entry_by,DISTRICT_NAME,BLOCK_NAME,user_name,"
                   +" count(*) 'Total',"
                   +"sum(case when member_type='CBO' then 1 else 0 end)'CBO' ,"
                   +"sum(case when member_type='Male' then 1 else 0 end)'MALE' ,"
                   +"sum(case when member_type='Female' then 1 else 0 end)'FEMALE'"
                   +" from banksakhi_data  t1 join m_district t2 on t1.dist_code=t2.DISTRICT_ID join m_block t4 on t4.BLOCK_ID=t1.block_code"
                   +" join user_table t3 on t1.entry_by=t3.banksakhi_id"
                   +" where t1.block_code='"+user_info.block_code+"'"
                   +" group by DISTRICT_NAME,user_name, entry_by,BLOCK_NAME order by DISTRICT_NAME,BLOCK_NAME,user_name";
       }

        myclass_show_all_data m1=new myclass_show_all_data();
        m1.execute(qry);

        btn_download_excel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the write permission, the tap only asks for it with request code 1; the
                // export runs from here only when the permission is already granted.
                if (ContextCompat.checkSelfPermission(memberwise_entry_report_state_level.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(memberwise_entry_report_state_level.this,
                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                else {
                    // A fresh task for each tap, since an AsyncTask runs only once; it refetches
                    // qry rather than reusing the data already in the list.
                    myclass_download_in_excel m1=new myclass_download_in_excel();
                    m1.execute(qry);
                }
            }
        });

    }
    // a download tapped before the storage permission runs once it is granted
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            btn_download_excel.performClick();
    }
    /**
     * Adds a 1-based serial in front of each row, so "U7__D__B__N__5__1__2__2" becomes
     * "1__U7__D__B__N__5__1__2__2". items[1] is then entry_by, and items[5] to items[8] are Total,
     * CBO, MALE and FEMALE.
     */
    public void disp_all(String res)
    {
        String[] arr=res.split(":::");
        if(arr.length>=1 && arr[0].split("__").length>=1)
        {
            for(int i=0;i<arr.length;i++){
                arr[i]=(i+1)+"__"+arr[i];
            }
            LstViewAdapter adapter=new LstViewAdapter(this,R.layout.template_memberwise_entry_report_state_level,R.id.txt_template_memberwise_entry_report_state_level_banksakhi_nm,arr);
            lstview.setAdapter(adapter);
        }
        else
        {
            lstview.setAdapter(null);
        }
    }

    class LstViewAdapter extends ArrayAdapter<String> implements View.OnClickListener{
        Context context;
        String[] item_list;
        int groupid;

        public LstViewAdapter(Context context, int vg, int id, String[] item_list) {
            super(context,vg,id,item_list);
            this.context=context;
            groupid=vg;
            this.item_list=item_list;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView=convertView;

            ViewHolder viewHolder= new ViewHolder();
            if(rowView==null){
                LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView=inflater.inflate(groupid, parent,false);

                viewHolder.txt_sl=(TextView)rowView.findViewById(R.id.txt_template_memberwise_entry_report_state_level_sl);
                viewHolder.txt_dist=(TextView)rowView.findViewById(R.id.txt_template_memberwise_entry_report_state_level_dist);
                viewHolder.txt_block=(TextView)rowView.findViewById(R.id.txt_template_memberwise_entry_report_state_level_block);
                viewHolder.txt_banksakhi_nm=(TextView)rowView.findViewById(R.id.txt_template_memberwise_entry_report_state_level_banksakhi_nm);
                viewHolder.txt_tot=(TextView)rowView.findViewById(R.id.txt_template_memberwise_entry_report_state_level_total);
                viewHolder.txt_cbo=(TextView)rowView.findViewById(R.id.txt_template_memberwise_entry_report_state_level_cbo);
                viewHolder.txt_male=(TextView)rowView.findViewById(R.id.txt_template_memberwise_entry_report_state_level_male);
                viewHolder.txt_female=(TextView)rowView.findViewById(R.id.txt_template_memberwise_entry_report_state_level_female);

                rowView.setTag(viewHolder);
            }

            String[] items=item_list[position].split("__");
            viewHolder=(ViewHolder)rowView.getTag();


            viewHolder.txt_sl.setText(items[0]);
            viewHolder.txt_dist.setText(items[2]);
            viewHolder.txt_block.setText(items[3]);
            viewHolder.txt_banksakhi_nm.setText(items[4]);
            viewHolder.txt_tot.setText(items[5]);
            viewHolder.txt_cbo.setText(items[6]);
            viewHolder.txt_male.setText(items[7]);
            viewHolder.txt_female.setText(items[8]);


            // Every cell except the serial opens the drill-down; each carries the row position as
            // a tag, reset on every bind because recycled views change rows.
            viewHolder.txt_dist.setOnClickListener(this);
            viewHolder.txt_block.setOnClickListener(this);
            viewHolder.txt_banksakhi_nm.setOnClickListener(this);
            viewHolder.txt_tot.setOnClickListener(this);
            viewHolder.txt_cbo.setOnClickListener(this);
            viewHolder.txt_male.setOnClickListener(this);
            viewHolder.txt_female.setOnClickListener(this);


            viewHolder.txt_dist.setTag(position);
            viewHolder.txt_block.setTag(position);
            viewHolder.txt_banksakhi_nm.setTag(position);
            viewHolder.txt_tot.setTag(position);
            viewHolder.txt_cbo.setTag(position);
            viewHolder.txt_male.setTag(position);
            viewHolder.txt_female.setTag(position);


            return rowView;
        }

        @Override
        public void onClick(View v) {

            int position=(int)v.getTag();
            // Index 1 is entry_by, which member_entry_report receives as banksakhi_id and uses to
            // list that user's entries.
            String banksakhi_id=item_list[position].split("__")[1];
            Intent p1=new Intent(memberwise_entry_report_state_level.this,member_entry_report.class);
            p1.putExtra("banksakhi_id",banksakhi_id);
            startActivity(p1);
        }

        class ViewHolder{
            public TextView txt_sl;
            public TextView txt_dist;
            public TextView txt_block;
            public TextView txt_banksakhi_nm;
            public TextView txt_tot;
            public TextView txt_cbo;
            public TextView txt_male;
            public TextView txt_female;
        }
    }
    class myclass_show_all_data extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected String doInBackground(String... params) {

            String res = Connectivity.get_records_sql(params[0]);
            return res;
        }
        @Override
        protected void onPreExecute() {
            pd= ProgressDialog.show(memberwise_entry_report_state_level.this, "ProgressDialog","Wait for a few Seconds");
        }

        @Override
        protected void onPostExecute(String s) {

            // Clearing the adapter first means a load that finds nothing leaves an empty list
            // rather than the previous rows.
            lstview.setAdapter(null);

            String[] arr1 = s.split(":::");
            // An empty or single-column first row counts as no data and shows a message dialog;
            // otherwise disp_all fills the list.
            if(arr1.length>=1 && arr1[0].split("__").length>1)
            {
                disp_all(s);
            }
            else
            {
                Utility.msgdlg(memberwise_entry_report_state_level.this,"Jeevika","कोई डाटा नहीं मिला ।").show();
            }
            pd.dismiss();
        }
    }
    /**
     * Refetches qry in the background, then writes the result through ExcelExporter on the UI
     * thread; the progress dialog is dismissed only after the export and its message dialog or
     * toast.
     */
    class myclass_download_in_excel extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected String doInBackground(String... params) {

            String res = Connectivity.get_records_sql(params[0]);
            return res;
        }
        @Override
        protected void onPreExecute() {
            pd= ProgressDialog.show(memberwise_entry_report_state_level.this, "ProgressDialog","Wait for a few Seconds");
        }
        @Override
        protected void onPostExecute(String s) {
            ExcelExporter ex=new ExcelExporter();
            // The file name ends with the year, month and day parts from Utility joined by
            // hyphens, so exports made on the same day use the same file name.
            String dt=Utility.get_current_year()+"-"+Utility.get_current_month()+"-"+Utility.get_current_days();
            ex.export("state_level_report "+dt+".xls",s);

            pd.dismiss();
        }
    }

    public class ExcelExporter {

        /**
         * Writes one sheet: a fixed header in row 0, then each record in its own row, with the
         * serial in column 0 and seven fields after it. Any exception from creating or writing the
         * file is caught and shown as a toast with its text, and the success dialog appears only
         * after write and close both complete.
         */
        public void export(String xls_file_name,String records){
            File sd = Environment.getExternalStorageDirectory();
            File directory = new File(sd.getAbsolutePath() + "/BankSakhiReport");
            // Creates the BankSakhiReport folder under external storage when it is absent, along
            // with any missing parent folders.
            if (!directory.isDirectory()) {
                directory.mkdirs();
            }

            try {

                //file path
                File file = new File(directory, xls_file_name);
                WorkbookSettings wbSettings = new WorkbookSettings();
                wbSettings.setLocale(new Locale(Locale.GERMAN.getLanguage(), Locale.GERMAN.getCountry()));
                WritableWorkbook workbook;
                workbook = Workbook.createWorkbook(file, wbSettings);
                //Excel sheet name. 0 represents first sheet
                WritableSheet sheetA = workbook.createSheet("sheet A", 0);

                // A jxl Label takes column, row and text, so this header spans columns 0 to 7 of
                // row 0.
                sheetA.addCell(new Label(0, 0, "SL."));
                sheetA.addCell(new Label(1, 0, "District"));
                sheetA.addCell(new Label(2, 0, "Block"));
                sheetA.addCell(new Label(3, 0, "Banksakhi Name"));
                sheetA.addCell(new Label(4, 0, "Total Entry"));
                sheetA.addCell(new Label(5, 0, "CBO"));
                sheetA.addCell(new Label(6, 0, "Male"));
                sheetA.addCell(new Label(7, 0, "Female"));

                String[] rows=records.split(":::");
                // Records are the raw query output with no serial, so cols[0] (entry_by) is
                // skipped and cols[1] to cols[7] go to columns 1 to 7. At i=0,
                // "U7__D__B__N__5__1__2__2" becomes sheet row 1 as
                // "1","D","B","N","5","1","2","2". A result whose first row has fewer than two
                // columns writes only the header.
                if(rows.length>=1 && rows[0].split("__").length>1){
                    for(int i=0;i<rows.length;i++)
                    {
                        String[] cols=rows[i].split("__");
                        // Every value is written as a text Label, so the counts land in the sheet
                        // as text, not numbers.
                        sheetA.addCell(new Label(0,i+1,""+(i+1)));
                        sheetA.addCell(new Label(1,i+1,""+cols[1]));
                        sheetA.addCell(new Label(2,i+1,""+cols[2]));
                        sheetA.addCell(new Label(3,i+1,""+cols[3]));
                        sheetA.addCell(new Label(4,i+1,""+cols[4]));
                        sheetA.addCell(new Label(5,i+1,""+cols[5]));
                        sheetA.addCell(new Label(6,i+1,""+cols[6]));
                        sheetA.addCell(new Label(7,i+1,""+cols[7]));

                    }
                }


                // The cells reach the file only through write, which has to come before close ends
                // the workbook.
                workbook.write();
                workbook.close();
                Utility.msgdlg(memberwise_entry_report_state_level.this,"BankSakhi","Downloaded Excel file in BankSakhiReport Folder. ").show();

            } catch (Exception e) {
                //Show exception if any.
                Toast.makeText(memberwise_entry_report_state_level.this, ""+e, Toast.LENGTH_SHORT).show();

            }
        }
    }


}
