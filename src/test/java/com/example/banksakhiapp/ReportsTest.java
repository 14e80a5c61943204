/*
 * Tests the report screens against entries seeded in banksakhi_data. They cover the
 * panchayat-level counts, one bank sakhi's entry list and an entry's details, the memberwise
 * totals seen by state, district and block officers, and the state report's filters and
 * spreadsheet downloads. The static helpers seed places, users and entries, read a list's items in
 * sorted order, build one row view, and click a download button and open the single file whose
 * name has the given prefix. BaselineTest and EntryTest reuse entry, rows, row, download and text.
 */
package com.example.banksakhiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;

public class ReportsTest extends AppTestBase
{
    /**
     * Only the place, member type, accounts opened, author and time vary. Every count and amount
     * is fixed, at 1 to 6 with 100 to 600, then 7 to 9 for the three scheme numbers, and the
     * details test reads these back.
     */
    static final String ENTRY = "insert into banksakhi_data(dist_code,block_code,panch_code,member_type,acc_opened,"
            + "deposit_success_cnt,deposite_success_amt,withdrawal_success_cnt,withdrawal_success_amt,imps_success_cnt,"
            + "imps_success_amt,fund_transfer_success_cnt,fund_transfer_success_amt,rd_success_cnt,rd_success_amt,fd_success_cnt,"
            + "fd_success_amt,pmjjby_number,pmsby_number,apy_number,entry_by,entry_date_time,entry_date) "
            + "values(?,?,?,?,?,'1','100','2','200','3','300','4','400','5','500','6','600','7','8','9',?,?,?)";

    static void entry(String by, String panch, String type, String accOpened, Timestamp when) throws Exception
    {
        // Panchayat 30001 goes to block 2001 in district 101; any other panchayat is placed in
        // block 2002 in district 102.
        String block = panch.equals("30001") ? "2001" : "2002";
        // The same timestamp fills both entry_date_time and entry_date.
        sql(ENTRY, block.equals("2001") ? "101" : "102", block, panch, type, accOpened, by, when, when);
    }

    /** Two districts, a bank sakhi in each; Sita made two entries today and one in 2020, Puja one today. */
    static void entries() throws Exception
    {
        places();
        place("102", "Gaya", "2002", "Bodh Gaya", "30002", "Bakraur");
        user("BS000001", "p", "banksakhi", "Sita", 1, "101", "2001", "30001");
        user("BS000009", "p", "banksakhi", "Puja", 1, "102", "2002", "30002");
        // Entries stamped now fall in the current year and month, which the year and month filters
        // below rely on.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        entry("BS000001", "30001", "Male", "3", now);
        entry("BS000001", "30001", "CBO", "5", now);
        entry("BS000001", "30001", "Female", "11", Timestamp.valueOf("2020-03-10 10:00:00"));
        entry("BS000009", "30002", "Female", "2", now);
    }

    static List<String> rows(Activity screen, int list)
    {
        ListAdapter adapter = ((ListView) screen.findViewById(list)).getAdapter();
        List<String> rows = new ArrayList<>();
        // A missing adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            rows.add((String) adapter.getItem(i));
        // Sorting makes the comparison independent of the order in which the screen lists rows.
        Collections.sort(rows);
        return rows;
    }

    /** The row view the screen's adapter makes for a position. */
    static ViewGroup row(Activity screen, int list, int position)
    {
        ListView lv = screen.findViewById(list);
        // A null convertView makes the adapter inflate a fresh row, so clicks on its views run the
        // adapter's own listeners.
        return (ViewGroup) lv.getAdapter().getView(position, null, lv);
    }

    static Sheet download(Activity screen, int button, String prefix) throws Exception
    {
        click(screen, button);
        // The one-file assertion requires a single match. A repeat download on the same day must
        // rewrite the same name, as the two downloads in the state report test show.
        File dir = new File(Environment.getExternalStorageDirectory(), "BankSakhiReport");
        File[] files = dir.listFiles((d, name) -> name.startsWith(prefix));
        assertEquals(1, files.length);
        // Only the first sheet is read.
        return Workbook.getWorkbook(files[0]).getSheet(0);
    }

    @Test
    public void panchayatReportCountsByMemberTypeYearAndMonth() throws Exception
    {
        entries();
        user_info.dist_nm = "Patna";
        // The panchayat code arrives as an intent extra, while the district label comes from
        // user_info.
        entry_report_panchayat_level screen = launch(entry_report_panchayat_level.class,
                new Intent(app, entry_report_panchayat_level.class).putExtra("panch_code", "30001"));
        assertEquals("Patna", text(screen, R.id.lbl_entry_report_panchayat_level_dist));
        int list = R.id.lst_entry_report_panchayat_level_listview;
        // Each item is member type and count over all dates: the CBO and Male entries made now and
        // the older Female entry.
        assertEquals("[CBO__1, Female__1, Male__1]", rows(screen, list).toString());
        assertEquals("1", text(row(screen, list, 0).findViewById(R.id.txt_template_entry_report_panchayat_tot_entry)));

        Spinner year = screen.findViewById(R.id.cmb_entry_report_panchayat_level_year);
        // The year position is the year minus 2019 plus 1, and the month position equals Utility's
        // current month. Together they keep only the two entries made now.
        choose(year, Utility.get_current_year() - 2019 + 1);
        choose((Spinner) screen.findViewById(R.id.cmb_entry_report_panchayat_level_month), Utility.get_current_month());
        assertEquals("[CBO__1, Male__1]", rows(screen, list).toString());

        // The older entry's year with month position 4 matches no entry, so the list empties and
        // the no-data dialog appears.
        choose(year, 2020 - 2019 + 1);
        choose((Spinner) screen.findViewById(R.id.cmb_entry_report_panchayat_level_month), 4);
        assertEquals("कोई डाटा नहीं मिला ।", dialog());
        assertEquals("[]", rows(screen, list).toString());
    }

    @Test
    public void memberEntryReportOpensAnEntrysDetails() throws Exception
    {
        entries();
        member_entry_report screen = launch(member_entry_report.class,
                new Intent(app, member_entry_report.class).putExtra("banksakhi_id", "BS000001"));
        int list = R.id.lst_member_entry_report_listview;
        // All three of this bank sakhi's entries are listed. Adapter position 0 holds the older
        // Female entry.
        assertEquals(3, rows(screen, list).size());
        ViewGroup first = row(screen, list, 0);
        assertEquals("Sita", text(screen, R.id.lbl_member_entry_report_banksakhi_nm));
        assertEquals("Female", text(first.findViewById(R.id.txt_template_member_entry_report_cbo_type)));
        assertEquals("Mar 10, 2020", text(first.findViewById(R.id.txt_template_member_entry_report_entry_date)));

        // Tapping the type text starts entry_details_report for that entry.
        first.findViewById(R.id.txt_template_member_entry_report_cbo_type).performClick();
        entry_details_report details = follow(screen, entry_details_report.class);
        int[] labels = {R.id.lbl_entry_details_report_banksakhi_id, R.id.lbl_entry_details_report_banksakhi_nm,
                R.id.lbl_entry_details_report_dist_nm, R.id.lbl_entry_details_report_block_nm, R.id.lbl_entry_details_report_panch_nm,
                R.id.lbl_entry_details_report_mem_type, R.id.lbl_entry_details_report_acc_opened_cnt,
                R.id.lbl_entry_details_report_deposit_cnt, R.id.lbl_entry_details_report_deposit_amt,
                R.id.lbl_entry_details_report_withdrawal_cnt, R.id.lbl_entry_details_report_withdrawal_amt,
                R.id.lbl_entry_details_report_imps_cnt, R.id.lbl_entry_details_report_imps_amt, R.id.lbl_entry_details_report_ft_cnt,
                R.id.lbl_entry_details_report_ft_amt, R.id.lbl_entry_details_report_rd_cnt, R.id.lbl_entry_details_report_rd_amt,
                R.id.lbl_entry_details_report_fd_cnt, R.id.lbl_entry_details_report_fd_amt, R.id.lbl_entry_details_report_pmjjby_no,
                R.id.lbl_entry_details_report_pmsby_no, R.id.lbl_entry_details_report_apy_no};
        StringBuilder shown = new StringBuilder();
        for (int id : labels)
            shown.append(text(details, id)).append(' ');
        // The labels show the id, name and place names, then the entry's type, its 11 accounts and
        // the fixed figures from ENTRY, in order.
        assertEquals("BS000001 Sita Patna Phulwari Gonpura Female 11 1 100 2 200 3 300 4 400 5 500 6 600 7 8 9 ", shown.toString());
        // With the PMSBY and APY numbers blanked, the details screen still opens and shows PMJJBY.
        sql("update banksakhi_data set pmsby_number=?, apy_number=?", "", "");
        first.findViewById(R.id.txt_template_member_entry_report_cbo_type).performClick();
        assertEquals("7", text(follow(screen, entry_details_report.class), R.id.lbl_entry_details_report_pmjjby_no));
    }

    @Test
    public void memberwiseReportTotalsPerBankSakhiWithinTheOfficersPlace() throws Exception
    {
        entries();
        // This extra Male entry gives the second bank sakhi two entries today.
        entry("BS000009", "30002", "Male", "1", new Timestamp(System.currentTimeMillis()));
        user_info.ulevel = "state";
        memberwise_entry_report_state_level screen = launch(memberwise_entry_report_state_level.class);
        int list = R.id.lst_memberwise_entry_report_state_level_listview;
        // Each item is serial, id, district, block, name, total, then three per-type counts. The
        // second bank sakhi has no CBO entry and shows 0 in the first type count.
        assertEquals("[1__BS000009__Gaya__Bodh Gaya__Puja__2__0__1__1, 2__BS000001__Patna__Phulwari__Sita__3__1__1__1]",
                rows(screen, list).toString());
        // Adapter position 1 is the item with serial 2, and tapping its total starts the member
        // report for that id.
        row(screen, list, 1).findViewById(R.id.txt_template_memberwise_entry_report_state_level_total).performClick();
        assertEquals("BS000001", shadowOf(screen).getNextStartedActivity().getStringExtra("banksakhi_id"));

        // the first tap, before the storage permission, downloads once it is granted
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission denied, this tap writes no file and no report folder.
        click(screen, R.id.btn_memberwise_entry_report_state_level_download_excel);
        File dir = new File(Environment.getExternalStorageDirectory(), "BankSakhiReport");
        assertFalse(dir.exists());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 1 with a granted result makes the screen run the pending download, which
        // leaves one file.
        screen.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(1, dir.list().length);
        // The file name is the prefix, the day's date as year-month-day without zero padding, then
        // .xls.
        Sheet sheet = download(screen, R.id.btn_memberwise_entry_report_state_level_download_excel,
                "state_level_report " + new SimpleDateFormat("yyyy-M-d").format(new Date()) + ".xls");
        // Sheet rows 1 and 2 carry the list items' fields without the id.
        assertEquals("1 Gaya Bodh Gaya Puja 2 0 1 1", cells(sheet, 1));
        assertEquals("2 Patna Phulwari Sita 3 1 1 1", cells(sheet, 2));

        // A district officer sees only entries under user_info.dist_code.
        user_info.ulevel = "district";
        user_info.dist_code = "102";
        assertEquals("[1__BS000009__Gaya__Bodh Gaya__Puja__2__0__1__1]",
                rows(launch(memberwise_entry_report_state_level.class), list).toString());
        // A block officer sees the block 2001 row even though dist_code still holds 102 from the
        // district case, so only the block code filters here.
        user_info.ulevel = "block";
        user_info.block_code = "2001";
        assertEquals("[1__BS000001__Patna__Phulwari__Sita__3__1__1__1]",
                rows(launch(memberwise_entry_report_state_level.class), list).toString());
    }

    @Test
    public void stateReportFiltersAndDownloadsEveryPage() throws Exception
    {
        entries();
        // A second panchayat in the first block gets one entry on the older day.
        sql("insert into m_panchayat(PANCHAYAT_ID,BLOCK_ID,PANCHAYAT_NAME) values(?,?,?)", "30003", "2001", "Adalatganj");
        Timestamp day = Timestamp.valueOf("2020-03-10 09:00:00");
        sql(ENTRY, "101", "2001", "30003", "Male", "1", "BS000001", day, day);
        report_state_level screen = launch(report_state_level.class);
        click(screen, R.id.btn_report_state_level_show);
        int list = R.id.lv_report_state_level_lv1;
        // With no filters, Show lists all five entries.
        assertEquals(5, rows(screen, list).size());

        // These positions narrow the list to one panchayat of the first district and the older
        // year, which leaves its older Female entry, dated day first.
        choose((Spinner) screen.findViewById(R.id.cmb_report_state_level_dist), 2);
        choose((Spinner) screen.findViewById(R.id.cmb_report_state_level_block), 1);
        choose((Spinner) screen.findViewById(R.id.cmb_report_state_level_panchayat), 2);
        choose((Spinner) screen.findViewById(R.id.cmb_report_state_level_year), 2020 - 2019 + 1);
        click(screen, R.id.btn_report_state_level_show);
        assertTrue(rows(screen, list).get(0).startsWith("1__Patna__Phulwari__Gonpura__Sita__10-03-2020"));
        assertEquals(1, rows(screen, list).size());

        // Month position 3 and date position 11 exclude that entry, so Show reports no data.
        choose((Spinner) screen.findViewById(R.id.cmb_report_state_level_month), 3);
        choose((Spinner) screen.findViewById(R.id.cmb_report_state_level_date), 11);
        click(screen, R.id.btn_report_state_level_show);
        assertEquals("No Data Founds", dialog());

        // With block and year back at position 0, the sheet holds the first district's four
        // entries, so 2 header rows plus 4 gives 6 rows.
        choose((Spinner) screen.findViewById(R.id.cmb_report_state_level_block), 0);
        choose((Spinner) screen.findViewById(R.id.cmb_report_state_level_year), 0);
        String excel = "state_level_report_details ";
        assertEquals(2 + 4, download(screen, R.id.btn_report_state_level_download_in_excel, excel).getRows());
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // A thousand more entries in the second district check that a large result is written in
        // full: 5 + 1000 entries after the 2 header rows.
        for (int i = 0; i < 1000; i++)
            entry("BS000009", "30002", "Male", "" + i, now);
        choose((Spinner) screen.findViewById(R.id.cmb_report_state_level_dist), 0);
        Sheet sheet = download(screen, R.id.btn_report_state_level_download_in_excel, excel);
        assertEquals(2 + 1005, sheet.getRows());
        // With the district cleared, the first data row, at row 2, is a second-district entry, and
        // row 2 + 1001 has the older entry's date in column 54.
        assertEquals("Gaya", sheet.getCell(1, 2).getContents());
        assertEquals("10-03-2020", sheet.getCell(54, 2 + 1001).getContents());
    }

    /** A sheet row's cells, joined by spaces. */
    static String cells(Sheet sheet, int row)
    {
        StringBuilder sb = new StringBuilder();
        // getRow gives the cells in column order, and spaces go only between them.
        for (jxl.Cell cell : sheet.getRow(row))
            sb.append(sb.length() == 0 ? "" : " ").append(cell.getContents());
        return sb.toString();
    }

    static String text(View view)
    {
        // Row views built by row have no activity, so their text is read from the view itself.
        return ((android.widget.TextView) view).getText().toString();
    }
}
