/*
 * Tests the daily entry screen, with user_info set before each test to one bank sakhi and her
 * district, block and panchayat codes. One test saves an entry and checks the stored row.
 * Reopening the screen then shows the saved figures with Submit hidden for that member type, while
 * another type stays open. The other test checks that Submit without a member type saves nothing.
 */
package com.example.banksakhiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import java.sql.Timestamp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class EntryTest extends AppTestBase
{
    @Before
    public void bankSakhi()
    {
        user_info.ulevel = "banksakhi";
        user_info.user_id = "BS000001";
        user_info.dist_code = "101";
        user_info.block_code = "2001";
        user_info.panch_code = "30001";
    }

    @Test
    public void dailyEntryIsSavedOnceADayPerMemberType() throws Exception
    {
        // The seeded entry is one day old (86400000 ms), so it must not count as today's, and the
        // form opens with zero figures for that type.
        ReportsTest.entry("BS000001", "30001", "Male", "9", new Timestamp(System.currentTimeMillis() - 86400000L));
        entry_page page = launch(entry_page.class);
        choose((Spinner) page.findViewById(R.id.cmb_entry_page_mem_type), 1);
        assertEquals("0", text(page, R.id.txt_entry_page_deposit_amt));
        type(page, R.id.txt_entry_page_tot_acc_opened, "4");
        type(page, R.id.txt_entry_page_deposit_amt, "1500");
        // An empty APY field is stored as 0.
        type(page, R.id.txt_entry_page_apy_no, "");
        click(page, R.id.btn_entry_page_submit);
        assertEquals("स\u095eलतापूर्बक डाटा सेव हो गया", dialog());
        // Confirming the success dialog closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(page.isFinishing());
        assertEquals("101 2001 30001 Male 4 1500 0 BS000001", value("select concat_ws(' ',dist_code,block_code,panch_code,member_type,"
                + "acc_opened,deposite_success_amt,apy_number,entry_by) from banksakhi_data where acc_opened='4'"));

        entry_page again = launch(entry_page.class);
        choose((Spinner) again.findViewById(R.id.cmb_entry_page_mem_type), 1);
        assertEquals("4", text(again, R.id.txt_entry_page_tot_acc_opened));
        assertEquals("1500", text(again, R.id.txt_entry_page_deposit_amt));
        // Position 1 was saved today, so its figures refill and Submit is hidden. Position 3,
        // another type, still opens an empty form with Submit shown.
        assertEquals(View.GONE, again.findViewById(R.id.btn_entry_page_submit).getVisibility());
        choose((Spinner) again.findViewById(R.id.cmb_entry_page_mem_type), 3);
        assertEquals("0", text(again, R.id.txt_entry_page_deposit_amt));
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_entry_page_submit).getVisibility());
    }

    @Test
    public void memberTypeComesFirst() throws Exception
    {
        entry_page page = launch(entry_page.class);
        click(page, R.id.btn_entry_page_submit);
        assertEquals("पहले Member Type सेलेक्ट करें|", dialog());
        assertEquals("0", value("select count(*) from banksakhi_data"));
    }
}
