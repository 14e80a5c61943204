/*
 * Lists inactive users from user_table through the web service, lets the officer tick rows, and on
 * save runs one update per ticked row that sets active to 1. onCreate starts the listing task, and
 * its result becomes a LstViewAdapter. The adapter's checked array, indexed by list position, is
 * the state that activate_users later reads to pick ids. The service answers as one string, with
 * rows split on ':::' and columns on '__'.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class user_permission extends AppCompatActivity {
    ListView lstview;
    Button btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_permission);
        getSupportActionBar().setTitle("Activate Users");
        lstview=(ListView)findViewById(R.id.lst_user_permission_lv1);
        btn_save=(Button)findViewById(R.id.btn_user_permission_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activate_users();
            }
        });
        // Only users with active 0 are listed, sorted by name, and the three columns become the
        // id, name and level parts of each item.
        String qry="select banksakhi_id,user_name,ulevel from user_table where active=0 order by user_name";
        myclass_show_all_users m1=new myclass_show_all_users();
        m1.execute(qry);
    }
    void activate_users()
    {
        // The adapter is null until the listing task has shown data, so saving before then starts
        // no update and only shows the toast.
        LstViewAdapter adapter = (LstViewAdapter) lstview.getAdapter();
        for(int i=0;adapter!=null && i<adapter.getCount();i++) {
            // each item is "id__name__level"; the adapter keeps each item's tick, as rows are reused
            if (adapter.checked[i]) {
                myclass_activate_users m1 = new myclass_activate_users();
                // The id is the text before the first '__', e.g. 'X1__Ann__block' gives 'X1'.
                m1.execute(adapter.getItem(i).split("__")[0]);
            }
        }
        Toast.makeText(this, "Successfully Activated Users. ", Toast.LENGTH_LONG).show();
    }
    class LstViewAdapter extends ArrayAdapter<String> {
        /**
         * One tick per item, sized from the item array, so a tick survives row reuse while
         * scrolling.
         */
        boolean[] checked;

        public LstViewAdapter(Context context, String[] item_list) {
            super(context, R.layout.template_delete_users, R.id.txt_template_delete_users_id, item_list);
            checked = new boolean[item_list.length];
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.template_delete_users, parent, false);
            }
            // each item is "id__name__level"
            String[] items = getItem(position).split("__");
            ((TextView) convertView.findViewById(R.id.txt_template_delete_users_id)).setText(items[0]);
            ((TextView) convertView.findViewById(R.id.txt_template_delete_users_nm)).setText(items[1]);
            ((TextView) convertView.findViewById(R.id.txt_template_delete_users_ulevel)).setText(items[2]);
            CheckBox chk = (CheckBox) convertView.findViewById(R.id.chk_template_delete_users_checked);
            // A reused row still carries a listener bound to its previous position, and setChecked
            // would otherwise write this row's state into that position, so the listener is
            // detached first.
            chk.setOnCheckedChangeListener(null);
            chk.setChecked(checked[position]);
            chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checked[position] = isChecked;
                }
            });
            return convertView;
        }
    }

    class myclass_show_all_users extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        @Override
        protected String doInBackground(String... params) {
            return Connectivity.get_records_sql(params[0]);
        }
        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(user_permission.this, "ProgressDialog", "Wait for a few Seconds");
        }
        @Override
        protected void onPostExecute(String s) {
            // The old adapter is dropped first, so a no-data answer leaves an empty list rather
            // than stale rows.
            lstview.setAdapter(null);
            // An empty answer splits into a single empty column, so a first row with fewer than
            // two '__' parts counts as no data. For example, '' gives length 1 and the message,
            // while 'X1__Ann__block' gives 3 and the list.
            if(s.split(":::")[0].split("__").length>1)
            {
                lstview.setAdapter(new LstViewAdapter(user_permission.this, s.split(":::")));
            }
            else
            {
                Utility.msgdlg(user_permission.this,"Jeevika","कोई डाटा नहीं मिला ।").show();
            }
            pd.dismiss();
        }
    }
    class myclass_activate_users extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // The id travels as a query parameter, not spliced into the SQL text.
            return Connectivity.save_record_sql("update user_table set active=1 where banksakhi_id=?", params[0]);
        }
    }
}
