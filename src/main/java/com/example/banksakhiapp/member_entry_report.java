/*
 * Lists every banksakhi_data entry made by one user, whose id arrives as the "banksakhi_id" intent
 * extra. onCreate builds a query filtered by that id and ordered by entry date and member type.
 * myclass_show_all_data fetches the result in the background as rows joined by ":::", with columns
 * joined by "__". disp_all then numbers the rows and hands them to LstViewAdapter, which shows
 * serial, member type and date per row and fills the district, block and user name header labels.
 * Tapping any row cell opens entry_details_report for that entry's sl_no.
 */
package com.example.banksakhiapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class member_entry_report extends AppCompatActivity {

    TextView lbl_dist;
    TextView lbl_block;
    TextView lbl_banksakhi_nm;
    ListView lstview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_entry_report);

        lbl_dist=(TextView)findViewById(R.id.lbl_member_entry_report_dist_nm);
        lbl_block=(TextView)findViewById(R.id.lbl_member_entry_report_block_nm);
        lbl_banksakhi_nm=(TextView)findViewById(R.id.lbl_member_entry_report_banksakhi_nm);
        getSupportActionBar().setTitle("Member Entry Report");

        lstview=(ListView)findViewById(R.id.lst_member_entry_report_listview);

        String banksakhi_id=getIntent().getStringExtra("banksakhi_id");
        // The selected columns, in order, are sl_no, district, block, user name, member type and
        // the entry date as text; the adapter reads them by these positions, shifted by one after
        // disp_all adds a serial in front.
        String qry="select t1.sl_no," +
                " DISTRICT_NAME,BLOCK_NAME,t3.user_name,t1.member_type,convert(varchar(20),t1.entry_date,107)'Entry_Date' from banksakhi_data t1 join m_district t2 on t1.dist_code=t2.DISTRICT_ID join m_block t4 on t4.BLOCK_ID=t1.block_code join user_table t3 on t1.entry_by=t3.banksakhi_id" +
                " where entry_by='"+banksakhi_id+"'" +
                " order by t1.entry_date,member_type";

        myclass_show_all_data m1=new myclass_show_all_data();
        m1.execute(qry);

    }
    /**
     * Prefixes each row with its 1-based serial, so "17__D__B__N__Male__X" becomes
     * "1__17__D__B__N__Male__X": items[1] then holds the sl_no and items[5] the member type.
     */
    public void disp_all(String res)
    {
        String[] arr=res.split(":::");
        if(arr.length>=1)
        {
            for(int i=0;i<arr.length;i++){
                arr[i]=(i+1)+"__"+arr[i];
            }
            LstViewAdapter adapter=new LstViewAdapter(this,R.layout.template_member_entry_report,R.id.txt_template_member_entry_report_cbo_type,arr);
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

                viewHolder.txt_sl=(TextView)rowView.findViewById(R.id.txt_template_member_entry_report_sl);
                viewHolder.txt_cbo_type=(TextView)rowView.findViewById(R.id.txt_template_member_entry_report_cbo_type);
                viewHolder.txt_entry_date=(TextView)rowView.findViewById(R.id.txt_template_member_entry_report_entry_date);


                rowView.setTag(viewHolder);
            }

            String[] items=item_list[position].split("__");
            viewHolder=(ViewHolder)rowView.getTag();

            // The header labels are rewritten from every row that is bound, so they show the
            // district, block and name of the row drawn last.
            lbl_dist.setText(items[2]);
            lbl_block.setText(items[3]);
            lbl_banksakhi_nm.setText(items[4].trim());

            viewHolder.txt_sl.setText(items[0]);
            viewHolder.txt_cbo_type.setText(items[5]);
            viewHolder.txt_entry_date.setText(items[6]);

            viewHolder.txt_sl.setOnClickListener(this);
            viewHolder.txt_cbo_type.setOnClickListener(this);
            viewHolder.txt_entry_date.setOnClickListener(this);

            // Each cell carries its row position as a tag so the shared onClick knows which entry
            // was tapped; it is reset on every bind because recycled views move between positions.
            viewHolder.txt_sl.setTag(position);
            viewHolder.txt_cbo_type.setTag(position);
            viewHolder.txt_entry_date.setTag(position);

            return rowView;
        }

        @Override
        public void onClick(View v) {

            int position=(int)v.getTag();
            // Index 1 is the sl_no from the query, not the serial added by disp_all.
            String entry_id=item_list[position].split("__")[1];
            Intent p1=new Intent(member_entry_report.this,entry_details_report.class);
            p1.putExtra("entry_id",entry_id);
            startActivity(p1);

        }

        class ViewHolder{
            public TextView txt_sl;
            public TextView txt_cbo_type;
            public TextView txt_entry_date;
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
            pd= ProgressDialog.show(member_entry_report.this, "ProgressDialog","Wait for a few Seconds");
        }

        @Override
        protected void onPostExecute(String s) {

            // Clearing the adapter first means a load that finds nothing leaves an empty list, not
            // stale rows.
            lstview.setAdapter(null);

            String[] arr1 = s.split(":::");
            // The first row must split into at least two "__" columns; an empty or single-field
            // result shows a message dialog instead of the list.
            if(arr1.length>=1 && arr1[0].split("__").length>1)
            {
                disp_all(s);
            }
            else
            {
                Utility.msgdlg(member_entry_report.this,"Jeevika","कोई डाटा नहीं मिला ।").show();
            }
            pd.dismiss();
        }
    }

}
