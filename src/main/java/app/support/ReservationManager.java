/*
 * Keeps an in-memory cache of program reservations keyed by event id, fills it from a server list
 * that arrives as Base64 of gzipped JSON, and writes changes back in the same format. ensureLoaded
 * starts one fetch, and fetchReservations parses the reply, keeps only entries that start after
 * the server clock, then calls scheduleNext. scheduleNext sorts the upcoming entries and posts one
 * delayed handler message for the earliest. When that message fires, ReservationHandler broadcasts
 * the reservation locally and schedules the next one, forming a chain.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.datetime.Logger;
import app.remote.ApiClient;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.MultiLingualText;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.response.ReservationRes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class ReservationManager {

    public static final String TAG = ReservationManager.class.getSimpleName();

    /**
     * Action of the local broadcast sent when a reservation's alarm fires; the reservation rides
     * as an extra keyed by the Reservation class name.
     */
    public static final String ACTION_RESERVATION = ReservationManager.class.getName() + ".ACTION";

    public static ReservationManager instance = new ReservationManager();
    /**
     * Cache keyed by eventId, so a later entry with the same id replaces the earlier one. The
     * methods that scan or change it hold this object's monitor.
     */
    public Map<String, Reservation> reservations = new HashMap<String, Reservation>();
    /**
     * Set by init. handleMessage uses it, so init must run before the first alarm fires.
     */
    public LocalBroadcastManager broadcastManager;
    /**
     * Set by ensureLoaded once a fetch is issued; fetch failure, fetch error and reset clear it so
     * that a later ensureLoaded fetches again.
     */
    public boolean loaded;

    /**
     * Holds at most one pending message of what 0 posted by scheduleAlarm: the alarm for the
     * earliest upcoming reservation.
     */
    public ReservationHandler handler = new ReservationHandler();

    /**
     * Runs when the alarm delay elapses: it broadcasts the reservation carried in msg.obj, then
     * reschedules so the chain moves on.
     */
    public final class ReservationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(ACTION_RESERVATION);
            intent.putExtra(Reservation.class.getName(), (Reservation) msg.obj);
            broadcastManager.sendBroadcast(intent);
            // Once the server clock has reached the fired reservation's start, the upcoming list
            // no longer holds it, so the new alarm targets the following one.
            scheduleNext();
        }
    }

    public static ReservationManager getInstance() {
        return instance;
    }

    /**
     * Synchronized so two callers cannot both see loaded as false and start two fetches. loaded is
     * set as soon as the request is issued, not when the reply lands.
     */
    public synchronized void ensureLoaded() {
        if (!loaded) {
            fetchReservations();
            loaded = true;
        }
    }
    public void init(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Delay is start time minus server time. Example: a start of 1,000,000 and a server time of
     * 940,000 give a 60,000 ms delay. An empty array leaves any message that is already pending in
     * place.
     */
    private void scheduleAlarm(Reservation[] reservations) {
        if (reservations.length > 0) {

            handler.removeMessages(0);
            Message msg = Message.obtain();
            msg.obj = reservations[0];

            msg.what = 0;
            handler.sendMessageDelayed(msg, reservations[0].getStartTime() - ServerClock.getInstance().currentServerMillis());
        }
    }

    /**
     * Encodes the string as UTF-8 and gzips it in memory. An IOException is swallowed and the
     * bytes written so far are returned.
     */
    public static byte[] gzipString(String s) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzos = new GZIPOutputStream(bos);
            BufferedOutputStream bout = new BufferedOutputStream(gzos);
            bout.write(s.getBytes("UTF-8"));
            // Closing the buffered stream also closes the gzip stream, which writes the gzip
            // trailer before toByteArray reads the bytes.
            bout.close();
            bos.close();
        } catch (IOException e) {
        }
        return bos.toByteArray();
    }

    /**
     * Reverses gzipString: it inflates the data in 100-byte reads and decodes the result as UTF-8.
     * It returns null when the data is not valid gzip or reading fails, because the IOException is
     * caught before ret is set.
     */
    public static String gunzipString(byte[] data) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        String ret = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            GZIPInputStream gzis = new GZIPInputStream(bis);
            BufferedInputStream bin = new BufferedInputStream(gzis);
            byte[] buffer = new byte[100];
            int length = 0;
            // With a non-empty buffer, read returns -1 at the end of the stream and never 0, so
            // the loop stops only at the end.
            while ( (length = bin.read(buffer)) > 0) {
                bos.write(buffer, 0, length);
            }
            bin.close();
            gzis.close();
            bis.close();
            bos.close();
            ret = bos.toString("UTF-8");
        } catch (IOException e) {
        }
        return ret;
    }

    public static String unpackString(byte[] data) {

        return gunzipString(data);
    }

    /** Fetches the reservations into the map when nobody waits for them. */
    public void loadReservations() {
        loadReservations(new WindmillCallback<Reservation[]>() {
            @Override
            public void onSuccess(Reservation[] result) {
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Call<Reservation[]> call, Throwable t) {
            }
        });
    }

    /**
     * When the cache is not loaded, requests the server list; on success it replaces the cache
     * with the future entries and passes the sorted future reservations to callback. Failure and
     * error replies are not passed on, and this path never sets loaded.
     */
    public void loadReservations(final WindmillCallback<Reservation[]> callback) {
        if (!loaded) {
            ApiClient.getInstance().getReservationList(new WindmillCallback<ReservationRes>() {
                @Override
                public void onSuccess(ReservationRes data) {
                    try {
                        String b64 = data.getData();
                        // The reply is Base64 text wrapping gzipped JSON: an object whose data
                        // array holds one object per reservation.
                        byte[] gzipData = Base64.decode(b64, Base64.DEFAULT);

                        // A null result from a bad payload makes the JSON parse fail before the
                        // cache is cleared, so the catch logs it and the cache stays as it was.
                        String json = unpackString(gzipData);
                        JSONObject jobj = new JSONObject(json);
                        JSONArray items = jobj.getJSONArray("data");
                        int n = items.length();

                        long now = ServerClock.getInstance().currentServerMillis();
                        synchronized (ReservationManager.this) {
                            // Refilled under the lock, so readers that hold the monitor wait for
                            // the whole refill; an exception partway through leaves only the items
                            // parsed so far.
                            reservations.clear();
                            for (int index = 0; index < n; index++) {
                                JSONObject jreservation = items.getJSONObject(index);
                                String channelId = jreservation.getString("channelId");
                                String eventId = jreservation.getString("eventId");
                                int serviceId = jreservation.getInt("serviceId");
                                int rating = jreservation.getInt("rating");
                                ArrayList<MultiLingualText> titles = Reservation.getTitles(jreservation);
                                // A missing resolution key defaults to SD.
                                String resolution = jreservation.has("resolution") ? jreservation.getString("resolution") : "SD";
                                long startTime = jreservation.getLong("startTime");
                                long endTime = jreservation.getLong("endTime");
                                // Entries that do not start after now are dropped. Example: with
                                // now at 5,000, a start of 5,000 is skipped and a start of 5,001
                                // is kept.
                                if (now < startTime) {
                                    reservations.put(
                                            eventId,
                                            new Reservation(
                                                    channelId,
                                                    eventId,
                                                    serviceId,
                                                    rating,
                                                    titles,
                                                    resolution,
                                                    startTime,
                                                    endTime));
                                }
                            }
                            callback.onSuccess(getFutureReservations());
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<ReservationRes> call, Throwable t) {

                }

                @Override
                public void onError(ApiError apiError) {
                    
                }
            });
        }
        // Reached on every call, so callback first gets the current cache, which may be empty, and
        // can hear a second time once a fetch succeeds.
        callback.onSuccess(getFutureReservations());
    }

    /**
     * Sorted by start time, then by eventId, so equal start times are all kept. It also
     * reschedules the alarm as a side effect.
     */
    private Reservation[] getUpcomingReservations() {
        // May start the first fetch; this call then works on whatever the cache holds now.
        ensureLoaded();
        if (reservations == null) {
            return null;
        }
        TreeSet<Reservation> sorted = new TreeSet<Reservation>(
                new Comparator<Reservation>() {
                    public int compare(Reservation a, Reservation b) {
                        int byStart = Long.compare(a.getStartTime(), b.getStartTime());
                        return byStart != 0 ? byStart : a.getEventId().compareTo(b.getEventId());
                    }
                }
        );
        synchronized (this) {
            // Entries stay in the map after their start passes, so each call filters them against
            // the current server time.
            long now = ServerClock.getInstance().currentServerMillis();
            for (Reservation reservation : reservations.values()) {
                if (now < reservation.getStartTime()) {
                    sorted.add(reservation);
                }
            }
        }
        Reservation[] array = sorted.toArray(new Reservation[sorted.size()]);
        scheduleAlarm(array);
        return array;
    }

    /**
     * Runs after each alarm, each fetch and each successful update, so the pending alarm tracks
     * the earliest upcoming reservation. scheduleAlarm runs twice on this path; the second call
     * removes the first message and posts an equal one.
     */
    private void scheduleNext() {
        scheduleAlarm(getUpcomingReservations());
    }

    /**
     * Parses the reply the same way as loadReservations, but ends by scheduling the alarm instead
     * of reporting to a caller. A parse exception is only logged and leaves loaded set.
     */
    private void fetchReservations() {

        ApiClient.getInstance().getReservationList(new WindmillCallback<ReservationRes>() {
            @Override
            public void onSuccess(ReservationRes data) {
                try {

                    String b64 = data.getData();
                    byte[] gzipData = Base64.decode(b64, Base64.DEFAULT);

                    String json = unpackString(gzipData);
                    JSONObject jobj = new JSONObject(json);
                    JSONArray items = jobj.getJSONArray("data");
                    int n = items.length();
                    long now = ServerClock.getInstance().currentServerMillis();
                    synchronized (ReservationManager.this) {
                        reservations.clear();
                        for (int index = 0; index < n; index++) {
                            JSONObject jreservation = items.getJSONObject(index);
                            String channelId = jreservation.getString("channelId");
                            String eventId = jreservation.getString("eventId");
                            int serviceId = jreservation.getInt("serviceId");
                            int rating = jreservation.getInt("rating");
                            ArrayList<MultiLingualText> titles = Reservation.getTitles(jreservation);
                            String resolution = jreservation.has("resolution") ? jreservation.getString("resolution") : "SD";
                            long startTime = jreservation.getLong("startTime");
                            long endTime = jreservation.getLong("endTime");
                            if (now < startTime) {
                                reservations.put(
                                        eventId,
                                        new Reservation(
                                                channelId,
                                                eventId,
                                                serviceId,
                                                rating,
                                                titles,
                                                resolution,
                                                startTime,
                                                endTime));
                            }
                        }
                        scheduleNext();
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ReservationRes> call, Throwable t) {
                // Clearing loaded lets the next ensureLoaded try again.
                loaded = false;
            }

            @Override
            public void onError(ApiError apiError) {
                loaded = false;
            }
        });

    }

    /**
     * Answers from the cache as it stands without starting a load, so it can give false before the
     * first fetch completes.
     */
    public boolean hasReservation(String eventId) {
        synchronized (this) {
            return reservations.containsKey(eventId);
        }
    }

    /**
     * Loads if needed, then returns a cached reservation whose start equals startTime exactly, or
     * null. When several share that time, which one comes back depends on HashMap iteration order.
     */
    public Reservation findByStartTime(long startTime) {
        ensureLoaded();
        synchronized (this) {
            for (Reservation reservation : reservations.values()) {
                if (reservation.getStartTime() == startTime) {
                    return reservation;
                } else if (reservation.getStartTime() < startTime) {
                }
            }
        }
        return null;
    }

    /**
     * Uploads the whole list: the cache plus toAdd, minus toRemove. The local map changes only
     * after the server accepts. Returns false every time; the result, failure or error comes
     * through the callback.
     */
    public boolean updateReservations(final Reservation toAdd, final Reservation toRemove, final WindmillCallback<Object> callback) {

        // The copy is taken under the lock, so the upload is built from a consistent snapshot
        // while the live map stays untouched.
        LinkedHashMap<String, Reservation> modified;
        synchronized (this) {
            modified = new LinkedHashMap<String, Reservation>(reservations);
        }
        // An entry with the same eventId is replaced. Removal runs after adding, so the same
        // eventId in both toAdd and toRemove leaves it out of the upload.
        if (toAdd != null) {
            modified.put(toAdd.getEventId(), toAdd);
        }
        if (toRemove != null) {
            modified.remove(toRemove.getEventId());
        }
        ApiClient.getInstance().saveReservations(encodeReservations(modified.values()), new WindmillCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // Applies the same change to the live map rather than the snapshot, so entries
                // that other calls changed in the meantime are kept.
                synchronized (ReservationManager.this) {
                    if (toAdd != null) {
                        reservations.put(toAdd.getEventId(), toAdd);
                    }
                    if (toRemove != null) {
                        reservations.remove(toRemove.getEventId());
                    }
                }
                scheduleNext();
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onFailure(call, t);
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onError(apiError);
            }
        });

        return false;
    }

    /**
     * Same flow as updateReservations, but removes every reservation in toRemove. toRemove must
     * not be null, since the loops iterate it directly; an empty list removes nothing. Returns
     * false; the outcome comes through callback.
     */
    public boolean updateReservationList(final Reservation toAdd, final ArrayList<Reservation> toRemove, final WindmillCallback<Object> callback) {
        
        
        LinkedHashMap<String, Reservation> modified;
        synchronized (this) {
            modified = new LinkedHashMap<String, Reservation>(reservations);
        }
        if (toAdd != null) {
            modified.put(toAdd.getEventId(), toAdd);
        }
        for (Reservation reservation : toRemove) {
            if (toRemove != null) {
                modified.remove(reservation.getEventId());
            }
        }
        ApiClient.getInstance().saveReservations(encodeReservations(modified.values()), new WindmillCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                synchronized (ReservationManager.this) {
                    if (toAdd != null) {
                        reservations.put(toAdd.getEventId(), toAdd);
                    }
                    for (Reservation reservation : toRemove) {
                        if (toRemove != null) {
                            reservations.remove(reservation.getEventId());
                        }
                    }
                }
                scheduleNext();
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onFailure(call, t);
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onError(apiError);
            }
        });

        return false;
    }

    /**
     * Builds an object whose data array holds one object per reservation, gzips its text and
     * Base64-encodes it with NO_WRAP, so the result has no line breaks. An empty collection gives
     * an empty data array. A JSONException skips adding data, so the encoded object then has no
     * data array.
     */
    public static String encodeReservations(Collection<Reservation> reservations) {
        JSONObject jobj = new JSONObject();
        try {
            JSONArray items = new JSONArray();
            for (Reservation reservation : reservations) {
                JSONObject jreservation = new JSONObject();
                jreservation.put("channelId", reservation.getChannelId());
                jreservation.put("eventId", reservation.getEventId());
                jreservation.put("serviceId", reservation.getServiceId());
                jreservation.put("rating", reservation.getRating());
                jreservation.put("title", reservation.getTitle());
                jreservation.put("resolution", reservation.getResolution());
                jreservation.put("startTime", reservation.getStartTime());
                jreservation.put("endTime", reservation.getEndTime());
                items.put(jreservation);
            }
            jobj.put("data", items);
        } catch (JSONException e) {
        }
        return Base64.encodeToString(gzipString(jobj.toString()), Base64.NO_WRAP);
    }

    /**
     * Cancels the pending alarm and empties the cache; with loaded cleared, the next ensureLoaded
     * fetches again. broadcastManager is kept.
     */
    public void reset() {
        handler.removeMessages(0);
        loaded = false;
        if (reservations != null) {
            reservations.clear();
        }
    }

    /**
     * Sorts and filters like getUpcomingReservations but neither loads nor schedules, so the load
     * callbacks can use it without starting a fetch or moving the alarm.
     */
    private Reservation[] getFutureReservations() {
        if (reservations == null) {
            return null;
        }
        TreeSet<Reservation> sorted = new TreeSet<Reservation>(
                new Comparator<Reservation>() {
                    public int compare(Reservation a, Reservation b) {
                        int byStart = Long.compare(a.getStartTime(), b.getStartTime());
                        return byStart != 0 ? byStart : a.getEventId().compareTo(b.getEventId());
                    }
                }
        );
        synchronized (this) {
            long now = ServerClock.getInstance().currentServerMillis();
            for (Reservation reservation : reservations.values()) {
                if (now < reservation.getStartTime()) {
                    sorted.add(reservation);
                }
            }
        }
        return sorted.toArray(new Reservation[sorted.size()]);
    }
}
