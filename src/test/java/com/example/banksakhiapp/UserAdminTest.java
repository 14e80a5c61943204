/*
 * Covers the admin screens over user_table: activating and deleting waiting users by ticking list
 * rows, changing a password, and resetting one behind a passcode. Rows are seeded with user(...)
 * and results are read back with SQL, so each check compares the table and not just the screen.
 * Two helpers tick rows by the id shown in a row's first column. The second helper adds twenty
 * waiting users and scrolls, so a ticked row's view is reused, which tests that ticks follow the
 * user and not the view.
 */
package com.example.banksakhiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UserAdminTest extends AppTestBase
{
    /** Ticks the list row whose id column shows the given user id. */
    static void tick(Activity screen, int list, String id)
    {
        // Only rows the ListView currently holds as children are searched, so a user scrolled out
        // of view cannot be ticked. Each row's first child holds the id text at index 0 and the
        // checkbox at index 3.
        ListView lv = screen.findViewById(list);
        for (int i = 0; i < lv.getChildCount(); i++)
        {
            ViewGroup row = (ViewGroup) ((ViewGroup) lv.getChildAt(i)).getChildAt(0);
            if (((TextView) row.getChildAt(0)).getText().toString().equals(id))
                ((CheckBox) row.getChildAt(3)).setChecked(true);
        }
    }

    /** Adds twenty waiting users, ticks BS000020 and scrolls to the list's end, so that its row is reused for another. */
    static Activity tickAndScroll(Class<? extends Activity> screen, int list) throws Exception
    {
        // Values of i from 20 to 39 give ids BS000020 to BS000039, all inactive and all with the
        // same places.
        for (int i = 20; i < 40; i++)
            user("BS0000" + i, "p", "banksakhi", "User " + i, 0, "101", "2001", "30001");
        Activity activity = launch(screen);
        tick(activity, list, "BS000020");
        ListView lv = activity.findViewById(list);
        // Scrolling to the last item pushes the ticked first row off screen, so the list reuses
        // its view for a later user.
        lv.setSelection(lv.getCount() - 1);
        idle();
        return activity;
    }

    @Test
    public void stateOfficerActivatesANewBankSakhiWhoThenLogsIn() throws Exception
    {
        places();
        user("BS000003", "sakhi3", "banksakhi", "Rani", 0, "101", "2001", "30001");
        user("BS000004", "sakhi4", "banksakhi", "Kiran", 0, "101", "2001", "30001");
        user("BS000010", "sakhi10", "banksakhi", "Active", 1, "101", "2001", "30001");
        LoginTest.login("BS000003", "sakhi3");
        // A user with active 0 is refused at login until activated.
        assertEquals("User is not active, Please contact super admin.", dialog());

        user_permission screen = launch(user_permission.class);
        // Only the two inactive users are listed, because BS000010 is already active.
        assertEquals(2, ((ListView) screen.findViewById(R.id.lst_user_permission_lv1)).getCount());
        tick(screen, R.id.lst_user_permission_lv1, "BS000003");
        click(screen, R.id.btn_user_permission_save);
        assertEquals("Successfully Activated Users. ", ShadowToast.getTextOfLatestToast());
        // The unticked user stays inactive.
        assertEquals("0", value("select active from user_table where banksakhi_id='BS000004'"));

        follow(LoginTest.login("BS000003", "sakhi3"), after_login_page.class);
        // Login stores the user's name in user_info.
        assertEquals("Rani", user_info.user_nm);

        click(tickAndScroll(user_permission.class, R.id.lst_user_permission_lv1), R.id.btn_user_permission_save);
        // Of the twenty added users only BS000020 was ticked, so it and BS000003 are the only
        // active ones apart from BS000010. The tick survived scrolling, and the reused row did not
        // carry it to another user.
        assertEquals("BS000003 BS000020", value("select string_agg(banksakhi_id,' ') within group (order by banksakhi_id) from user_table where active=1 and banksakhi_id<>'BS000010'"));
    }

    @Test
    public void noUserWaitingIsSaid()
    {
        launch(user_permission.class);
        assertEquals("कोई डाटा नहीं मिला ।", dialog());
    }

    @Test
    public void deleteUsersRemovesTheTickedOnes() throws Exception
    {
        user("BS000005", "p", "banksakhi", "Mala", 0, "101", "2001", "30001");
        user("BS000006", "p", "banksakhi", "Neha", 0, "101", "2001", "30001");
        user("BS000010", "p", "banksakhi", "Active", 1, "101", "2001", "30001");
        delete_users screen = launch(delete_users.class);
        // As on the activation screen, only the two inactive users are listed.
        assertEquals(2, ((ListView) screen.findViewById(R.id.lst_delete_users_lv1)).getCount());
        tick(screen, R.id.lst_delete_users_lv1, "BS000006");
        click(screen, R.id.btn_delete_users_save);
        assertEquals("Successfully Deleted Users. ", ShadowToast.getTextOfLatestToast());
        // Only the ticked BS000006 is gone. The active BS000010 is never listed, so it remains.
        assertEquals("BS000005,BS000010", value("select string_agg(banksakhi_id,',') within group (order by banksakhi_id) from user_table"));
        // Removing the remaining waiting user leaves the list empty.
        sql("delete from user_table where active=0");
        assertEquals(0, ((ListView) launch(delete_users.class).findViewById(R.id.lst_delete_users_lv1)).getCount());

        click(tickAndScroll(delete_users.class, R.id.lst_delete_users_lv1), R.id.btn_delete_users_save);
        // Twenty waiting users were added and BS000020 was deleted, so 19 remain and the smallest
        // id left is BS000021.
        assertEquals("19 BS000021", value("select concat(count(*),' ',min(banksakhi_id)) from user_table where active=0"));
    }

    @Test
    public void changePasswordChecksTheOldOne() throws Exception
    {
        user("BS000007", "old7", "banksakhi", "Lata", 1, "101", "2001", "30001");
        sql("update user_table set activation_date=?, link_branch=?", "01-Apr-2019", "Danapur");
        // The screen reads the current user from user_info.user_id, so it is set before launch.
        user_info.user_id = "BS000007";
        change_password screen = launch(change_password.class);
        assertEquals("Lata", text(screen, R.id.lbl_change_password_unm));
        assertEquals("Danapur", text(screen, R.id.lbl_change_password_link_branch));

        // The checks run in order: old password empty, new or confirm password empty, the two
        // differing, then the old password against the table. A wrong old password leaves the
        // stored one unchanged.
        click(screen, R.id.btn_change_password_change_pwd);
        assertEquals("Old Password is empty.", dialog());
        type(screen, R.id.txt_change_password_old_pwd, "wrong");
        click(screen, R.id.btn_change_password_change_pwd);
        assertEquals("New/Confirm Password is empty.", dialog());
        type(screen, R.id.txt_change_password_new_pwd, "new7");
        type(screen, R.id.txt_change_password_cmf_pwd, "new8");
        click(screen, R.id.btn_change_password_change_pwd);
        assertEquals("New Password and Confirm Password does not match.", dialog());
        type(screen, R.id.txt_change_password_cmf_pwd, "new7");
        click(screen, R.id.btn_change_password_change_pwd);
        assertEquals("Invalid Old Password.", dialog());
        assertEquals("old7", value("select password from user_table"));

        type(screen, R.id.txt_change_password_old_pwd, "old7");
        click(screen, R.id.btn_change_password_change_pwd);
        assertEquals("Successfully Changed Password", dialog());
        assertEquals("new7", value("select password from user_table"));
    }

    @Test
    public void resetPasswordNeedsThePasscode() throws Exception
    {
        user("BS000008", "secret8", "banksakhi", "Usha", 1, "101", "2001", "30001");
        user("BS000011", "secret11", "banksakhi", "Waiting", 0, "101", "2001", "30001");
        reset_password screen = launch(reset_password.class);
        type(screen, R.id.txt_reset_password_user_id, "NOSUCH01");
        click(screen, R.id.btn_reset_password_srch);
        // An unknown id is refused. An inactive user is still found, but shows an unticked active
        // box.
        assertEquals("User ID is invalid.", dialog());
        type(screen, R.id.txt_reset_password_user_id, "BS000011");
        click(screen, R.id.btn_reset_password_srch);
        assertFalse(((CheckBox) screen.findViewById(R.id.chk_reset_password_user_active)).isChecked());

        type(screen, R.id.txt_reset_password_user_id, "BS000008");
        click(screen, R.id.btn_reset_password_srch);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_reset_password_user_details).getVisibility());
        assertEquals("Usha", text(screen, R.id.lbl_reset_password_user_nm));
        assertTrue(((CheckBox) screen.findViewById(R.id.chk_reset_password_user_active)).isChecked());

        // Reset checks passcode1 and the long press on find checks passcode2, each on its own. A
        // correct passcode2 reveals the stored password but does not unlock reset.
        type(screen, R.id.txt_reset_password_passcode1, "guess");
        click(screen, R.id.btn_reset_password_reset);
        assertEquals("Enter correct Passcode first", dialog());
        screen.findViewById(R.id.btn_reset_password_find_pwd).performLongClick();
        assertEquals("Enter correct Passcode first", dialog());

        type(screen, R.id.txt_reset_password_passcode2, "PASSCODE_PLACEHOLDER");
        screen.findViewById(R.id.btn_reset_password_find_pwd).performLongClick();
        assertEquals("secret8", dialog());
        click(screen, R.id.btn_reset_password_reset);
        assertEquals("Enter correct Passcode first", dialog());
        type(screen, R.id.txt_reset_password_passcode1, "PASSCODE_PLACEHOLDER");
        click(screen, R.id.btn_reset_password_reset);
        assertEquals("Successfully Reset Password", dialog());
        // Ordered by id, BS000008 now has the reset password welcome, and BS000011 keeps secret11.
        assertEquals("welcome secret11", value("select string_agg(password,' ') within group (order by banksakhi_id) from user_table"));
    }
}
