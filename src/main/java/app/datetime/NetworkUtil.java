/*
 * Classifies the device's connection as disconnected, Wi-Fi or mobile. A config override can force
 * the mobile or Wi-Fi answer whenever some network is available.
 */
package app.datetime;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core.common.AppConfig;

public class NetworkUtil {

    public static StreamRequest getConnectionType(Context context) {
        // A null context is treated as having no connection.
        if (context == null) return StreamRequest.DISCONNECT;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (null == netInfo || !netInfo.isAvailable()) {
            return StreamRequest.DISCONNECT;
        } else if (AppConfig.USE_NETWORK_OVERRIDE) {
            return AppConfig.NETWORK_IS_MOBILE ?
                StreamRequest.MOBILE : StreamRequest.WIFI;
        } else {
            // Any type other than mobile, such as Ethernet, is reported as WIFI.
            return netInfo.getType() == ConnectivityManager.TYPE_MOBILE ?
                StreamRequest.MOBILE : StreamRequest.WIFI;
        }
    }

    public static enum StreamRequest {
        DISCONNECT,
        WIFI,
        MOBILE,
    }

}
