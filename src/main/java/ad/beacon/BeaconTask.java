/*
 * Fires one beacon as a GET to the message's "url" entry, run through call, typically on the
 * beacon pool. The outcome goes back to runtime.b as a StatusMessage addressed to the beacon
 * message. The status is "ok" for a 2xx or 3xx response and "error" for a bad URL, any other code
 * or a failed request.
 */
package ad.beacon;

import ad.api.Message2;
import androidx.annotation.Nullable;
import app.util.Logger;

import com.spotxchange.internal.runtime.SPXRuntime;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class BeaconTask implements Callable<String> {
    public static final String TAG = "a";
    public Message2 message;
    public SPXRuntime runtime;

    public BeaconTask(final Message2 message, final SPXRuntime runtime) {
        this.message = message;
        this.runtime = runtime;
    }

    @Nullable
    private URL getBeaconUrl() {
        String urlstring = message.getString("url");
        if (urlstring == null) {
            return null;
        }

        // Protocol-relative URLs get an https scheme; any other URL must start with http or
        // market, or no URL is returned.
        if (urlstring.startsWith("//")) {
            urlstring = "https:" + urlstring;
        } else if (!(urlstring.startsWith("http") || urlstring.startsWith("market"))) {
            return null;
        }

        try {
            return new URL(urlstring);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Nullable
    @Override
    public String call() throws IOException {

        URL beaconUrl = getBeaconUrl();

        // A missing or invalid URL returns an empty string instead of a response code.
        if (beaconUrl == null) {
            sendStatus(false);
            return "";
        }

        Logger.debug(TAG, beaconUrl.toString());

        String responseCode = "---";

        HttpURLConnection connection;
        // The default cookie handler is cleared only while the connection is opened, then
        // restored. The class lock keeps code that locks the same class from swapping it
        // meanwhile. If getDefault or setDefault throws SecurityException, currentHandler stays
        // null and nothing is restored.
        synchronized (CookieHandler.class) {
            CookieHandler currentHandler = null;
            try {
                // Save current CookieManager
                CookieHandler savedHandler = CookieHandler.getDefault();
                // Apply a new blank cookie manager
                CookieHandler.setDefault(null);
                currentHandler = savedHandler;
            } catch (SecurityException ignored) {
            }

            connection = (HttpURLConnection) beaconUrl.openConnection();

            if (currentHandler != null) {
                // Restore our CookieManager
                CookieHandler.setDefault(currentHandler);
            }
        }

        connection.setRequestMethod("GET");
        connection.setRequestProperty("User-Agent", runtime.b());
        connection.setRequestProperty("X-Device-User-Agent", System.getProperty("http.agent"));

        try {
            int code = connection.getResponseCode();
            responseCode = String.valueOf(code);
            Logger.debug("BeaconPool", "Fire Beacon response: " + responseCode);

            // Codes 200 through 399 count as success, e.g. 302 is ok and 404 is an error.
            if ((HttpURLConnection.HTTP_OK <= code && code < HttpURLConnection.HTTP_BAD_REQUEST)) {
                sendStatus(true);
            } else {
                sendStatus(false);
            }

        } catch (Exception ex) {
            sendStatus(false);
        } finally {
            connection.disconnect();
        }

        // Still "---" when getResponseCode threw.
        return responseCode;
    }

    private void sendStatus(final boolean status) {
        HashMap<String, Object> statusData = new HashMap<>();
        statusData.put("status", status ? "ok" : "error");

        // This constructor sets the recipient to "Message_" plus the beacon message's id.
        Message2 msg = new Message2("StatusMessage", message, statusData);
        runtime.b(msg);
    }

}
