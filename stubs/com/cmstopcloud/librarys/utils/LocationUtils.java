// Stand-in for the maker's utility library (com.cmstopcloud.librarys): LocationUtils gives the last
// fix that Android's LocationManager holds, as a TencentLocation with its address parts from the
// Geocoder when it answers. It asks through the app's Application (CmsCloudApplication).
package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.drabetro.cloud.base.CmsCloudApplication;
import com.tencent.map.geolocation.TencentLocation;

import java.util.List;
import java.util.Locale;

public class LocationUtils {

    private static LocationUtils instance;

    /** The fix last turned into a TencentLocation (and its app), so the Geocoder is asked once per fix. */
    private Context lastContext;
    private Location lastFix;
    private TencentLocation lastLocation;

    public static synchronized LocationUtils getInstance() {
        if (instance == null) {
            instance = new LocationUtils();
        }
        return instance;
    }

    /** The newest last-known fix of any provider; null before the app starts, without permission or fix. */
    public synchronized TencentLocation getLocation() {
        Context context = CmsCloudApplication.getInstance();
        if (context == null) {
            return null;
        }
        Location best = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(false)) {
                Location fix = lm.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (best == null) {
            return null;
        }
        if (context != lastContext || lastFix == null || lastFix.getTime() != best.getTime()
                || lastFix.getLatitude() != best.getLatitude() || lastFix.getLongitude() != best.getLongitude()) {
            lastContext = context;
            lastFix = best;
            lastLocation = new TencentLocation(best, geocode(context, best));
        }
        return lastLocation;
    }

    private static Address geocode(Context context, Location fix) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
