/*
 * First signup step: the user picks one of four levels with radio buttons, and the chosen level
 * goes as the "ulevel" extra to signup_page2, which uses it to decide which location spinners are
 * enabled and required.
 */
package com.example.banksakhiapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

public class signup_page1 extends AppCompatActivity {
    RadioButton rdo_banksakhi, rdo_block, rdo_dist, rdo_state;
    Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_page1);
        overridePendingTransition(R.anim.right_enter, R.anim.left_out);
        rdo_banksakhi = (RadioButton) findViewById(R.id.rdo_signup_page1_banksakhi);
        rdo_block = (RadioButton) findViewById(R.id.rdo_signup_page1_block);
        rdo_dist = (RadioButton) findViewById(R.id.rdo_signup_page1_dist);
        rdo_state = (RadioButton) findViewById(R.id.rdo_signup_page1_state);
        btn_next = (Button) findViewById(R.id.btn_signup_page1_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next stays blocked, with a prompt, until one of the four options is checked.
                if (rdo_banksakhi.isChecked() || rdo_block.isChecked() || rdo_dist.isChecked() || rdo_state.isChecked()) {
                    String ulevel = "";
                    // Each later line overrides the earlier ones, so if several were checked the
                    // last one in the order banksakhi, block, district, state wins; for example,
                    // block and state both checked gives "state".
                    ulevel = (rdo_banksakhi.isChecked()) ? "banksakhi" : ulevel;
                    ulevel = (rdo_block.isChecked()) ? "block" : ulevel;
                    ulevel = (rdo_dist.isChecked()) ? "district" : ulevel;
                    ulevel = (rdo_state.isChecked()) ? "state" : ulevel;
                    Intent p1 = new Intent(signup_page1.this, signup_page2.class);
                    p1.putExtra("ulevel", ulevel);
                    startActivity(p1);
                } else {
                    Utility.msgdlg(signup_page1.this, "Bank Sakhi App.(Jeevika)", "अपना यूजर लेवल को चूनें").show();
                }
            }
        });

    }
}
