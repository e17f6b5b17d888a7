package com.belretra.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's player: one source at a time on Android's MediaPlayer, driven through static calls.
 * Sources are "hls://URL?content_id=..&start_file_offset=..&srcdata_timeout=.." (live) or
 * "hlsvod://URL?.." (VOD), as VideoPlayback builds them, or a plain URL. Events go to the one
 * listener set last (register() or b(listener)).
 */
public final class AltiPlayer {
    public static final int ERROR_GENERAL = -99;
    public static final int ERROR_NETWORK = -1001;
    /** A MediaPlayer error is reported as this base with the error's low 12 bits. */
    public static final int ERROR_PLAYER_BASE = -20480;

    public static boolean logEnabled = false;

    /**
     * Guards the swap of player, instanceCount and url in open and s, and every access to
     * renditions.
     */
    private static final Object lock = new Object();
    private static String libraryDir;
    private static String configDir;
    private static Context context;
    /**
     * The one open MediaPlayer, or null once released. Readers copy it to a local first, so a
     * concurrent s() cannot turn it null between their check and their call.
     */
    private static MediaPlayer player;
    private static int instanceCount;
    private static AltiPlayerListener listener;
    private static Surface surface;
    /**
     * True from a successful prepare until r(), s() or a failed switch. While it is false, g, q,
     * seeks and requestData do nothing, and the getters return 0.
     */
    private static boolean prepared;
    /**
     * True from the first g() after a prepare until completion, r(), s() or a failed switch. g
     * fires onReady only when it was false, and requestData restarts playback only when it is
     * true.
     */
    private static boolean started;
    private static String url;
    /**
     * contentId and bitrate come from the hls query of the last open (0 for a plain URL) and are
     * passed to onReady.
     */
    private static int contentId;
    private static int bitrate;
    /**
     * Each entry is {index from 1, bandwidth, resolution, absolute URL} as strings; bandwidth and
     * resolution are null when the playlist line lacks them.
     */
    private static final List<String[]> renditions = new ArrayList<>();

    private AltiPlayer() {
    }

    /**
     * Sets up the player with the native library directory and the directory of its DRM
     * configuration.
     */
    public static void a(String libDir, String cfgDir, Context ctx) {
        synchronized (lock) {
            libraryDir = libDir;
            configDir = cfgDir;
            // The application context is kept instead of the one passed, so the static field never
            // holds an activity given here.
            context = ctx.getApplicationContext();
        }
    }

    public static boolean isInitialized() {
        return context != null;
    }

    /** The number of player instances not yet released. */
    public static int getInstanceCount() {
        // open adds one after making a MediaPlayer, and s subtracts one only when it releases one.
        // Because open releases first, in single-threaded use the count is 1 while a source is
        // open and 0 after s.
        return instanceCount;
    }

    public static void releaseAll() {
        s();
    }

    /** The device's hardware address, which the DRM configuration carries. */
    public static String a() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Only a six-byte address on an interface whose name starts with "wlan" is used,
                // and the first such interface wins.
                if (mac == null || mac.length != 6 || !nif.getName().startsWith("wlan")) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two upper-case hex digits joined by colons, so bytes 10
                    // and 255 give "0A:FF". %X formats a negative byte as its unsigned value.
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            log("no network interface: " + e);
        }
        // Returned when no wlan interface has an address or the interfaces can't be listed.
        return "02:00:00:00:00:00";
    }

    public static void register(AltiPlayerListener l) {
        // register and b(listener) do the same thing. Only the last listener set gets events, and
        // setting null stops them.
        listener = l;
    }

    public static void b(AltiPlayerListener l) {
        listener = l;
    }

    /**
     * Opens a source and prepares it on the calling thread. Returns 0, ERROR_NETWORK when the
     * stream can't be read, or ERROR_GENERAL, also when the player can't be made.
     */
    public static int b(String uri) {
        try {
            // A RuntimeException thrown outside open's guarded prepare, such as from a null uri or
            // the MediaPlayer constructor, is turned into ERROR_GENERAL after releasing.
            return open(uri);
        } catch (RuntimeException e) {
            log("open failed: " + e);
            s();
            return ERROR_GENERAL;
        }
    }

    private static int open(String uri) {
        // Releasing first keeps a single MediaPlayer, so a second open drops the first source.
        s();
        Uri source = Uri.parse(uri);
        String scheme = source.getScheme();
        String target = uri;
        int offset = 0;
        int timeout = 0;
        if ("hls".equals(scheme) || "hlsvod".equals(scheme)) {
            int query = uri.lastIndexOf("?content_id=");
            target = uri.substring(scheme.length() + 3, query < 0 ? uri.length() : query);
            contentId = intParam(source, "content_id");
            bitrate = intParam(source, "hls_default_bw");
            offset = intParam(source, "start_file_offset");
            timeout = intParam(source, "srcdata_timeout");
        } else {
            contentId = 0;
            bitrate = 0;
        }
        log("open " + target);
        // The playlist is fetched on the calling thread before the player is made, so open waits
        // for it. The connect and read limits are srcdata_timeout seconds each, and none is set
        // when that is 0.
        readRenditions(target, timeout);
        MediaPlayer mp = new MediaPlayer();
        synchronized (lock) {
            player = mp;
            instanceCount++;
            url = target;
        }
        // Every callback reads listener when the event fires, so a listener set after open still
        // hears this source.
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                AltiPlayerListener l = listener;
                if (l != null) {
                    l.onBuffer(percent);
                }
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                AltiPlayerListener l = listener;
                if (l != null) {
                    l.onVideoSize(width, height);
                }
            }
        });
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                AltiPlayerListener l = listener;
                if (l != null) {
                    l.onSeek(100);
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion clears started, so a later g() on the same source fires onReady
                // again.
                started = false;
                AltiPlayerListener l = listener;
                if (l != null) {
                    l.onComplete();
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AltiPlayerListener l = listener;
                if (l != null) {
                    // what keeps its sign, and extra is replaced by the base minus the low 12 bits
                    // of |what|: what 1 gives -20481, and what -1004 gives -21484.
                    l.onError(what, ERROR_PLAYER_BASE - (Math.abs(what) & 0xFFF));
                }
                // Returning true marks the error as handled, so MediaPlayer does not follow it
                // with onCompletion.
                return true;
            }
        });
        try {
            mp.setDataSource(target);
            // prepare() blocks until the source is ready; an IOException here means the stream
            // could not be read, and it maps to ERROR_NETWORK.
            mp.prepare();
        } catch (IOException e) {
            log("open failed: " + e);
            // Each failure path releases the new player, which also takes back its instance count.
            s();
            return ERROR_NETWORK;
        } catch (RuntimeException e) {
            log("open failed: " + e);
            s();
            return ERROR_GENERAL;
        }
        prepared = true;
        // seekTo takes milliseconds, so start_file_offset is in milliseconds; 0 or a missing
        // parameter starts from the beginning.
        if (offset > 0) {
            mp.seekTo(offset);
        }
        AltiPlayerListener l = listener;
        if (l != null) {
            l.onUrlLoaded(target);
        }
        return 0;
    }

    private static int intParam(Uri uri, String name) {
        try {
            // A missing parameter passes null to parseInt, whose NumberFormatException is caught
            // like a non-number, so both read as 0.
            return Integer.parseInt(uri.getQueryParameter(name));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Reads the variants of an HLS master playlist: index, bandwidth, resolution and URL.
     */
    private static void readRenditions(String target, int timeoutSeconds) {
        synchronized (lock) {
            // Cleared first, so a plain file or a failed fetch leaves no variants from an earlier
            // source.
            renditions.clear();
        }
        if (!target.startsWith("http")) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(target).openConnection();
            if (timeoutSeconds > 0) {
                conn.setConnectTimeout(timeoutSeconds * 1000);
                conn.setReadTimeout(timeoutSeconds * 1000);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            String[] pending = null;
            List<String[]> found = new ArrayList<>();
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXT-X-STREAM-INF:")) {
                    // A stream-info line opens an entry numbered one past those found so far, and
                    // the next non-blank, non-comment line completes it with its URL.
                    pending = new String[]{String.valueOf(found.size() + 1), attribute(line, "BANDWIDTH"), attribute(line, "RESOLUTION"), null};
                } else if (pending != null && !line.isEmpty() && !line.startsWith("#")) {
                    pending[3] = new URL(new URL(target), line).toString();
                    found.add(pending);
                    pending = null;
                }
            }
            reader.close();
            synchronized (lock) {
                // Entries are published only after the whole playlist has been read, so an
                // IOException midway leaves the list empty.
                renditions.addAll(found);
            }
        } catch (IOException e) {
            log("no playlist: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String attribute(String line, String name) {
        int at = line.indexOf(name + "=");
        if (at < 0) {
            return null;
        }
        int end = line.indexOf(',', at);
        // The value runs to the next comma or the line's end, with quotes removed. On
        // "BANDWIDTH=800000,RESOLUTION=640x360", BANDWIDTH gives "800000" and RESOLUTION gives
        // "640x360".
        return line.substring(at + name.length() + 1, end < 0 ? line.length() : end).replace("\"", "");
    }

    /**
     * The renditions of the open source as JSON: label, count and each rendition's index, rank
     * (bandwidth), spec (resolution) and label.
     */
    public static String getCurrentAsInfo() {
        JSONObject info = new JSONObject();
        try {
            JSONArray list = new JSONArray();
            synchronized (lock) {
                for (String[] r : renditions) {
                    JSONObject item = new JSONObject();
                    item.put("index", Integer.parseInt(r[0]));
                    item.put("rank", r[1] == null ? 0 : Integer.parseInt(r[1]));
                    item.put("spec", r[2]);
                    item.put("label", r[2] != null ? r[2] : r[1]);
                    list.put(item);
                }
                info.put("label", url);
                info.put("count", renditions.size());
            }
            info.put("renditions", list);
        } catch (JSONException | NumberFormatException e) {
            log("bad rendition: " + e);
        }
        return info.toString();
    }

    /**
     * Switches to the rendition whose index the request's "count" names, keeping the position.
     * Returns that index, or -1 when there is no such rendition or no source.
     */
    public static int requestData(String request) {
        String target = null;
        int index;
        try {
            // "count" carries the wanted index and is -1 when absent, which matches no entry
            // because indices start at 1.
            index = new JSONObject(request).optInt("count", -1);
            synchronized (lock) {
                for (String[] r : renditions) {
                    if (Integer.parseInt(r[0]) == index) {
                        target = r[3];
                    }
                }
            }
        } catch (JSONException e) {
            return -1;
        }
        MediaPlayer mp = player;
        if (target == null || mp == null || !prepared) {
            return -1;
        }
        boolean wasStarted = started;
        // The position and the playing state are read before reset, which discards both, and are
        // restored after the new prepare.
        int position = mp.getCurrentPosition();
        try {
            mp.reset();
            mp.setDataSource(target);
            if (surface != null) {
                // The last surface from a(Surface) is set again on the reset player.
                mp.setSurface(surface);
            }
            mp.prepare();
            mp.seekTo(position);
            if (wasStarted) {
                mp.start();
            }
            url = target;
            return index;
        } catch (IOException | RuntimeException e) {
            log("switch failed: " + e);
            // After a failed switch the player is left unprepared, so the controls do nothing
            // until a new b(uri).
            prepared = false;
            started = false;
            return -1;
        }
    }

    public static void a(Surface s) {
        // The surface is remembered so that a rendition switch can set it again, and it is applied
        // at once when a player exists.
        surface = s;
        MediaPlayer mp = player;
        if (mp != null) {
            mp.setSurface(s);
        }
    }

    /** Starts a prepared source; the listener hears onReady once per source. */
    public static void g(int playType) {
        MediaPlayer mp = player;
        if (mp == null || !prepared) {
            return;
        }
        mp.start();
        // q() leaves started true, so resuming with t() after a pause does not fire onReady again.
        boolean first = !started;
        started = true;
        AltiPlayerListener l = listener;
        if (first && l != null) {
            l.onReady(contentId, bitrate);
        }
        log("start type " + playType);
    }

    /** Pauses. */
    public static void q() {
        MediaPlayer mp = player;
        if (mp != null && prepared && mp.isPlaying()) {
            mp.pause();
        }
    }

    /** Resumes a paused source, or starts it. */
    public static void t() {
        g(0);
    }

    /** Seeks to msec, or by msec from the position when relative. */
    public static void a(int msec, boolean relative) {
        MediaPlayer mp = player;
        if (mp == null || !prepared) {
            return;
        }
        // Relative seeks add to the current position and are clamped at 0: at 30000 with -40000,
        // the target is 0.
        int seekTarget = relative ? mp.getCurrentPosition() + msec : msec;
        AltiPlayerListener l = listener;
        if (l != null) {
            // onSeek(0) marks the start of a seek, and the seek-complete callback later sends
            // onSeek(100).
            l.onSeek(0);
        }
        mp.seekTo(Math.max(0, seekTarget));
    }

    /** Stops the source; it stays open until s(). */
    public static void r() {
        MediaPlayer mp = player;
        if (mp != null && prepared) {
            mp.stop();
        }
        // The player stays held and counted until s(), and after a stop it must be opened again
        // with b(uri) before it can play.
        prepared = false;
        started = false;
    }

    /** Releases the source. */
    public static void s() {
        MediaPlayer mp;
        // The field is cleared under lock and the player is released outside it, so readers of the
        // field see null rather than a released player.
        synchronized (lock) {
            mp = player;
            player = null;
            prepared = false;
            started = false;
            if (mp != null) {
                instanceCount--;
            }
        }
        if (mp != null) {
            mp.release();
        }
    }

    public static boolean p() {
        MediaPlayer mp = player;
        return mp != null && prepared && mp.isPlaying();
    }

    public static boolean m() {
        return p();
    }

    public static int i() {
        MediaPlayer mp = player;
        return mp != null && prepared ? mp.getDuration() : 0;
    }

    public static int h() {
        MediaPlayer mp = player;
        return mp != null && prepared ? mp.getCurrentPosition() : 0;
    }

    public static int n() {
        MediaPlayer mp = player;
        return mp != null && prepared ? mp.getVideoWidth() : 0;
    }

    public static int l() {
        MediaPlayer mp = player;
        return mp != null && prepared ? mp.getVideoHeight() : 0;
    }

    private static void log(String message) {
        if (logEnabled) {
            android.util.Log.d("AltiPlayer", message);
        }
    }
}
