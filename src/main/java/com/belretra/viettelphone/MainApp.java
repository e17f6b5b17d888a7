/*
 * Configures the app when the process starts and tracks whether it is in the foreground. onCreate
 * fills AppConfig with page URLs and pixel sizes, installs a tracker that counts started
 * activities to set appState, and registers notificationReceiver for in-app broadcasts. It then
 * requests a push token and starts the stream client and the reservation manager. The receiver
 * answers broadcasts fired by notification taps: depending on appState it calls bringAppToFront
 * and passes the "NOTIFICATION" bundle to the activity last recorded through setCurrentActivity.
 */
package com.belretra.viettelphone;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.core.common.application.MainApplication;
import app.remote.ProgramRepository;
import app.support.ReservationManager;
import app.support.SessionManager;
import app.core.common.AppConfig;
import app.stream.StreamClient;

import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pushwoosh.Pushwoosh;
import com.pushwoosh.tags.Tags;

public class MainApp extends MainApplication {

    public static final String TAG = MainApp.class.getSimpleName();
    /**
     * Changes only through setCurrentActivity; while it is null the receiver drops notification
     * bundles.
     */
    public Activity currentActivity;

    public static ProgramRepository.SortType defaultSort = ProgramRepository.SortType.Recent;
    public static int badgeCount = 0;

    public static FirebaseAnalytics analytics;

    /**
     * Looks the instance up from appContext on every call and overwrites the cached static field
     * each time.
     */
    public static FirebaseAnalytics getAnalytics() {
        analytics = FirebaseAnalytics.getInstance(appContext);
        return analytics;
    }

    /**
     * Queries every MAIN/LAUNCHER activity and returns the class name of the first one whose
     * package matches this app's, ignoring case. Returns null when none matches, and
     * updateBadgeCount then skips the badge.
     */
    public static String getLauncherActivityName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            if (info.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                return info.activityInfo.name;
            }
        }
        return null;
    }

    private void registerPushwoosh() {

        // The callback stores the token in SessionManager only on success; on failure it only
        // logs.
        Pushwoosh.getInstance().registerForPushNotifications(result -> {
            if (result.isSuccess()) {
                Log.d(TAG, "Successfully registered for push notifications with token: " + result.getData());

                SessionManager.getInstance().setPushToken(result.getData());

            } else {
                Log.d(TAG, "Failed to register for push notifications:u " + result.getException().getMessage());
            }
        });
        // Runs right after the registration request rather than inside its callback, so whether
        // the tag is sent depends only on AppConfig.isPlaybackPaused.
        if (AppConfig.isPlaybackPaused) {
            Pushwoosh.getInstance().sendTags(Tags.intTag("HANOI", 42));
        }
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.baseUrl = getString(R.string.server_url);
        // Both page paths are appended directly to baseUrl, so server_url must end with a slash
        // for these URLs to be well formed.
        AppConfig.aboutPhoneUrl = AppConfig.baseUrl + "pages/about.html";
        AppConfig.policyUrl = AppConfig.baseUrl + "pages/policy.html";

        // getDimension returns pixels as a float, and each cast drops the fraction. rowHeightPx is
        // therefore pixels plus 10: 48.7px becomes 58.
        AppConfig.playerHeight = (int) getApplicationContext().getResources().getDimension(R.dimen.player_height);
        AppConfig.closeButtonSize = (int) getApplicationContext().getResources().getDimension(R.dimen.close_size);
        AppConfig.rowHeightPx = (int) getApplicationContext().getResources().getDimension(R.dimen.barHeight) + 10;
        AppConfig.minimizeMarginBottom = (int) getApplicationContext().getResources().getDimension(R.dimen.minimize_margin_bottom);
        AppConfig.pinLength = 0;

        // Registered in onCreate, before any activity exists, so the start count begins at zero.
        registerActivityLifecycleCallbacks(new LifecycleTracker());
        // The filter matches two actions: the package name, broadcast by taps on notifications
        // without a key, and "NOTIFICATION", broadcast by taps that carry one.
        // RECEIVER_NOT_EXPORTED limits senders to this app.
        IntentFilter filter = new IntentFilter(getPackageName());
        filter.addAction("NOTIFICATION");
        ContextCompat.registerReceiver(this, notificationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        registerPushwoosh();

       StreamClient.getInstance().init();
        // a reminder pops up at its time whether or not a player was opened
        ReservationManager.getInstance().init(this);
    }

    public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

        public int startedActivities = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Runs whenever any activity is created, not just the first: it clears the launcher
            // badge, the stored count and every shown notification.
            updateBadgeCount(activity, 0);
            badgeCount = 0;
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ++startedActivities;
            // Example: opening the app takes the count from 0 to 1, giving RETURNED_TO_FOREGROUND.
            // When that activity opens another, the new one starts before the old one stops, so
            // the count goes to 2 (FOREGROUND) and back to 1 without a state change.
            if (startedActivities == 1) {
                appState = AppState.RETURNED_TO_FOREGROUND;
            } else if (startedActivities > 1) {
                appState = AppState.FOREGROUND;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            --startedActivities;
            // Only stopping the last started activity marks the app BACKGROUND.
            if (startedActivities == 0) {
                appState = AppState.BACKGROUND;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    public BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Log.e("mReceiver", "mReceiver - action " + action);


            if (action.equals("NOTIFICATION")) {
                // In the background the bundle goes to the current activity directly from this
                // callback after bringAppToFront; otherwise it is posted with runOnUiThread. Only
                // a NavigationActivity receives it.
                if (appState == AppState.BACKGROUND) {
                    bringAppToFront(context);
                    final Activity current = getCurrentActivity();
                    if (null != current) {
                        if (current instanceof NavigationActivity) {
                            ((NavigationActivity) current).handleNotificationBundle(intent.getBundleExtra("NOTIFICATION"));
                        }
                    }
                } else {

                    final Activity current = getCurrentActivity();
                    if (null != current) {
                        if (current instanceof NavigationActivity) {
                            current.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((NavigationActivity) current).handleNotificationBundle(intent.getBundleExtra("NOTIFICATION"));
                                }
                            });
                        }
                    }
                }
            } else {
                // Reached by the package-name action, whose intent carries no bundle.
                bringAppToFront(context);
            }
        }
    };

    public int notificationRequestCode = 9669;

    /**
     * Uses the same "NOTIFICATION" key the receiver reads; does nothing if either argument is
     * null.
     */
    public void attachNotificationBundle(Intent intent, Bundle bundle) {
        if (null != bundle) {
            if (null != intent) {
                intent.putExtra("NOTIFICATION", bundle);
            }
        }
    }

    /**
     * Broadcasts the count with this package and its launcher class for launchers that listen for
     * BADGE_COUNT_UPDATE; sends nothing when no launcher activity is found.
     */
    public static void updateBadgeCount(Context context, int cnt) {

        String launcherActivity = getLauncherActivityName(context);
        if (launcherActivity == null) return;

        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badgeIntent.putExtra("badge_count", cnt);
        badgeIntent.putExtra("badge_count_package_name", context.getPackageName());
        badgeIntent.putExtra("badge_count_class_name", launcherActivity);
        context.sendBroadcast(badgeIntent);
    }
}
