/*
 * Picks one of three ways to fill the advertising fields and runs it on its own thread. With
 * Google Play services usable, the id comes from AdvertisingIdClient; on devices whose
 * manufacturer matches the checked name it comes from system secure settings; otherwise a random
 * GUID is used. The GUID is created once and then read back under GUID_KEY, so it is reused
 * whenever tracking is limited or no platform id exists. The static accessors let the anonymous
 * task bodies read and write the instance's fields.
 */
package app.info;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import app.util.Logger;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.spotxchange.internal.SPXContext;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Holds the advertising id, the limit-ad-tracking flag and the id's type. One background task
 * started in the constructor fills them, and readers wait on that task.
 */
public class AdvertisingInfo {

    public static final String TAG = "a";

    public SPXContext context;
    /**
     * Written by the task thread; readers go through infoTask.get(), whose completion makes those
     * writes visible to them.
     */
    public String advertisingId = null;
    public String idType = null;
    public boolean limitAdTracking = false;
    public FutureTask<Void> infoTask = null;
    public static final String GUID_KEY = "advertising_info.guid";

    public AdvertisingInfo(SPXContext context) {
        this.context = context;

        infoTask = createInfoTask();
        // Each instance gets a new cached thread pool, and the lookup starts immediately.
        Executors.newCachedThreadPool().submit(infoTask);
    }

    public boolean isLimitAdTrackingReady() {
        // getAdvertisingId is called only to wait for the task; the flag stays false if the task
        // ended without setting it.
        getAdvertisingId();
        return limitAdTracking;
    }

    // Waits for the lookup task when no id is known yet.
    @NonNull
    public String getAdvertisingId() {
        // Fast path with no blocking once the task has run and produced an id.
        if (infoTask.isDone() && this.advertisingId != null) {
            return this.advertisingId;
        }

        try {
            // Blocks until the task finishes. An id still null afterwards, as when the Play
            // services lookup throws or the settings value is missing, falls through to return
            // null.
            infoTask.get();
            if (this.advertisingId != null) {
                return this.advertisingId;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the interrupted wait cleared, so callers further up
            // can still see it.
            Thread.currentThread().interrupt();
            Logger.error(TAG,
                    String.format("AdvertisingInfo.Info.getInfo() Interrupted: %s", e.getMessage()));
        } catch (ExecutionException e) {
            Logger.error(TAG,
                    String.format("AdvertisingInfo.Info.getInfo() Execution Exception: %s",
                            e.getMessage()));
        } catch (Exception e) {
            Logger.error(TAG,
                    String.format("AdvertisingInfo.Info.getInfo() Exception: %s", e.getMessage()));
        }
        return null;
    }

    /**
     * Same wait as isLimitAdTrackingReady; idType stays null until the task sets it.
     */
    public String getIdType() {
        getAdvertisingId();
        return idType;
    }

    private FutureTask<Void> createInfoTask() {
        // Checks run in order and the first that applies wins: Play services, then the
        // manufacturer settings, then the GUID-only task.
        try {
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            if (availability.isGooglePlayServicesAvailable(
                    context.g()) == ConnectionResult.SUCCESS) {
                return new FutureTask<Void>(
                        new Callable<Void>() {
                            @NonNull
                            @Override
                            public Void call() {
                                try {
                                    // Blocking call to Play services; it must not run on the main
                                    // thread, and here it runs on the task's thread.
                                    AdvertisingIdClient.Info adInfo =
                                            AdvertisingIdClient.getAdvertisingIdInfo(
                                                    getContext(AdvertisingInfo.this).g());
                                    // When tracking is limited, the Play services id is not kept.
                                    // A persisted GUID is used instead and the id type
                                    // becomes "sessionid".
                                    setLimitAdTracking(AdvertisingInfo.this, adInfo.isLimitAdTrackingEnabled());
                                    if (!isLimitAdTracking(AdvertisingInfo.this)) {
                                        setAdvertisingId(AdvertisingInfo.this, adInfo.getId());
                                        setIdType(AdvertisingInfo.this, "aaid");
                                    } else {
                                        setAdvertisingId(AdvertisingInfo.this, getGuid(AdvertisingInfo.this));
                                        setIdType(AdvertisingInfo.this, "sessionid");
                                    }
                                } catch (IOException
                                        | IllegalStateException
                                        | GooglePlayServicesNotAvailableException
                                        | GooglePlayServicesRepairableException e) {
                                    // Only logs, so advertisingId and idType stay null and no GUID
                                    // fallback is tried.
                                    Logger.info(getTag(), "Google Play Services Not Found!");
                                }
                                return null;
                            }
                        });
            }
        } catch (NoClassDefFoundError e) {
            // Raised when the Play services classes are absent at runtime; the method then goes on
            // to the checks below.
            Logger.info(TAG, "Google Api Availability Not Found!");
        }

        // Manufacturer name is compared case-insensitively.
        if ("Amazon".equalsIgnoreCase(Build.MANUFACTURER)) {
            return new FutureTask<Void>(
                    new Callable<Void>() {
                        @NonNull
                        @Override
                        public Void call() {
                            ContentResolver cr = getContext(AdvertisingInfo.this).g().getContentResolver();
                            // -1 is the default for a missing setting and lands in the default
                            // branch. 0 gives the settings id with type afaid and tracking not
                            // limited; 1 gives the GUID with type sessionid and tracking limited;
                            // anything else gives the GUID as sessionid with tracking not limited.
                            int limitAdTrack =
                                    Settings.Secure.getInt(
                                            cr, "limit_ad_tracking", -1);
                            switch (limitAdTrack) {
                                case 0:
                                    setAdvertisingId(AdvertisingInfo.this,
                                            Settings.Secure.getString(
                                                    cr, "advertising_id"));
                                    setIdType(AdvertisingInfo.this, "afaid");
                                    setLimitAdTracking(AdvertisingInfo.this, false);
                                    break;
                                case 1:
                                    setAdvertisingId(AdvertisingInfo.this, getGuid(AdvertisingInfo.this));
                                    setIdType(AdvertisingInfo.this, "sessionid");
                                    setLimitAdTracking(AdvertisingInfo.this, true);
                                    break;
                                default:
                                    setAdvertisingId(AdvertisingInfo.this, getGuid(AdvertisingInfo.this));
                                    setIdType(AdvertisingInfo.this, "sessionid");
                                    setLimitAdTracking(AdvertisingInfo.this, false);
                                    break;
                            }
                            return null;
                        }
                    });
        }

        // Used when neither lookup applies: always the GUID as sessionid, tracking not limited.
        return new FutureTask<Void>(
                new Callable<Void>() {
                    @NonNull
                    @Override
                    public Void call() {
                        setAdvertisingId(AdvertisingInfo.this, getGuid(AdvertisingInfo.this));
                        setIdType(AdvertisingInfo.this, "sessionid");
                        setLimitAdTracking(AdvertisingInfo.this, false);
                        return null;
                    }
                });
    }

    public static String getGuid(AdvertisingInfo info) {
        return info.getOrCreateGuid();
    }

    public static boolean isLimitAdTracking(AdvertisingInfo info) {
        return info.limitAdTracking;
    }

    /**
     * The setters return the value they store.
     */
    public static boolean setLimitAdTracking(AdvertisingInfo info, boolean limited) {
        info.limitAdTracking = limited;
        return limited;
    }

    public static String setAdvertisingId(AdvertisingInfo info, String id) {
        info.advertisingId = id;
        return id;
    }

    public static String setIdType(AdvertisingInfo info, String type) {
        info.idType = type;
        return type;
    }

    public static SPXContext getContext(AdvertisingInfo info) {
        return info.context;
    }

    public static String getTag() {
        return TAG;
    }

    @NonNull
    private String getOrCreateGuid() {
        // A missing value creates a random UUID and saves it, so later calls, including after
        // restarts while the stored value survives, return the same GUID.
        String guid = context.c().getString(GUID_KEY, null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            saveGuid(guid);
        }
        return guid;
    }

    private void saveGuid(@NonNull String guid) {
        SharedPreferences.Editor edit = context.c().edit();
        edit.putString(GUID_KEY, guid);
        // apply() commits in memory at once and writes to disk in the background, so an immediate
        // re-read already sees the new value.
        edit.apply();
    }
}
