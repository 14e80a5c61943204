/*
 * Reads the device's last known position once, in the constructor, and exposes it through
 * canGetLocation and the two coordinate getters; nothing refreshes it afterwards.
 */
package com.example.banksakhiapp;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GpsTracker
{
    Location location;

    public GpsTracker(Activity activity)
    {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try
        {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
            {
                // GPS is asked first; the null check means the network provider is read only when
                // GPS is off or has no fix. A missing location permission leaves location null.
                if (location == null && locationManager.isProviderEnabled(provider))
                {
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        }
        catch (SecurityException ex)
        {
            // no location permission yet
        }
    }

    public boolean canGetLocation()
    {
        return location != null;
    }

    public double getLatitude()
    {
        // With no fix both coordinates read as 0, which canGetLocation lets callers tell apart
        // from a real position.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude()
    {
        return location == null ? 0 : location.getLongitude();
    }
}
