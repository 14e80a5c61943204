/*
 * Shows, for one panchayat, how many saved entries each member type has, optionally narrowed to a
 * year and then a month. The panchayat code comes from the launching intent, and the names in the
 * labels come from static user_info fields. Choosing the All year empties the month spinner and
 * counts every entry. Choosing a year fills the month spinner and attaches a listener that filters
 * by that year and the chosen month. Each query runs in myclass_show_all_data, whose reply is
 * split into rows on ":::" and into fields on "__", then shown through LstViewAdapter.
 */
package com.example.banksakhiapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class entry_report_panchayat_level extends AppCompatActivity {
    TextView lbl_dist,lbl_block,lbl_panch;
    Spinner cmb_year,cmb_month;
    ListView lstview;
    String panch_code;
    ArrayList<String> al_year=new ArrayList<String>();
    ArrayList<String> al_month=new ArrayList<String>();
    /**
     * A month's index equals its month number, so position 3 ("March") becomes
     * month(entry_date)='3'; index 0 means no month filter.
     */
    String[] month={"--ALL--","Jan","Feb","March","April","May","June","July","August","Sept","Oct","Nov","Dec"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_report_panchayat_level);
        getSupportActionBar().setTitle("Show Reports At Panchayat Level");
        lbl_dist = (TextView)findViewById(R.id.lbl_entry_report_panchayat_level_dist);
        lbl_block = (TextView)findViewById(R.id.lbl_entry_report_panchayat_level_block);
        lbl_panch = (TextView)findViewById(R.id.lbl_entry_report_panchayat_level_panchayat);
        cmb_year = (Spinner)findViewById(R.id.cmb_entry_report_panchayat_level_year);
        cmb_month = (Spinner)findViewById(R.id.cmb_entry_report_panchayat_level_month);
        lbl_dist.setText(user_info.dist_nm);
        lbl_block.setText(user_info.block_nm);
        lbl_panch.setText(user_info.panch_nm);
        lstview = (ListView)findViewById(R.id.lst_entry_report_panchayat_level_listview);
        // The activity must be started with a "panch_code" extra, because this line reads the
        // extras without checking them for null.
        panch_code=getIntent().getExtras().getString("panch_code");
        int i;
        al_year.add("---All---");
        // Adds one entry for each year from 2019 up to and including the year
        // Utility.get_current_year() returns, after the All item at position 0.
        for(i=2019;i<=Utility.get_current_year();i++)
        {
            al_year.add(""+i);
        }
        ArrayAdapter<String> da1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,al_year);
        da1.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        cmb_year.setAdapter(da1);
        cmb_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int j, long l) {
                // The value is final so that the month listener below can capture it. Each year
                // change installs a new listener, and that listener always filters by the year
                // that was chosen when it was attached.
                final int year_pos=cmb_year.getSelectedItemPosition();
                if(year_pos==0)
                {
                    al_month.clear();
                    ArrayAdapter<String> da2 = new ArrayAdapter<String>(entry_report_panchayat_level.this,android.R.layout.simple_spinner_item,al_month);
                    da2.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    cmb_month.setAdapter(da2);
                    // The All-years query groups by member_type only, so each reply row holds a
                    // type and its count.
                    String qry="select member_type,count(*)'Total Entry' from banksakhi_data where  panch_code='"+sql_text(panch_code)+"'  group by member_type";
                    myclass_show_all_data m1= new myclass_show_all_data();
                    m1.execute(qry);
                }
                else
                {
                    al_month.clear();
                    int i;
                    for(i=0;i<=12;i++)
                    {al_month.add(month[i]);}
                    ArrayAdapter<String> da2 = new ArrayAdapter<String>(entry_report_panchayat_level.this,android.R.layout.simple_spinner_item,al_month);
                    da2.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    cmb_month.setAdapter(da2);
                    cmb_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            int month_pos=cmb_month.getSelectedItemPosition();
                            // al_year holds the year text at the same position as the spinner, so
                            // position 1 gives "2019".
                            String year=al_year.get(year_pos);
                            String qry;
                            if(month_pos==0)
                            {
                                qry="select member_type,count(*)'Total Entry' from banksakhi_data where  panch_code='"+sql_text(panch_code)+"' and year(entry_date)='"+year+"' group by member_type";
                            }
                            else
                            {
                                String month=""+month_pos;
                                qry="select member_type,count(*)'Total Entry' from banksakhi_data where  panch_code='"+sql_text(panch_code)+"' and year(entry_date)='"+year+"' and month(entry_date)='"+month+"' group by member_type";
                            }
                            myclass_show_all_data m1= new myclass_show_all_data();
                            m1.execute(qry);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    // doubles single quotes so values stay inside their SQL string literals
    private static String sql_text(String v)
    {
        // Unlike a plain replace, a null input returns null instead of throwing, so an absent
        // value stays absent.
        return v == null ? null : v.replace("'","''");
    }

    public void disp_all(String res) {
        String arr[]=res.split(":::");
        if (arr.length>=1) {
            // Each ":::" piece becomes one list row, and the adapter splits it further into its
            // fields.
            LstViewAdapter adapter = new LstViewAdapter(this,R.layout.template_entry_report_panchayat,R.id.txt_template_entry_report_panchayat_mem_type,arr);
            lstview.setAdapter(adapter);
        } else {
            lstview.setAdapter(null);
        }
    }
    class LstViewAdapter extends ArrayAdapter<String> {
        Context context;
        int groupid;
        String[] item_list;
        public LstViewAdapter(Context context, int vg, int id, String[] item_list) {
            super(context, vg, id, item_list);
            this.context = context;
            this.groupid = vg;
            this.item_list = item_list;
        }
        /**
         * A recycled row keeps its holder in the view tag, so the holder is always read back from
         * the tag before use. Every row must contain "__"; a row without it has no items[1] and
         * throws when it is shown.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder viewHolder = new ViewHolder();
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(groupid, parent, false);
                viewHolder.txt_memtype = (TextView) rowView.findViewById(R.id.txt_template_entry_report_panchayat_mem_type);
                viewHolder.txt_tot = (TextView) rowView.findViewById(R.id.txt_template_entry_report_panchayat_tot_entry);
                rowView.setTag(viewHolder);
            }
            // each row is "member_type__total"
            String[] items = item_list[position].split("__");
            viewHolder = (ViewHolder) rowView.getTag();
            viewHolder.txt_memtype.setText(items[0]);
            viewHolder.txt_tot.setText(items[1]);
            return rowView;
        }
        class ViewHolder {
            public TextView txt_memtype,txt_tot;
        }
    }
    class myclass_show_all_data extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        @Override
        protected String doInBackground(String... params) {
            String res= Connectivity.get_records_sql(params[0]);
            return res;
        }
        @Override
        protected void onPreExecute() {
            pd=ProgressDialog.show(entry_report_panchayat_level.this,"ProgressDialog","Wait for a few Seconds");
        }
        @Override
        protected void onPostExecute(String s) {
            // The old list is cleared first, so a stale result never stays on screen beside the
            // no-data message.
            lstview.setAdapter(null);
            String arr1[]=s.split(":::");
            // Data is shown only when the first row has at least two "__" fields; for example,
            // "Male__4:::Female__2" gives two rows, Male 4 and Female 2.
            if(arr1.length>=1 && arr1[0].split("__").length>1)
            {
                disp_all(s);
            }
            else{
                Utility.msgdlg(entry_report_panchayat_level.this,"Jeevika","कोई डाटा नहीं मिला ।").show();
            }
            // The progress dialog closes on both paths, after the list or the message has been set
            // up.
            pd.dismiss();
        }
    }
}
