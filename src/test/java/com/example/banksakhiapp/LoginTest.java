/*
 * Tests the login screen and the home screen it leads to. login launches the login page, fills in
 * the id and password and taps submit. The tests then check which users get in, what user_info
 * holds afterwards, which home buttons each level sees, which screen or extra each button starts,
 * and the exit dialog shown on back.
 */
package com.example.banksakhiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase
{
    /**
     * Returns the login page so the caller can read its dialog or follow the screen it started.
     */
    static login_page login(String id, String pwd)
    {
        login_page page = launch(login_page.class);
        type(page, R.id.txt_login_page_user_id, id);
        type(page, R.id.txt_login_page_pwd, pwd);
        click(page, R.id.btn_login_page_submit);
        return page;
    }

    @Test
    public void activeUserReachesHomeWithHerPlace() throws Exception
    {
        places();
        user("BS000001", "sakhi1", "banksakhi", "Sita Devi", 1, "101", "2001", "30001");
        // The typed id has a trailing space, and the login still succeeds.
        after_login_page home = follow(login("BS000001 ", "sakhi1"), after_login_page.class);

        assertEquals("BS000001", user_info.user_id);
        assertEquals("banksakhi", user_info.ulevel);
        assertEquals("30001", user_info.panch_code);
        // The label joins the user name with the district, block and panchayat names looked up
        // from her codes, using ' -> '.
        assertEquals("Sita Devi -> Patna -> Phulwari -> Gonpura", text(home, R.id.lbl_after_login_page_user_info));
    }

    @Test
    public void loginRefusals() throws Exception
    {
        // An active value of 0 refuses login even with the right password.
        user("BS000002", "sakhi2", "banksakhi", "Gita", 0, "101", "2001", "30001");
        login("BS000002", "sakhi2");
        assertEquals("User is not active, Please contact super admin.", dialog());

        Activity page = login("BS000002", "wrong");
        assertEquals("Invalid User ID or Password.", dialog());
        assertNull(shadowOf(page).getNextStartedActivity());

        // An empty id or password is refused with a toast rather than a dialog. The count of 2
        // shows that the earlier refusals raised no toast.
        login("BS000002", "");
        assertEquals("Invalid user id or password.", ShadowToast.getTextOfLatestToast());
        login("", "sakhi2");
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void homeShowsTheStateOfficerHerButtonsAndPhoto() throws Exception
    {
        // This user has zero district and block codes and no panchayat, and the label shows only
        // the name.
        user("9800000001", "state1", "state", "Asha", 1, "0", "0", null);
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 90, png);
        // The photo is stored as Base64 PNG text in banksakhi_image; a non-null drawable shows
        // that home decoded it.
        sql("update user_table set banksakhi_image=?", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));

        after_login_page home = follow(login("9800000001", "state1"), after_login_page.class);
        assertEquals("Asha", text(home, R.id.lbl_after_login_page_user_info));
        assertNotNull(((ImageView) home.findViewById(R.id.img_after_login_page_user_img)).getDrawable());
        assertEquals(View.GONE, home.findViewById(R.id.btn_after_login_page_data_entry).getVisibility());

        int[] buttons = {R.id.btn_after_login_page_report, R.id.btn_after_login_page_memberwise_report,
                R.id.btn_after_login_page_activate_user, R.id.btn_after_login_page_change_password,
                R.id.btn_after_login_page_delete_users, R.id.btn_after_login_page_reset_password,
                R.id.btn_after_login_page_base_line_report};
        Class<?>[] screens = {report_state_level.class, memberwise_entry_report_state_level.class, user_permission.class,
                change_password.class, delete_users.class, reset_password.class, baseline_servey_entry_report_page1.class};
        // The two arrays pair by index, and each visible button must start its matching screen.
        for (int i = 0; i < buttons.length; i++)
        {
            assertEquals(View.VISIBLE, home.findViewById(buttons[i]).getVisibility());
            click(home, buttons[i]);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        // Back asks before closing. Confirming finishes home and starts the login page again.
        home.onBackPressed();
        assertEquals("Are you sure? Want to close Application", dialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
        assertEquals(login_page.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeGivesTheBankSakhiAndTheBlockOfficerTheirButtons() throws Exception
    {
        // user_info is set directly instead of logging in, to show home first for a bank sakhi and
        // then for a block officer.
        user_info.ulevel = "banksakhi";
        user_info.user_id = "BS000001";
        user_info.panch_code = "30001";
        after_login_page home = launch(after_login_page.class);
        assertEquals(View.GONE, home.findViewById(R.id.btn_after_login_page_activate_user).getVisibility());

        click(home, R.id.btn_after_login_page_data_entry);
        assertEquals(entry_page.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.btn_after_login_page_report);
        // The report button passes the user's panchayat code as an extra, and the memberwise
        // report button passes the user's id.
        assertEquals("30001", shadowOf(home).getNextStartedActivity().getStringExtra("panch_code"));
        click(home, R.id.btn_after_login_page_memberwise_report);
        assertEquals("BS000001", shadowOf(home).getNextStartedActivity().getStringExtra("banksakhi_id"));

        user_info.ulevel = "block";
        user_info.user_nm = "Kamla";
        user_info.dist_nm = "Patna";
        user_info.block_nm = "Phulwari";
        home = launch(after_login_page.class);
        // A block officer's label stops at the block name.
        assertEquals("Kamla -> Patna -> Phulwari", text(home, R.id.lbl_after_login_page_user_info));
        for (int hidden : new int[]{R.id.btn_after_login_page_data_entry, R.id.btn_after_login_page_activate_user,
                R.id.btn_after_login_page_delete_users, R.id.btn_after_login_page_reset_password, R.id.btn_after_login_page_base_line_report})
            assertEquals(View.GONE, home.findViewById(hidden).getVisibility());
    }
}
