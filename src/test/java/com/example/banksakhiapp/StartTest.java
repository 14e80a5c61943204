package com.example.banksakhiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class StartTest extends AppTestBase
{
    @Test
    public void sameVersionOpensTheLoginPage()
    {
        MainActivity main = launch(MainActivity.class);
        follow(main, login_page.class);
    }

    @Test
    public void anotherVersionShowsItsMessage() throws Exception
    {
        sql("update version_table set version=?", "ver 9.9");
        MainActivity main = launch(MainActivity.class);
        assertEquals(value("select message from version_table"), dialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noNetworkSaysSoAndStartAsksAgain()
    {
        network(false);
        MainActivity main = launch(MainActivity.class);
        assertEquals("Internet is not Found or Speed is too slow.", dialog());
        assertNull(shadowOf(main).getNextStartedActivity());

        network(true);
        click(main, R.id.btn_activity_main_start_app);
        follow(main, login_page.class);
    }
}
