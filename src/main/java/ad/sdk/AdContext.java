/*
 * Gives the SDK the host activity and data sources built from it through single-letter accessors.
 * These sources are advertising info, app info, a location provider, two sets of shared
 * preferences and the supported media formats. Each object is created once and the same instance
 * is returned on every call.
 */
package ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.info.AdvertisingInfo;
import app.info.AppInfo;
import location.provider.LocationProvider;

import com.spotxchange.internal.SPXContext;
import com.spotxchange.internal.utility.location.LocationManager;

public class AdContext implements SPXContext {
    public final String tag = AdContext.class.getSimpleName();
    public final String[] mediaFormats = new String[]{"mp4", "vpaid_js"};
    public Activity activity;
    public SharedPreferences preferences;
    public LocationManager locationManager;
    public AdvertisingInfo adIdInfo;
    public AppInfo appInfo;

    public AdContext(Activity activity) {
        this.activity = activity;
        // AppInfo, LocationProvider and AdvertisingInfo receive this mid-construction; while
        // AppInfo is built, preferences, locationManager and adIdInfo are still null.
        appInfo = new AppInfo(this);
        preferences = activity.getSharedPreferences("SPOTX_SETTINGS", Context.MODE_PRIVATE);
        locationManager = new LocationProvider(this);
        adIdInfo = new AdvertisingInfo(this);
    }

    // default shared preferences of the application
    @Override
    public SharedPreferences a() {
        // Fetched through the activity's application context on each call, whereas c() returns the
        // instance stored by the constructor.
        return PreferenceManager.getDefaultSharedPreferences(g().getApplicationContext());
    }

    // advertising id information
    @Override
    public AdvertisingInfo b() {
        return adIdInfo;
    }

    // the SDK's own preferences
    @Override
    public SharedPreferences c() {
        return preferences;
    }

    @Override
    public LocationManager d() {
        return locationManager;
    }

    // supported media formats
    @Override
    public String[] e() {
        // The field array itself is returned, so a change by one caller is seen by every later
        // caller.
        return mediaFormats;
    }

    // information about the host application
    @Override
    public AppInfo f() {
        return appInfo;
    }

    @Override
    public Activity g() {
        return activity;
    }
}
