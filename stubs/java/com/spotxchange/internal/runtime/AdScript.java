package com.spotxchange.internal.runtime;

import ad.api.Message2;
import app.core.common.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's JavaScript, the page that the real runtime loads into its WebView (the
 * ad network's SDK is not rebuilt). It answers the native side's messages the way that page does:
 * it asks the ad server at AppConfig.getBaseUrl() for the SDK config ("spotx/config") and the ads
 * ("spotx/ads"), plays the answered ads on a clock (nothing is decoded), reports their events,
 * asks for their tracking URLs to be fired, pulses a heartbeat each second while it holds ads, and
 * opens an ad's click-through when the ad is clicked.
 * Everything runs on the page's own thread, in the order the messages arrive.
 */
public class AdScript {
    public final SPXRuntime runtime;
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "AdScript");
        t.setDaemon(true);
        return t;
    });

    private JSONArray ads = new JSONArray();
    private int index = -1;
    private int seconds;
    private boolean paused;
    private boolean skippable;
    private ScheduledFuture<?> clock;
    private ScheduledFuture<?> heartbeat;

    public AdScript(SPXRuntime runtime) {
        this.runtime = runtime;
    }

    public void post(final Message2 message) {
        thread.execute(() -> handle(message));
    }

    /**
     * The user tapped the playing ad: its click-through is reported, tracked and opened.
     */
    public void click() {
        thread.execute(() -> {
            JSONObject ad = currentAd();
            if (ad == null) {
                return;
            }
            event("AdClickThru", null);
            beacon("click");
            String url = ad.optString("clickThrough", null);
            if (url != null) {
                Object[] observers;
                synchronized (runtime.mObservers) {
                    observers = runtime.mObservers.toArray();
                }
                for (Object o : observers) {
                    ((SPXRuntime.Observer) o).openUrl(url);
                }
            }
        });
    }

    private void handle(Message2 message) {
        if (message.tag.equals("SdkMessage")) {
            String command = message.getString("command");
            if ("getConfig".equals(command)) {
                reply(message, "SdkConfigMessage", "config", "spotx/config");
            } else if ("getAds".equals(command)) {
                reply(message, "SdkAdsMessage", "adGroup", "spotx/ads");
            }
        } else if (message.tag.equals("ControlMessage")) {
            control(message);
        }
    }

    private void reply(Message2 request, String tag, String key, String path) {
        HashMap<String, Object> data = new HashMap<>();
        try {
            Object body = request.get("data");
            JSONObject answer = new JSONObject(postJson(AppConfig.getBaseUrl() + path,
                    body != null ? body.toString() : "{}"));
            data.put(key, answer.getJSONObject(key));
            if (key.equals("adGroup")) {
                ads = answer.getJSONObject(key).getJSONArray("ads");
                index = -1;
                if (ads.length() > 0 && heartbeat == null) {
                    heartbeat = thread.scheduleAtFixedRate(() -> send(new Message2("HeartbeatMessage",
                            new HashMap<String, Object>())), 1, 1, TimeUnit.SECONDS);
                }
            }
        } catch (IOException | JSONException e) {
            data.put("error", String.valueOf(e.getMessage()));
        }
        send(new Message2(tag, request, data));
    }

    private void control(Message2 message) {
        String control = message.getString("control");
        JSONObject params = message.get("params") instanceof JSONObject ? (JSONObject) message.get("params") : null;
        JSONObject paramData = params != null ? params.optJSONObject("data") : null;
        if ("start".equals(control)) {
            HashMap<String, Object> status = new HashMap<>();
            status.put("status", ads.length() > 0 && index < 0 ? "ok" : "error");
            send(new Message2("StatusMessage", message, status));
            if (ads.length() > 0 && index < 0) {
                event("AdGroupStart", null);
                start(0);
            }
        } else if (currentAd() == null) {
            return;
        } else if ("pause".equals(control) && !paused) {
            paused = true;
            event("AdPaused", null);
            beacon("pause");
        } else if (("resume".equals(control) || "play".equals(control)) && paused) {
            paused = false;
            event("AdPlaying", null);
            beacon("resume");
        } else if ("skip".equals(control) && skippable) {
            event("AdSkipped", null);
            beacon("skip");
            if (paramData != null && paramData.optBoolean("skipAll")) {
                end();
            } else {
                next();
            }
        } else if ("stop".equals(control)) {
            event("AdStopped", null);
            end();
        } else if ("close".equals(control)) {
            event("AdUserClose", null);
            beacon("close");
            end();
        }
    }

    private JSONObject currentAd() {
        return index >= 0 && index < ads.length() ? ads.optJSONObject(index) : null;
    }

    private void start(int i) {
        index = i;
        seconds = 0;
        paused = false;
        JSONObject ad = currentAd();
        skippable = ad.optInt("skipOffset", -1) == 0;
        event("AdStarted", null);
        beacon("impression");
        event("AdPlaying", null);
        if (skippable) {
            event("AdSkippableStateChange", true);
        }
        clock = thread.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
    }

    private void tick() {
        JSONObject ad = currentAd();
        if (ad == null || paused) {
            return;
        }
        seconds++;
        double duration = ad.optDouble("duration", 0);
        int skipOffset = ad.optInt("skipOffset", -1);
        event("AdTimeChange", (double) seconds);
        if (!skippable && skipOffset >= 0 && seconds >= skipOffset) {
            skippable = true;
            event("AdSkippableStateChange", true);
        }
        String[] quartiles = {"firstQuartile", "midpoint", "thirdQuartile"};
        for (int q = 0; q < 3; q++) {
            double at = duration * (q + 1) / 4;
            if (seconds >= at && seconds - 1 < at) {
                beacon(quartiles[q]);
            }
        }
        if (seconds >= duration) {
            event("AdVideoComplete", null);
            beacon("complete");
            next();
        }
    }

    private void next() {
        clock.cancel(false);
        if (index + 1 < ads.length()) {
            start(index + 1);
        } else {
            end();
        }
    }

    private void end() {
        if (clock != null) {
            clock.cancel(false);
        }
        if (heartbeat != null) {
            heartbeat.cancel(false);
            heartbeat = null;
        }
        index = ads.length();
        event("AdGroupEnd", null);
    }

    private void event(String name, Object value) {
        JSONObject ad = currentAd();
        HashMap<String, Object> data = new HashMap<>();
        data.put("adId", ad != null && !name.startsWith("AdGroup") ? ad.optString("id") : null);
        data.put("eventStr", name);
        JSONObject event = new JSONObject();
        try {
            event.put("data", value);
        } catch (JSONException ignored) {
        }
        data.put("event", event);
        send(new Message2("AdEventMessage", data));
    }

    private void beacon(String name) {
        JSONObject tracking = currentAd().optJSONObject("tracking");
        String url = tracking != null ? tracking.optString(name, null) : null;
        if (url != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("url", url);
            send(new Message2("BeaconMessage", data));
        }
    }

    private void send(Message2 message) {
        runtime.receiveMessage(message);
    }

    private static String postJson(String address, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("ad server answered " + connection.getResponseCode());
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                }
            }
            return buffer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
