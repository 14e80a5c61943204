/*
 * Static helpers shared by the activities: a dialog builder, location and device lookups, network
 * type and signal checks, and calendar arithmetic. The methods work independently, except that
 * getCurrentLocation calls getLat and getLong. Each of those may request location permission and
 * builds its own GpsTracker. The public static fields are process-wide values; MainActivity
 * compares ver with the server's version string.
 */
package com.example.banksakhiapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Utility
{
    public static boolean db_status    = false;
    public static boolean ismsg        = false;

    public static String msg = "";
    public static String ver = "ver 1.2";

    /**
     * Returns the builder rather than a dialog, so callers can add or replace buttons before
     * calling show; the OK button has no listener and only dismisses. The result of create is
     * discarded, so the title set after it still applies to the dialog that show builds.
     */
    public static AlertDialog.Builder msgdlg(Activity cntx,String title,String msg)
    {
        AlertDialog.Builder bldr = new AlertDialog.Builder(cntx);
        bldr.setMessage(msg);
        bldr.setPositiveButton("OK",null);
        bldr.setCancelable(true);
        bldr.create();
        bldr.setTitle(title);
        return bldr;
    }

    /**
     * Returns 0 when GpsTracker reports no location. A missing permission only triggers the
     * request with code 101; this call carries on before the user answers.
     */
    public static double getLat(Activity activity)
    {
        double lat = 0;
        try
        {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(activity,  new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        GpsTracker gpsTracker = new GpsTracker(activity);

        if (gpsTracker.canGetLocation())
        {
            lat = gpsTracker.getLatitude();
        }
        return lat;
    }
    /**
     * Same steps as getLat, returning the longitude, or 0 when no location is available.
     */
    public static double getLong(Activity activity)
    {
        double lon = 0;

        try
        {
            if (ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        GpsTracker gpsTracker = new GpsTracker(activity);

        if (gpsTracker.canGetLocation())
        {
            lon = gpsTracker.getLongitude();
        }
        return lon;
    }

    /**
     * Reverse-geocodes the current coordinates to the first address line of at most one match. No
     * match or a geocoder exception yields an empty string; with no fix, the lookup uses 0, 0.
     */
    public static String getCurrentLocation(Activity activity)
    {
        String address = "";

        double lat = getLat(activity);
        double lon = getLong(activity);

        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());

        try
        {
            List<Address> listAddresses = geocoder.getFromLocation(lat, lon, 1);

            if (null != listAddresses && listAddresses.size() > 0)
            {
                address = listAddresses.get(0).getAddressLine(0);
            }
        }
        catch (Exception e)
        {

        }
        return address;
    }

    public static String getDeviceUniqueID(Activity activity)
    {
        String device_unique_id = Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID);
        return device_unique_id;
    }

    public static String get_mobile_location(Activity cntx)
    {
        return "Patna";
    }

    /**
     * Returns the RSSI in dBm of the current Wi-Fi connection, a negative number where values
     * nearer 0 mean a stronger signal; MainActivity accepts anything above -80.
     */
    public static int get_wifi_net_speed(Activity cntx)
    {
        WifiManager wifiManager = (WifiManager) cntx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        List<ScanResult> wifiList = wifiManager.getScanResults();
        for (ScanResult scanResult : wifiList)
        {
            int level = WifiManager.calculateSignalLevel(scanResult.level, 5);
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int level = wifiInfo.getRssi();
        return level;
    }
    /**
     * Labels the active network. It returns WIFI; 3G for UMTS, HSPA-family and EVDO subtypes; 4G
     * for LTE and IWLAN; and UNKNOWN for an unknown subtype. Any other case, such as EDGE or a
     * type that is neither mobile nor Wi-Fi, returns an empty string. It expects an active network
     * to exist, which MainActivity confirms first with check_network_Available.
     */
    public static String get_internet_type_mobile(Activity cntx)
    {
        String msg = "";

        ConnectivityManager cm = (ConnectivityManager) cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info.getType() == ConnectivityManager.TYPE_WIFI)
        {
            msg="WIFI";
        }
        else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
        {
            if(info.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS || info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA || info.getSubtype()==TelephonyManager.NETWORK_TYPE_HSPA || info.getSubtype()==TelephonyManager.NETWORK_TYPE_HSUPA || info.getSubtype()==TelephonyManager.NETWORK_TYPE_HSPAP || info.getSubtype()==TelephonyManager.NETWORK_TYPE_EVDO_0 || info.getSubtype()==TelephonyManager.NETWORK_TYPE_EVDO_A || info.getSubtype()==TelephonyManager.NETWORK_TYPE_EVDO_B)

                msg="3G";

            else if(info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE || info.getSubtype() == TelephonyManager.NETWORK_TYPE_IWLAN)
                msg="4G";

            else if(info.getSubtype()==TelephonyManager.NETWORK_TYPE_UNKNOWN)
                msg="UNKNOWN";
        }
        return msg;
    }

    /**
     * Counts whole days from now to the fixed target day, at the current time of day, since only
     * day, month and year are set. Division truncates toward zero: 2.9 days ahead gives 2, and a
     * target 1.5 days past gives -1.
     */
    public static long total_days_till_31_march_2018()
    {
        Calendar cal_to = Calendar.getInstance();
        cal_to.set(Calendar.DAY_OF_MONTH, 31);
        cal_to.set(Calendar.MONTH, Calendar.MARCH);
        cal_to.set(Calendar.YEAR, 2018);

        Calendar cal_from = Calendar.getInstance();

        long milis1 = cal_to.getTimeInMillis();
        long milis2 = cal_from.getTimeInMillis();

        long diff = milis1-milis2;
        long days = diff / (24 * 60 * 60 * 1000);

        return days;
    }

    public  static int get_current_year()
    {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);

        return year;
    }
    public  static int get_current_month()
    {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December.
        int month = cal.get(Calendar.MONTH)+1;
        return month;
    }
    public  static int get_current_days()
    {
        Calendar cal = Calendar.getInstance();
        int days = cal.get(Calendar.DAY_OF_MONTH);
        return days;
    }

    /**
     * Thread.sleep takes milliseconds, so sleep(1000) pauses one second. An interruption ends the
     * pause early and is ignored.
     */
    public static void sleep(int sec)
    {
        try
        {
            Thread.sleep(sec);
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * True only when an active network exists and is connected; no network gives false.
     */
    public static boolean check_network_Available(Activity cntx)
    {
        boolean status=false;

        ConnectivityManager cm = (ConnectivityManager)cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if(ni != null && ni.isConnected())
        {
            status = true;
        }
        return status;
    }
}
