/*
 * Backs the LocationManager interface with the platform location service. c() chooses a provider
 * from the granted permissions, seeds lastLocation from the last known fix and registers this
 * object for updates. onLocationChanged then overwrites lastLocation with each fix. d() and b()
 * only read that cached fix, and a() unregisters while keeping it.
 */
package location.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.util.Logger;

import com.spotxchange.internal.SPXContext;
import com.spotxchange.internal.utility.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationProvider implements LocationListener, LocationManager {

    public final String TAG = LocationProvider.class.getSimpleName();

    public SPXContext context;
    public Location lastLocation;
    /**
     * Null until c() gets past its permission check; a() then returns early.
     */
    public android.location.LocationManager systemLocationManager;

    public LocationProvider(SPXContext context) {
        this.context = context;
        this.lastLocation = null;
    }

    private String getBestProvider() {
        // Fine permission picks the passive provider, which only receives fixes requested by other
        // apps or services; coarse-only picks the network provider; neither gives null.
        if (hasFinePermission()) {
            return android.location.LocationManager.PASSIVE_PROVIDER;
        } else if (hasCoarsePermission()) {
            return android.location.LocationManager.NETWORK_PROVIDER;
        }

        return null;
    }

    private boolean hasCoarsePermission() {
        int permission = ContextCompat.checkSelfPermission(context.g(), "android.permission.ACCESS_COARSE_LOCATION");
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasFinePermission() {
        int permission = ContextCompat.checkSelfPermission(context.g(), "android.permission.ACCESS_FINE_LOCATION");
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    // Starts location updates.
    @SuppressLint("MissingPermission")
    @Override
    public void c() {
        // Defaults of 35000 ms and 100 m apply when the keys are absent.
        Long minUpdateTime = context.c().getLong("dlm.min_update_time", 35000L);
        float minUpdateDistance = context.c().getFloat("dlm.min_update_distance", 100f);

        if (!hasCoarsePermission() && !hasFinePermission()) {
            Logger.warn(TAG, "Location permission not granted.");
            return;
        }

        Context context = this.context.g();
        String provider = getBestProvider();
        systemLocationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (provider != null && systemLocationManager != null) {
            // May be null when the provider has no cached fix; lastLocation then stays null until
            // the first update.
            lastLocation = systemLocationManager.getLastKnownLocation(provider);
            // This overload delivers callbacks on the calling thread's Looper, so c() needs a
            // thread that has one.
            systemLocationManager.requestLocationUpdates(provider, minUpdateTime, minUpdateDistance, this);
        } else {
            Logger.warn(TAG, "Location not enabled.");
        }
    }

    // Stops location updates.
    @Override
    public void a() {
        if (systemLocationManager == null) return;

        if (hasFinePermission() || hasCoarsePermission()) {
            // Updates are removed only while a permission is still granted; lastLocation is kept.
            systemLocationManager.removeUpdates(this);
        }
    }

    // Returns the last known location.
    @Nullable
    @Override
    public Location d() {
        return lastLocation;
    }

    // Returns the country code of the last known location.
    @Nullable
    @Override
    public String b() {
        // Copied to a local so a concurrent onLocationChanged cannot swap it between the null
        // check and use.
        Location location = lastLocation;
        if (location == null) return null;
        Geocoder geocoder = new Geocoder(context.g(), Locale.getDefault());
        try {
            // Asks for at most one address; an IOException from the lookup is ignored and gives
            // null, as does an empty result.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (!addresses.isEmpty()) {
                return addresses.get(0).getCountryCode();
            }
        } catch (IOException e) {}
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.lastLocation = location;
    }

    /**
     * Status and provider changes are ignored; only new fixes matter.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
