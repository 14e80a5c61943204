/*
 * Lists users whose active flag is 0 so the operator can tick some and delete them. onCreate
 * starts a background load whose result reaches disp_all, which builds a LstViewAdapter over
 * "id__name__level" strings. The adapter keeps a tick per item in checked, and the save button's
 * delete_users reads it. delete_users starts one background delete per ticked id. Loading and
 * deleting both go through Connectivity calls made inside AsyncTask subclasses.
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

public class delete_users extends AppCompatActivity {
    ListView lstview;
    Button btn_save;
    /**
     * Reset at the start of each delete pass and incremented by the delete tasks whenever a delete
     * returns "1"; nothing shown here reads it.
     */
    int cnt=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_users);
        getSupportActionBar().setTitle("Delete Users");
        lstview=(ListView)findViewById(R.id.lst_delete_users_lv1);
        btn_save=(Button)findViewById(R.id.btn_delete_users_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete_users();
            }
        });
        // The three selected columns, in this order, become the id, name and level fields of each
        // "__"-joined item.
        String qry="select banksakhi_id,user_name,ulevel from user_table where active=0 order by user_Name";
        myclass_show_all_users m1=new myclass_show_all_users();
        m1.execute(qry);
    }
    void delete_users()
    {
        cnt=0;
        // This is null when the last load found no rows, and the loop condition then skips the
        // pass entirely.
        LstViewAdapter adapter = (LstViewAdapter) lstview.getAdapter();
        for(int i=0;adapter!=null && i<adapter.getCount();i++) {
            // each item is "id__name__level"; the adapter keeps each item's tick, as rows are reused
            String mob = adapter.getItem(i).split("__")[0];
            int active = adapter.checked[i] ? 1 : 0;
            if (active == 1) {
                // Doubling single quotes keeps an id containing a quote inside the SQL string
                // literal, for example O'K is sent as 'O''K'.
                String qry = "delete from user_table  where banksakhi_id='" + mob.replace("'", "''") + "'";
                // Each ticked row gets its own task, which shows its own progress dialog while it
                // runs.
                myclass_delete_users m1 = new myclass_delete_users();
                m1.execute(qry);
            }
        }
        // Shown as soon as the tasks are started, without waiting for them to finish and without
        // looking at cnt.
        Toast.makeText(this, "Successfully Deleted Users. ", Toast.LENGTH_LONG).show();
    }
    public void disp_all(String res)
    {
        // Rows are separated by ":::". If the first row has no "__" the result is treated as empty
        // and the list is cleared. An empty response splits to [""], which takes that path.
        String[] arr = res.split(":::");
        if (arr.length>=1 && arr[0].split("__").length>1) {
            LstViewAdapter adapter = new LstViewAdapter(this,R.layout.template_delete_users,
                    R.id.txt_template_delete_users_id,arr);
            lstview.setAdapter(adapter);
        }else
        {
                    lstview.setAdapter(null);

        }
    }
    class LstViewAdapter extends ArrayAdapter<String> {
        Context context;
        int groupid;
        String[] item_list;
        boolean[] checked;

        public LstViewAdapter(Context context, int vg, int id, String[] item_list_p) {
            super(context, vg, id, item_list_p);
            this.context = context;
            groupid = vg;
            item_list = item_list_p;
            // One tick per item, all false at first and indexed by position. It matches only this
            // item array, so a new load builds a fresh adapter and drops all ticks.
            checked = new boolean[item_list_p.length];
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // holds the resources to display, used to improve performance
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(groupid, parent, false);
                viewHolder.txt_id = (TextView) convertView.findViewById(R.id.txt_template_delete_users_id);
                viewHolder.txt_nm = (TextView) convertView.findViewById(R.id.txt_template_delete_users_nm);
                viewHolder.txt_ulevel = (TextView) convertView.findViewById(R.id.txt_template_delete_users_ulevel);
                viewHolder.chk_checked = (CheckBox) convertView.findViewById(R.id.chk_template_delete_users_checked);

                convertView.setTag(viewHolder);


            } else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // each item is "id__name__level"
            String[] items = item_list[position].split("__");
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.txt_id.setText(items[0]);
            viewHolder.txt_nm.setText(items[1]);
            viewHolder.txt_ulevel.setText(items[2]);
            // Without detaching first, setChecked would fire the listener left on a recycled row.
            // That listener is still bound to the old position, so it would copy this position's
            // state into checked for the old position.
            viewHolder.chk_checked.setOnCheckedChangeListener(null);
            viewHolder.chk_checked.setChecked(checked[position]);
            viewHolder.chk_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Stores the tick by position so it survives row recycling during scrolling
                    // and can be read later by delete_users.
                    checked[position] = isChecked;
                }
            });
            return convertView;
        }
        class ViewHolder {
            public CheckBox chk_checked;
            public TextView txt_id;
            public TextView txt_nm;
            public TextView txt_ulevel;
        }
    }

    class myclass_show_all_users extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        @Override
        protected String doInBackground(String... params) {

            // Runs off the UI thread, and the raw response is handed to onPostExecute.
            String res = Connectivity.get_records_sql(params[0]);

           return res;
        }
        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(delete_users.this, "ProgressDialog", "Wait for a few Seconds");
        }
        @Override
        protected void onPostExecute(String s) {
            // onPostExecute runs on the UI thread, so disp_all may set the adapter. The dialog
            // closes only after the list is filled.
            disp_all(s);
            pd.dismiss();
        }
    }
    class myclass_delete_users extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        @Override
        protected String doInBackground(String... params) {
            String res = Connectivity.save_record_sql(params[0]);
            // Only a response of exactly "1" counts as a deletion. The task's own return value is
            // not used.
            if(res.equals("1"))
            {
                cnt=cnt+1;
            }

            return null;
        }
        @Override
        protected void onPreExecute() {
           pd = ProgressDialog.show(delete_users.this, "ProgressDialog", "Delete Users, Wait for a few Seconds");
        }
        @Override
        protected void onPostExecute(String s) {
            pd.dismiss();
        }
    }
}
