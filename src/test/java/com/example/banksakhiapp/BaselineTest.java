/*
 * Robolectric tests of the two-page baseline survey and its report. pageTwo seeds places and a
 * bank, picks district, block and panchayat on page one, and checks that Next without a bank is
 * refused. It then picks the bank, types a name and follows to page two. The tests check page
 * two's validation order, the row stored in baseline_survey_entry_table, the cleared form, and the
 * report list and spreadsheet built from seeded surveys.
 */
package com.example.banksakhiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;

import jxl.Sheet;

import org.junit.Test;

public class BaselineTest extends AppTestBase
{
    static baseline_survey_entry_page2 pageTwo() throws Exception
    {
        places();
        baseline_servey_entry_page1 p1 = launch(baseline_servey_entry_page1.class);
        // Position 1 picks the single seeded place in each spinner.
        choose((Spinner) p1.findViewById(R.id.cmb_baseline_survey_page1_dist), 1);
        choose((Spinner) p1.findViewById(R.id.cmb_baseline_survey_page1_block), 1);
        choose((Spinner) p1.findViewById(R.id.cmb_baseline_survey_page1_panchayat), 1);
        click(p1, R.id.btn_baseline_survey_page1_next);
        // This refusal starts no screen, so follow later reads the start made by the second Next.
        assertEquals("Select District , Block, Panchayat and Bank Name first.\n(पहले जिला, प्रखण्ड , पंचायत और बैंक को चूनें)", dialog());
        choose((Spinner) p1.findViewById(R.id.cmb_baseline_survey_entry_page1_bank_name), 1);
        type(p1, R.id.txt_baseline_survey_page1_nm, "Anita");
        click(p1, R.id.btn_baseline_survey_page1_next);
        return follow(p1, baseline_survey_entry_page2.class);
    }

    @Test
    public void surveyIsSavedAndTheFormClears() throws Exception
    {
        baseline_survey_entry_page2 p2 = pageTwo();
        assertEquals("Gonpura", text(p2, R.id.lbl_baseline_survey_entry_page2_panch));
        assertEquals("State Bank", text(p2, R.id.lbl_baseline_survey_entry_page2_bank_nm));
        type(p2, R.id.txt_baseline_survey_entry_page2_qn1, "Sunita");
        type(p2, R.id.txt_baseline_survey_entry_page2_qn2, "Laxmi SHG");
        type(p2, R.id.txt_baseline_survey_entry_page2_qn3, "Jagriti VO");
        type(p2, R.id.txt_baseline_survey_entry_page2_qn4, "Pragati CLF");
        click(p2, R.id.btn_baseline_survey_entry_page2_submits);
        // With the four text answers filled, the first missing answer reported is question 5.
        assertEquals("5. आपने अपना खाता कहाँ खुलवाया है ? सही Option को चूनें ", dialog());

        // Option 4 of question 5 hides the block of later questions and option 3 shows it again.
        click(p2, R.id.rdo_baseline_survey_entry_page2_qn5_opt4);
        assertEquals(View.GONE, p2.findViewById(R.id.lin_baseline_survey_entry_page2).getVisibility());
        click(p2, R.id.rdo_baseline_survey_entry_page2_qn5_opt3);
        assertEquals(View.VISIBLE, p2.findViewById(R.id.lin_baseline_survey_entry_page2).getVisibility());
        click(p2, R.id.chk_baseline_survey_entry_page2_qn8_opt1);
        click(p2, R.id.btn_baseline_survey_entry_page2_submits);
        // Question 8 is now ticked but question 9 is still open, so the next refusal names
        // question 9.
        assertTrue(dialog().startsWith("9. "));
        click(p2, R.id.rdo_baseline_survey_entry_page2_qn9_opt1);
        click(p2, R.id.rdo_baseline_survey_entry_page2_qn10_opt2);
        click(p2, R.id.btn_baseline_survey_entry_page2_submits);

        assertEquals("Successfully Saved.", dialog());
        assertEquals("", text(p2, R.id.txt_baseline_survey_entry_page2_qn1));
        assertFalse(((CompoundButton) p2.findViewById(R.id.rdo_baseline_survey_entry_page2_qn5_opt3)).isChecked());
        String qn6 = ((Spinner) p2.findViewById(R.id.cmb_baseline_survey_entry_page2_qn6)).getItemAtPosition(0).toString();
        // Option 3 of question 5 is stored as C, the ticked first option of question 8 as A, and
        // the two radios as Yes and No. qn6 is whatever item sits at position 0, since that
        // spinner was never touched.
        assertEquals("101 2001 30001 Anita 7 Sunita Laxmi SHG Jagriti VO Pragati CLF C " + qn6 + " A Yes No",
                value("select concat_ws(' ',dist_id,block_id,panchayat_id,entry_by,bank_id,qn1,qn2,qn3,qn4,qn5,qn6,qn8_opt1,qn9,qn10) from baseline_survey_entry_table"));

        // Answering the same way again must add a second row rather than being refused, which
        // gives the count of 2.
        for (int qn : new int[] {R.id.txt_baseline_survey_entry_page2_qn1, R.id.txt_baseline_survey_entry_page2_qn2,
                R.id.txt_baseline_survey_entry_page2_qn3, R.id.txt_baseline_survey_entry_page2_qn4})
            type(p2, qn, "Again");
        for (int answer : new int[] {R.id.rdo_baseline_survey_entry_page2_qn5_opt3, R.id.chk_baseline_survey_entry_page2_qn8_opt1,
                R.id.rdo_baseline_survey_entry_page2_qn9_opt1, R.id.rdo_baseline_survey_entry_page2_qn10_opt2})
            click(p2, answer);
        click(p2, R.id.btn_baseline_survey_entry_page2_submits);
        assertEquals("2", value("select count(*) from baseline_survey_entry_table where qn5='C' and qn9='Yes' and qn10='No'"));
    }

    @Test
    public void reportCountsPerPanchayatAndDownloadsEachAnswer() throws Exception
    {
        places();
        String survey = "insert into baseline_survey_entry_table(dist_id,block_id,panchayat_id,entry_by,bank_id,qn1,qn2,qn3,qn4,qn5,"
                + "qn6,qn7,qn8_opt1,qn8_opt2,qn8_opt3,qn8_opt4,qn9,qn10,entry_date) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,getdate())";
        // The two surveys differ only in qn1 and qn5, so the report shows one panchayat row with a
        // total of 2, and the sheet's qn5 column tells them apart.
        sql(survey, "101", "2001", "30001", "Anita", "7", "Sunita", "S", "V", "C", "C", "0", "1", "A", "", "C", "", "Yes", "No");
        sql(survey, "101", "2001", "30001", "Anita", "7", "Babita", "S", "V", "C", "B", "0", "1", "A", "", "C", "", "Yes", "No");
        baseline_servey_entry_report_page1 report = launch(baseline_servey_entry_report_page1.class);
        // The item holds 1, the district, block and panchayat names, then the survey count.
        assertEquals("[1__Patna__Phulwari__Gonpura__2]",
                ReportsTest.rows(report, R.id.lst_baseline_survey_entry_report_listview).toString());
        assertEquals("2", ReportsTest.text(ReportsTest.row(report, R.id.lst_baseline_survey_entry_report_listview, 0)
                .findViewById(R.id.txt_template_baseline_survey_entry_report_tot_entry)));

        // Sheet rows may come in either order, so column 6 (qn1) decides which qn5 text to expect:
        // C is written as the branch-and-agent answer and B as the agent-only answer.
        Sheet sheet = ReportsTest.download(report, R.id.btn_baseline_survey_report_page1_download, "Baseline_survey_report ");
        for (int row = 1; row <= 2; row++)
        {
            String answer = sheet.getCell(6, row).getContents().equals("Sunita") ? "Bank Branch and Bank Sakhi/Agent" : "Bank Sakhi/Agent";
            assertEquals(answer, sheet.getCell(10, row).getContents());
            // Columns 13 to 18 hold qn8's four options, then qn9 and qn10. A and C show as Yes and
            // blanks stay empty, so 'Yes', '', 'Yes', '', 'Yes', 'No' joined by spaces gives the
            // double spaces.
            assertEquals("Yes  Yes  Yes No", sheet.getCell(13, row).getContents() + " " + sheet.getCell(14, row).getContents() + " "
                    + sheet.getCell(15, row).getContents() + " " + sheet.getCell(16, row).getContents() + " "
                    + sheet.getCell(17, row).getContents() + " " + sheet.getCell(18, row).getContents());
        }
    }
}
