/*
 * Drives the signup flow through Robolectric and then checks the rows written to user_table. The
 * flow starts with the level choice on signup_page1 and the place choice on signup_page2. It then
 * goes either to the bank sakhi details page with photo capture, or to the officer page. Two
 * helpers hold the shared steps: one picks a level and reaches the place page, and the other
 * confirms the save dialog and expects a return to login_page. Tests call places() before choosing
 * spinner entries. Index 1 of the district, block and panchayat spinners then yields codes 101,
 * 2001 and 30001 in the saved rows.
 */
package com.example.banksakhiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SignupTest extends AppTestBase
{
    /**
     * Picks the given level radio on a fresh signup_page1, presses next and returns the
     * signup_page2 that follows. The caller still has to choose the places.
     */
    static signup_page2 levelAndPlace(int levelRadio)
    {
        signup_page1 p1 = launch(signup_page1.class);
        click(p1, levelRadio);
        click(p1, R.id.btn_signup_page1_next);
        return follow(p1, signup_page2.class);
    }

    /**
     * Expects the save-success dialog, presses its positive button and, after idle(), expects the
     * page to have started login_page. The same check serves both the photo page and the officer
     * page.
     */
    static void okAndBackToLogin(Activity page)
    {
        assertEquals("Successfully Saved Data.", dialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(login_page.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bankSakhiSignsUpWithPhotoAndWaitsForActivation() throws Exception
    {
        places();
        // The agent row lets the details page fill in the name and the activation date from the
        // typed id, as checked below.
        sql("insert into m_bank_sakhi(agentid,name,dateofactivation) values(?,?,?)", "BC123456", "Rita Kumari", "01-Apr-2019");
        signup_page2 p2 = levelAndPlace(R.id.rdo_signup_page1_banksakhi);
        choose((Spinner) p2.findViewById(R.id.cmb_signup_page2_dist), 1);
        choose((Spinner) p2.findViewById(R.id.cmb_signup_page2_block), 1);
        click(p2, R.id.btn_signup_page2_next);
        // With the panchayat still unchosen, next is refused for the bank sakhi level. The block
        // level in the next test needs only a district and a block.
        assertEquals("Select District , Block and Panchayat first.", dialog());
        choose((Spinner) p2.findViewById(R.id.cmb_signup_page2_panchayat), 1);
        click(p2, R.id.btn_signup_page2_next);
        signup_page3 p3 = follow(p2, signup_page3.class);

        choose((Spinner) p3.findViewById(R.id.cmb_signup_page3_bank_name), 1);
        type(p3, R.id.txt_signup_page3_banksakhi_id, "BC123456");
        // The name and date fields are filled only after idle(), from the m_bank_sakhi row
        // inserted above.
        idle();
        assertEquals("Rita Kumari", text(p3, R.id.txt_signup_page3_banksakhi_nm));
        assertEquals("01-Apr-2019", text(p3, R.id.lbl_signup_page3_select_date));
        type(p3, R.id.txt_signup_page3_banksakhi_mob, "9123456780");
        type(p3, R.id.txt_signup_page3_bank_branch, "Phulwari Sharif");
        type(p3, R.id.txt_signup_page3_banksakhi_pwd1, "rita1");
        type(p3, R.id.txt_signup_page3_banksakhi_pwd2, "rita1");
        click(p3, R.id.btn_signup_page3_submit);
        // A valid submit moves on to photo capture instead of showing a dialog.
        user_image_capture cam = follow(p3, user_image_capture.class);

        click(cam, R.id.btn_user_image_capture_photo);
        // The photo button must fire a camera intent. The test answers it with a 4x4 bitmap under
        // the data extra, and the preview then holds a drawable.
        Intent shot = shadowOf(cam).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", shot.getAction());
        shadowOf(cam).receiveResult(shot, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertNotNull(((ImageView) cam.findViewById(R.id.img_user_image_capture_user)).getDrawable());
        click(cam, R.id.btn_user_image_capture_final_submit);
        okAndBackToLogin(cam);

        // The saved fields are: level banksakhi, district 101, block 2001, panchayat 30001,
        // password rita1, bank_id 7 from bank spinner index 1, the typed branch, and active 0, so
        // the account waits for activation.
        assertEquals("banksakhi 101 2001 30001 rita1 7 Phulwari Sharif 0",
                value("select concat_ws(' ',ulevel,dist_code,block_code,panchayat_code,password,bank_id,link_branch,active) from user_table where banksakhi_id='BC123456'"));
        // The captured bitmap is stored too, so the image column is non-null.
        assertNotNull(value("select banksakhi_image from user_table"));
    }

    @Test
    public void officerSignsUpWithHerMobileAsId() throws Exception
    {
        places();
        // The block level needs only a district and a block, so next goes straight to the officer
        // page with no panchayat.
        signup_page2 p2 = levelAndPlace(R.id.rdo_signup_page1_block);
        choose((Spinner) p2.findViewById(R.id.cmb_signup_page2_dist), 1);
        choose((Spinner) p2.findViewById(R.id.cmb_signup_page2_block), 1);
        click(p2, R.id.btn_signup_page2_next);
        signup_page_except_banksakhi p3 = follow(p2, signup_page_except_banksakhi.class);

        type(p3, R.id.txt_signup_page_except_banksakhi_name, "Meena");
        type(p3, R.id.txt_signup_page_except_banksakhi_mobile, "9811111111");
        type(p3, R.id.txt_signup_page_except_banksakhi_pass1, "dist1");
        type(p3, R.id.txt_signup_page_except_banksakhi_pass2, "dist1");
        click(p3, R.id.btn_signup_page_except_banksakhi_submit);
        okAndBackToLogin(p3);
        // The typed mobile number becomes banksakhi_id, and the row starts inactive with active 0.
        assertEquals("block 101 2001 Meena 0",
                value("select concat_ws(' ',ulevel,dist_code,block_code,user_name,active) from user_table where banksakhi_id='9811111111' and password='dist1'"));
        // A second submit of the same data is rejected with the not-saved dialog, and the table
        // still holds a single row.
        click(p3, R.id.btn_signup_page_except_banksakhi_submit);
        assertEquals("Data Not Saved Either already saved or Internet Problem.", dialog());
        assertEquals("1", value("select count(*) from user_table"));
    }

    @Test
    public void signupChecks() throws Exception
    {
        signup_page1 p1 = launch(signup_page1.class);
        // With no level chosen, next shows a prompt and starts no activity.
        click(p1, R.id.btn_signup_page1_next);
        assertEquals("अपना यूजर लेवल को चूनें", dialog());
        assertNull(shadowOf(p1).getNextStartedActivity());

        places();
        // A block-level user who chose only a district is stopped before the officer page.
        signup_page2 p2 = levelAndPlace(R.id.rdo_signup_page1_block);
        choose((Spinner) p2.findViewById(R.id.cmb_signup_page2_dist), 1);
        click(p2, R.id.btn_signup_page2_next);
        assertEquals("Select District and Block first", dialog());
        // The district level asks only for its district. The state level needs no place at all,
        // and signup_page2 receives the chosen level as the ulevel extra, here state.
        click(levelAndPlace(R.id.rdo_signup_page1_dist), R.id.btn_signup_page2_next);
        assertEquals("Select your District first.", dialog());
        assertEquals("state", levelAndPlace(R.id.rdo_signup_page1_state).getIntent().getStringExtra("ulevel"));

        // signup_page3 is launched directly with no extras to test its field checks. With only an
        // id typed, the name is the first field reported.
        signup_page3 p3 = launch(signup_page3.class);
        type(p3, R.id.txt_signup_page3_banksakhi_id, "X1");
        click(p3, R.id.btn_signup_page3_submit);
        assertEquals("बैंक सखी का नाम लिखें |", dialog());
        type(p3, R.id.txt_signup_page3_banksakhi_nm, "Rita");
        type(p3, R.id.txt_signup_page3_banksakhi_mob, "9123456780");
        choose((Spinner) p3.findViewById(R.id.cmb_signup_page3_bank_name), 1);
        type(p3, R.id.txt_signup_page3_bank_branch, "Danapur");
        type(p3, R.id.txt_signup_page3_banksakhi_pwd1, "a");
        type(p3, R.id.txt_signup_page3_banksakhi_pwd2, "b");
        // Month 0 in updateDate is January, so 2024, 0, 15 shows as 15/Jan/2024.
        click(p3, R.id.img_signup_page3_select_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("15/Jan/2024", text(p3, R.id.lbl_signup_page3_select_date));
        // The passwords a and b differ, so submit shows a dialog and does not open the photo page.
        click(p3, R.id.btn_signup_page3_submit);
        assertEquals("\u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u0914\u0930 \u0915\u0928\u094d\u095e\u0930\u094d\u092e \u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u092c\u0930\u093e\u092c\u0930 \u0928\u0939\u0940\u0902 \u0939\u0948 |", dialog());
        assertNull(shadowOf(p3).getNextStartedActivity());

        user_image_capture cam = launch(user_image_capture.class,
                new Intent(app, user_image_capture.class).putExtra("banksakhi_id", String.format("%0101d", 0)));
        click(cam, R.id.btn_user_image_capture_final_submit);
        assertTrue(dialog().startsWith("Value too long"));
        assertNull(shadowOf(cam).getNextStartedActivity());

        signup_page_except_banksakhi officer = launch(signup_page_except_banksakhi.class,
                new Intent(app, signup_page_except_banksakhi.class).putExtra("ulevel", "state"));
        type(officer, R.id.txt_signup_page_except_banksakhi_name, "Meena");
        type(officer, R.id.txt_signup_page_except_banksakhi_mobile, "9811111111");
        type(officer, R.id.txt_signup_page_except_banksakhi_pass1, "a");
        type(officer, R.id.txt_signup_page_except_banksakhi_pass2, "b");
        click(officer, R.id.btn_signup_page_except_banksakhi_submit);
        assertEquals("Password and confirm password does not matched.", dialog());
        assertNull(value("select user_name from user_table"));
    }
}
