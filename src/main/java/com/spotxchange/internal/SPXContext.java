package com.spotxchange.internal;

import android.app.Activity;
import android.content.SharedPreferences;

import app.info.AdvertisingInfo;
import app.info.AppInfo;

import com.spotxchange.internal.utility.location.LocationManager;

/**
 * What the ad SDK asks of its host: the methods that ad.sdk.AdContext implements.
 */
public interface SPXContext {

    // default shared preferences of the application
    SharedPreferences a();

    // advertising id information
    AdvertisingInfo b();

    // the SDK's own preferences
    SharedPreferences c();

    LocationManager d();

    // supported media formats
    String[] e();

    // information about the host application
    AppInfo f();

    Activity g();
}
