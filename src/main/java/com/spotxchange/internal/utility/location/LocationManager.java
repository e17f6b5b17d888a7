package com.spotxchange.internal.utility.location;

import android.location.Location;

/**
 * The SDK's location source: the methods that location.provider.LocationProvider implements.
 */
public interface LocationManager {

    // Stops location updates.
    void a();

    // Returns the country code of the last known location.
    String b();

    // Starts location updates.
    void c();

    // Returns the last known location.
    Location d();
}
