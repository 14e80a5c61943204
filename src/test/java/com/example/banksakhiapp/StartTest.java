/*
 * Checks what MainActivity requires before login_page opens: the stored version must match, the
 * network must be present and fast enough, and a location must be known. Each failing case shows a
 * dialog or stays put, and the start button runs the checks again.
 */
package com.example.banksakhiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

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
        // Any other version string blocks the start and shows the message stored beside it in
        // version_table.
        sql("update version_table set version=?", "ver 9.9");
        MainActivity main = launch(MainActivity.class);
        assertEquals(value("select message from version_table"), dialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noOrSlowNetworkSaysSoAndStartAsksAgain()
    {
        network(null);
        MainActivity main = launch(MainActivity.class);
        assertEquals("Internet is not Found or Speed is too slow.", dialog());
        assertNull(shadowOf(main).getNextStartedActivity());

        // reset() clears the earlier dialog, so the next assertion sees a dialog shown by this
        // click.
        ShadowAlertDialog.reset();
        // EDGE counts as too slow. Each of UMTS, HSPAP and EVDO_A below passes and opens
        // login_page.
        network(TelephonyManager.NETWORK_TYPE_EDGE);
        click(main, R.id.btn_activity_main_start_app);
        assertEquals("Internet is not Found or Speed is too slow.", dialog());

        for (int type : new int[] {TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_EVDO_A})
        {
            network(type);
            click(main, R.id.btn_activity_main_start_app);
            follow(main, login_page.class);
        }
    }

    @Test
    public void theLoginPageWaitsForALocation()
    {
        LocationManager lm = app.getSystemService(LocationManager.class);
        // With no GPS fix and no network provider, start opens nothing. Enabling the network
        // provider with a last location then lets it through.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.btn_activity_main_start_app);
        assertNull(shadowOf(main).getNextStartedActivity());

        Location loc = new Location(LocationManager.NETWORK_PROVIDER);
        loc.setLatitude(25.611111);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, loc);
        click(main, R.id.btn_activity_main_start_app);
        follow(main, login_page.class);
    }
}
