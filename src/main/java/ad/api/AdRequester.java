/*
 * Turns SDK calls into tagged Message2 objects and passes each to runtime.b. The calls covered are
 * ad and config requests, visibility and clip updates, and playback control commands. requestAds
 * and requestConfig build a JSON request body from the request plus device, app, location, consent
 * and player-size data drawn from context. Each then registers a Response for the expected reply
 * tag and blocks until that reply arrives or the wait fails. startPlayback waits the same way for
 * a status reply; every other command is sent without registering a Response.
 */
package ad.api;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import app.util.Logger;
import app.info.AdvertisingInfo;
import app.info.AppInfo;
import app.info.ConsentPreferences;

import com.spotxchange.internal.SPXContext;
import com.spotxchange.internal.runtime.SPXRuntime;
import com.spotxchange.internal.utility.location.LocationManager;
import com.spotxchange.v4.SpotXRequest;
import com.spotxchange.v4.datamodel.SPXConfig;
import com.spotxchange.v4.datamodel.SpotXAdGroup;
import com.spotxchange.v4.exceptions.SPXException;
import com.spotxchange.v4.exceptions.SPXRuntimeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequester {

    public static final String TAG = "a";

    /**
     * Source of the advertising info, location manager, app info, media formats and activity read
     * in buildRequestBody, and passed to ConsentPreferences there.
     */
    public final SPXContext context;
    /**
     * Every outgoing message goes through b(message); its b() value becomes the device "ua" field
     * and the beacon user agent, and release calls a().
     */
    public final SPXRuntime runtime;

    public AdRequester(SPXContext context, SPXRuntime runtime) {
        this.context = context;
        this.runtime = runtime;
    }

    /**
     * Blocks the caller for up to 15 seconds, then parses the reply's "adGroup" object into a
     * SpotXAdGroup.
     */
    public SpotXAdGroup requestAds(SpotXRequest request) throws SPXException {
        Message2.Response pending;

        HashMap<String, Object> data = new HashMap<>();
        data.put("command", "getAds");
        // buildRequestJson returns null when the top-level body cannot be assembled, and that null
        // is then sent as the data.
        data.put("data", buildRequestJson(request));

        Message2 message = new Message2("SdkMessage", data);
        // The Response is registered on the message before runtime.b receives it.
        pending = message.newResponse("SdkAdsMessage");

        runtime.b(message);

        JSONObject resultAdGroup;
        try {
            synchronized (pending) {
                message = pending.get(15000, TimeUnit.MILLISECONDS);
                resultAdGroup = message.getJson("adGroup");
            }
        } catch (InterruptedException | ExecutionException | TimeoutException | NullPointerException e) {
            throw new SPXRuntimeException("Failed to send getAds", e);
        }

        // An error set on the Response takes precedence over the reply: it is rethrown as that
        // SPXException rather than parsed.
        if (pending.getError() != null) {
            throw pending.getError();
        }

        try {
            return new SpotXAdGroup(resultAdGroup);
        } catch (JSONException e) {
            Logger.error(TAG, "Failed to parse ads result");
            throw new SPXRuntimeException("Failed to parse ads result", e);
        }
    }

    /**
     * Same request and wait flow as requestAds, but the command is getConfig, the awaited reply
     * tag is SdkConfigMessage and the "config" object becomes an SPXConfig.
     */
    public SPXConfig requestConfig(SpotXRequest request) throws SPXException {

        Message2.Response pending;

        HashMap<String, Object> data = new HashMap<>();
        data.put("command", "getConfig");
        data.put("data", buildRequestJson(request));

        Message2 message = new Message2("SdkMessage", data);

        pending = message.newResponse("SdkConfigMessage");

        runtime.b(message);

        JSONObject resultConfig;
        try {
            synchronized (pending) {
                message = pending.get(15000, TimeUnit.MILLISECONDS);
                // A reply without a JSONObject under "config" leaves resultConfig null.
                resultConfig = message.getJson("config");
            }
        } catch (InterruptedException | ExecutionException | TimeoutException | NullPointerException e) {
            Logger.error(TAG, "Failed to send getConfig");
            throw new SPXRuntimeException("Failed to send getConfig", e);
        }

        if (pending.getError() != null) {
            throw pending.getError();
        }

        SPXConfig config = null;
        try {
            config = new SPXConfig(resultConfig);
        } catch (JSONException e) {
            Logger.error(TAG, "Unable to parse SdkConfig");
            throw new SPXRuntimeException("Unable to parse SdkConfig", e);
        }

        return config;
    }

    /**
     * No Response is registered here, so nothing waits for a reply; sendClip and the control
     * commands below work the same way.
     */
    public void sendVisibility(boolean isVisible) {

        HashMap<String, Object> data = new HashMap<>();
        data.put("isVisible", isVisible);

        Message2 message = new Message2("VisibilityMessage", data);

        runtime.b(message);
    }

    /**
     * Waits up to 5 seconds for a StatusMessage reply and returns true whenever a non-null reply
     * arrives in time, whatever its status field holds; interruption, execution failure or timeout
     * is logged and yields false.
     */
    public boolean startPlayback() {
        Message2.Response pending;

        Message2 message = buildControlMessage("start", null);
        pending = message.newStatusResponse();

        runtime.b(message);

        try {
            synchronized (pending) {
                message = pending.get(5000, TimeUnit.MILLISECONDS);

                return message != null;
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Logger.error(TAG, "Failed to send start ControlMessage");
        }
        return false;
    }

    public void stopPlayback() {
        Message2 message = buildControlMessage("stop", null);

        runtime.b(message);
    }

    /**
     * Unlike pause and resume, the params object is always built, so skip(false) still sends
     * {"data":{"skipAll":false}}.
     */
    public void skip(boolean broadcast) {

        JSONObject data = new JSONObject();
        JSONObject params = new JSONObject();

        try {
            params.put("skipAll", broadcast);
            data.put("data", params);
        } catch (JSONException ignored) {
        }

        Message2 message = buildControlMessage("skip", data);

        runtime.b(message);
    }

    public void pause(boolean broadcast) {
        Message2 message = buildControlMessage("pause", buildForceParams(broadcast));

        runtime.b(message);
    }

    public void play() {
        Message2 message = buildControlMessage("play", null);

        runtime.b(message);
    }

    public void resume(boolean broadcast) {
        Message2 message = buildControlMessage("resume", buildForceParams(broadcast));

        runtime.b(message);
    }

    public void close() {
        Message2 message = buildControlMessage("close", null);

        runtime.b(message);
    }

    public void sendClip(String clipRate, String clipUrl) {

        HashMap<String, Object> data = new HashMap<>();
        data.put("clip", clipRate);
        data.put("url", clipUrl);

        Message2 message = new Message2("ClipMessage", data);

        runtime.b(message);
    }

    public void release() {
        runtime.a();
    }

    @Nullable
    private JSONObject buildRequestJson(SpotXRequest request) {
        // Passes no extra custom entries, so the map loop in buildRequestBody is skipped for every
        // body built here.
        return buildRequestBody(request, null);
    }

    @Nullable
    private JSONObject buildRequestBody(SpotXRequest request, HashMap<String, List<String>> map) {

        AdvertisingInfo ai = context.b();

        JSONObject dev = new JSONObject();
        {
            try {
                dev.put("ifa", ai.getAdvertisingId());
                dev.put("ua", runtime.b());
                dev.put("lang", Locale.getDefault().getLanguage());
                dev.put("make", Build.MANUFACTURER);
                dev.put("model", Build.MODEL);
                dev.put("os", "Android");
                dev.put("osv", Build.VERSION.RELEASE);
                dev.put("dnt", ai.isLimitAdTrackingReady());
                dev.put("lmt", ai.isLimitAdTrackingReady());

                //noinspection ConstantConditions
                LocationManager lm = context.d();
                // Without a location fix, country, lat, lon and type are sent as JSON null; with
                // one, type is 1, and country is still null when lm.b() returns null.
                Location location = lm.d();
                JSONObject geo = new JSONObject();
                geo.put("country", location != null && lm.b() != null ? lm.b() : JSONObject.NULL);
                geo.put("lat", location != null ? location.getLatitude() : JSONObject.NULL);
                geo.put("lon", location != null ? location.getLongitude() : JSONObject.NULL);
                geo.put("type", location != null ? 1 : JSONObject.NULL);
                dev.put("geo", geo);

            } catch (JSONException e) {
                Logger.error(TAG, "Failed to create device JSON");
            }
        }

        JSONObject app = new JSONObject();

        try {

            AppInfo appInfo = context.f();

            JSONObject ext = new JSONObject();
            JSONObject spotxsdk = new JSONObject();

            spotxsdk.put("ver", AppInfo.getSdkVersion());
            spotxsdk.put("name", AppInfo.getSdkName());

            ext.put("spotxsdk", spotxsdk);
            app.put("ext", ext);


            app.put("bundle", appInfo.getPackageName());
            // uid and id carry the same getOrCreateUid value.
            app.put("uid", appInfo.getOrCreateUid());
            app.put("ver", appInfo.getVersionName());
            app.put("name", appInfo.getAppName());
            app.put("id", appInfo.getOrCreateUid());

        } catch (JSONException | NumberFormatException e) {

            Logger.error(TAG, "Failed to create app JSON");
        }

        // imp stays an empty object in every body.
        JSONObject imp = new JSONObject();

        JSONObject params = null;

        try {

            params = request.getParamJSON();
            params.put("placement_type", request.placementType);
            params.put("platform_type", "android");
            // The context's media format array is sent as the vpi JSON array.
            params.put("vpi", new JSONArray(Arrays.asList(context.e())));

            ConsentPreferences cp = new ConsentPreferences(context);

            // Each consent key below is added only for a non-empty value, so an unset preference
            // leaves its key out of params.
            String gdprValue = cp.getSubjectToGdpr();
            if (gdprValue != null && gdprValue.length() > 0) {
                params.put("regs[gdpr]", gdprValue);
            }

            String consent = cp.getConsentString();
            if (consent != null && consent.length() > 0) {
                params.put("user[consent]", consent);
            }

            String usp = cp.getUsPrivacyString();
            if (usp != null && usp.length() > 0) {
                params.put("us_privacy", usp);
            }

            String pubIab = cp.getTcString();
            int subjectToGdpr = cp.getGdprApplies();
            // gdpr_consent needs both a non-empty TC string and getGdprApplies() equal to 1; a TC
            // string with getGdprApplies() of 0 is left out.
            if (pubIab != null && pubIab.length() > 0 && subjectToGdpr == 1) {
                params.put("gdpr_consent", pubIab);
            }
        } catch (JSONException | NumberFormatException e) {
            Logger.error(TAG, "Failed to create param JSON");
            // A failure discards everything already added and sends empty params.
            params = new JSONObject();
        }

        JSONObject custom = null;
        try {
            custom = request.getCustomJSON();
            // Player size is derived only when the caller's custom JSON lacks either dimension;
            // both are then written, overwriting the one that was present.
            if (!custom.has("player_width") || !custom.has("player_height")) {
                float pixelDensity = 1.0f;
                float pixelScreenWidth = request.playerWidth;
                float pixelScreenHeight = request.playerHeight;

                // Fallback used when no activity or window manager is available and the player
                // size is too small.
                int screenWidth = 640;
                int screenHeight = 480;

                Activity activity = context.g();

                if (activity != null) {
                    WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    if (wm != null) {
                        DisplayMetrics metrics = new DisplayMetrics();
                        wm.getDefaultDisplay().getMetrics(metrics);
                        pixelDensity = metrics.density;
                        // Screen pixels are converted to density-independent units, e.g. 1080x1920
                        // px at density 2.625 gives 411x731.
                        screenWidth = (int) (metrics.widthPixels / pixelDensity);
                        screenHeight = (int) (metrics.heightPixels / pixelDensity);
                    }
                }

                // The player size is scaled the same way, e.g. 1280x720 at density 2.0 becomes
                // 640x360 and replaces the screen size. If either side is under 20 after scaling,
                // such as 0x0, the screen size is kept; without an activity the density stays 1.0.
                pixelScreenWidth /= pixelDensity;
                pixelScreenHeight /= pixelDensity;
                if (pixelScreenWidth >= 20 && pixelScreenHeight >= 20) {
                    screenWidth = (int) pixelScreenWidth;
                    screenHeight = (int) pixelScreenHeight;
                }

                custom.put("player_width", screenWidth);
                custom.put("player_height", screenHeight);
            }

            if (map != null) {
                for (Map.Entry<String, List<String>> e : map.entrySet()) {
                    // Each extra entry is sent as a JSON array and replaces any custom key of the
                    // same name, including the derived player dimensions.
                    custom.put(e.getKey(), new JSONArray(e.getValue()));
                }
            }

        } catch (JSONException e) {
            Logger.error(TAG, "Failed to create custom JSON");
        }

        JSONObject playback = null;
        try {
            playback = request.getPlaybackJSON();
            playback.put("device[ifatype]", ai.getIdType());
        } catch (JSONException e) {
            Logger.error(TAG, "Failed to create playback JSON");
        }

        JSONObject json = new JSONObject();
        try {
            json.put("apikey", request.apiKey);
            json.put("params", params);
            json.put("custom", custom);
            json.put("playback", playback);
            json.put("app", app);
            json.put("imp", imp);
            json.put("device", dev);
            json.put("supplychain", request.getSChain());

            // language is omitted when null or empty.
            if (request.language != null && !request.language.isEmpty()) {
                json.put("language", request.language);
            }
        } catch (JSONException e) {
            // Only this step can make the whole body null.
            Logger.error(TAG, "Failed to create request JSON");
            return null;
        }

        return json;
    }


    /**
     * Returns null when force is false, so pause or resume then send a null params value;
     * otherwise the result is {"data":{"force":true}}.
     */
    private JSONObject buildForceParams(final boolean force) {

        if (!force) {
            return null;
        }

        JSONObject root = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            data.put("force", true);
            root.put("data", data);
            return root;
        } catch (JSONException ignored) {
            return null;
        }
    }

    /**
     * Every control command shares the ControlMessage tag and differs only in the control name and
     * the params object, which may be null.
     */
    private Message2 buildControlMessage(String control, JSONObject params) {
        HashMap<String, Object> data = new HashMap<>();

        data.put("control", control);
        data.put("params", params);

        return new Message2("ControlMessage", data);
    }
}
