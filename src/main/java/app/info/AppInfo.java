/*
 * Looks up the host app's package name, application info and package info once at construction. It
 * then reports name, version and package, fixed SDK name and version strings, and a random
 * per-install uid kept in storage.
 */
package app.info;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.spotxchange.internal.SPXContext;

import java.util.UUID;

public class AppInfo {
    public SPXContext context;
    public ApplicationInfo applicationInfo;
    public PackageInfo packageInfo;
    public String packageName;

    public static final String APP_UID_KEY = "app_info.uid";

    public AppInfo(SPXContext context) {
        this.context = context;
        packageName = "";

        // Any failure is only printed, leaving packageName empty or set and the two info fields
        // possibly unset; getAppName and getVersionName read those fields.
        try {
            PackageManager packageManager = this.context.g().getPackageManager();
            packageName = this.context.g().getPackageName();
            applicationInfo =
                    packageManager.getApplicationInfo(this.packageName, 0);
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAppName() {
        final PackageManager packageManager = context.g().getPackageManager();
        // The label is resolved through the package manager on each call rather than cached.
        return packageManager.getApplicationLabel(applicationInfo).toString();
    }

    @NonNull
    public String getOrCreateUid() {
        // Same create-once pattern as the advertising GUID but under APP_UID_KEY, so the two ids
        // are independent.
        String uid = context.c().getString(APP_UID_KEY, null);

        if (uid == null) {
            uid = UUID.randomUUID().toString();

            SharedPreferences.Editor edit = context.c().edit();
            edit.putString(APP_UID_KEY, uid);
            edit.apply();
        }

        return uid;
    }

    public static String getSdkName() {
        return "spotx-sdk-android";
    }

    public static String getSdkVersion() {
        return "4.8.1";
    }

    public String getVersionName() {
        return this.packageInfo.versionName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    @Override
    public String toString() {
        // Builds the text through getAppName and getVersionName, so it reflects their current
        // results.
        return "AppInfo: \n"
                + "          appPkg: "
                + getPackageName()
                + "\n"
                + "         appName: "
                + getAppName()
                + "\n"
                + "  appVersionName: "
                + getVersionName()
                + "\n";
    }
}
