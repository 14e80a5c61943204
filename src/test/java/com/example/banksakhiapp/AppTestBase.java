/*
 * Shared Robolectric base for the tests. Before each test it points Connectivity at the local
 * service started by WebServiceStandIn, makes AsyncTasks run inline, grants location and storage
 * permissions, gives GPS a fixed last known location, reports a connected LTE network and resets
 * every user_info field to an empty string. The static helpers seed the service's database, launch
 * screens and drive their views, calling idle after each action so that posted main-thread work,
 * such as task results and dialogs, has run before the test asserts.
 */
package com.example.banksakhiapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import webservice.WebServiceStandIn;

/** The device (location, LTE network, permissions) and the web-service stand-in that every test starts from. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    Application app;

    @Before
    public void startDevice() throws Exception
    {
        Connectivity.URL = WebServiceStandIn.start();
        // Running each task on the calling thread means doInBackground has finished when execute
        // returns; the result still reaches the screen through the main looper, which idle drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = app.getSystemService(LocationManager.class);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(25.594095);
        loc.setLongitude(85.137566);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(new ArrayList<>());
        network(TelephonyManager.NETWORK_TYPE_LTE);
        // The user_info fields are static, so without this reset one test's login would carry into
        // the next.
        user_info.ulevel = user_info.user_nm = user_info.user_id = "";
        user_info.dist_code = user_info.block_code = user_info.panch_code = "";
        user_info.dist_nm = user_info.block_nm = user_info.panch_nm = "";
    }

    @After
    public void stopTasks()
    {
        // Resets the shadow's static task state, including the executor override set in
        // startDevice, between tests.
        ShadowPausedAsyncTask.reset();
    }

    /** A connected mobile network of the given TelephonyManager type; null: none. */
    void network(Integer type)
    {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The network is reported as mobile and connected with the given subtype, e.g.
        // NETWORK_TYPE_LTE from startDevice.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, type, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs a statement on the stand-in's database, values as parameters. */
    static void sql(String qry, Object... values) throws Exception
    {
        try (PreparedStatement ps = WebServiceStandIn.db().prepareStatement(qry))
        {
            // JDBC parameters are 1-based, hence i + 1; the values bind in order to the '?' marks.
            for (int i = 0; i < values.length; i++)
                ps.setObject(i + 1, values[i]);
            ps.execute();
        }
    }

    /** The first column of the first row, or null. */
    static String value(String qry, Object... values) throws Exception
    {
        try (PreparedStatement ps = WebServiceStandIn.db().prepareStatement(qry))
        {
            for (int i = 0; i < values.length; i++)
                ps.setObject(i + 1, values[i]);
            ResultSet rs = ps.executeQuery();
            // Only the first column of the first row is read, and an empty result gives null
            // rather than an exception.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Patna district, Phulwari block, Gonpura panchayat, one bank. */
    static void places() throws Exception
    {
        place("101", "Patna", "2001", "Phulwari", "30001", "Gonpura");
        sql("insert into m_bank(BANK_ID,BANK_FULL_NAME) values(?,?)", "7", "State Bank");
    }

    static void place(String dist, String distName, String block, String blockName, String panch, String panchName) throws Exception
    {
        // The block row carries the district id and the panchayat row carries the block id,
        // linking the three levels.
        sql("insert into m_district(DISTRICT_ID,DISTRICT_NAME) values(?,?)", dist, distName);
        sql("insert into m_block(BLOCK_ID,DISTRICT_ID,BLOCK_NAME) values(?,?,?)", block, dist, blockName);
        sql("insert into m_panchayat(PANCHAYAT_ID,BLOCK_ID,PANCHAYAT_NAME) values(?,?,?)", panch, block, panchName);
    }

    static void user(String id, String pwd, String level, String name, int active, String dist, String block, String panch) throws Exception
    {
        // Every user gets the same mobile number. An active value of 1 lets a user log in, and 0
        // leaves the user awaiting activation, as LoginTest shows.
        sql("insert into user_table(banksakhi_id,password,ulevel,user_name,active,dist_code,block_code,panchayat_code,mobile) values(?,?,?,?,?,?,?,?,?)",
                id, pwd, level, name, active, dist, block, panch, "9000000000");
    }

    static void idle()
    {
        // Runs everything queued on the main looper, including onPostExecute of the inline tasks
        // and posted dialog work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent)
    {
        // setup takes the activity through create, start, resume and visible, then idle lets tasks
        // started in onCreate deliver their results.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T launch(Class<T> screen)
    {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Opens the screen that the given one started last, asserting which it is. */
    static <T extends Activity> T follow(Activity from, Class<T> screen)
    {
        // Takes the next started intent from the shadow's queue, so each call consumes one start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return launch(screen, next);
    }

    static void choose(Spinner spinner, int position)
    {
        // Selection listeners run through the main looper, so idle lets them and any load they
        // start finish.
        spinner.setSelection(position);
        idle();
    }

    static void type(Activity activity, int id, String text)
    {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id)
    {
        // performClick runs the listener at once, and idle then flushes the work it queued.
        activity.findViewById(id).performClick();
        idle();
    }

    static String dialog()
    {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Only the most recent dialog is visible, so an earlier message is gone once another
        // dialog appears; the result is null when no dialog exists.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
