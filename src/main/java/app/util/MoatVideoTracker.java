/*
 * Feeds one ad's playback events into a Moat ReactiveVideoTracker. Moat analytics starts in the
 * constructor. dispatchAdEvent builds a fresh tracker when ADSTARTED arrives with an ad, copying
 * the ad's Moat dictionary and duration. It then maps each player event to a Moat event stamped
 * with the last known playback time. Completion, skip, close and stop end tracking and drop the
 * tracker; later events are ignored until the next start.
 */
package app.util;

import android.app.Application;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.moat.analytics.mobile.spotx.MoatAdEvent;
import com.moat.analytics.mobile.spotx.MoatAdEventType;
import com.moat.analytics.mobile.spotx.MoatAnalytics;
import com.moat.analytics.mobile.spotx.MoatFactory;
import com.moat.analytics.mobile.spotx.MoatOptions;
import com.moat.analytics.mobile.spotx.ReactiveVideoTracker;
import com.moat.analytics.mobile.spotx.ReactiveVideoTrackerPlugin;
import com.spotxchange.internal.SPXContext;
import com.spotxchange.v4.SpotXAdPlayer;
import com.spotxchange.v4.SpotXAdRequest;
import com.spotxchange.v4.datamodel.SPXConfig;
import com.spotxchange.v4.datamodel.SpotXAd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility for tracking video playback via a {@link ReactiveVideoTracker}. Should be used to
 * dispatch video ad events for the parsing of Moat tracking parameters, the construction of a
 * ReactiveVideoTracker, and the dispatch of events to that tracker.
 */
public class MoatVideoTracker {
  private static final String TAG = "f";

  // ad request not currently in use
  private @Nullable SpotXAdRequest adRequest = null;
  /**
   * Null before the first start and after any terminal event; dispatchAdEvent then ignores events.
   */
  private @Nullable ReactiveVideoTracker tracker = null;
  private @Nullable String analyticsId = null;
  private Map<String, String> moatData;
  /**
   * Last playback position in milliseconds from ADTIMECHANGE, reset to 0 for each new tracker.
   */
  private int playbackTimeMs = 0;
  private SPXContext context;
  private SPXConfig config = null;
  /**
   * Stays true after an ADSTARTED that had no ad, so the next event that carries an ad still
   * builds the tracker.
   */
  boolean adStarted = false;

  public MoatVideoTracker(@NonNull SPXContext spxContext, @NonNull SPXConfig spxConfig) {
    MoatOptions moatOptions = new MoatOptions();
    // The cast requires the application context to be an Application instance.
    MoatAnalytics.getInstance().start(moatOptions, (Application) spxContext.g().getApplicationContext());
    context = spxContext;
    config = spxConfig;
  }

  public void setAdRequest(SpotXAdRequest adRequest) { this.adRequest = adRequest; }

  /**
   * A null id falls back to a fixed placeholder string.
   */
  public void setAnalyticsId(String analyticsId) {
    if (analyticsId != null) {
      this.analyticsId = analyticsId;
    } else {
      this.analyticsId = "MOAT_ANALYTICS_ID";
    }
  }

  /**
   * Handle the task of dispatching the appropriate video event to the Moat tracker. A new
   * tracker is created when an ad starts.
   *
   * @param event enum representing the type of event
   * @param eventData data of the event, holding the playback time for time changes
   * @param ad the ad whose Moat parameters are tracked
   * @param videoView the view that plays the ad
   */
  public void dispatchAdEvent(SpotXAdPlayer.AdEvent event, JSONObject eventData, SpotXAd ad, View videoView) {
    if (event == SpotXAdPlayer.AdEvent.ADSTARTED) { adStarted = true; }
    if (adStarted && ad != null) {
      // A previous tracker is stopped before it is replaced.
      if (tracker != null) {
        tracker.stopTracking();
        tracker = null;
      }
      playbackTimeMs = 0;
      moatData = new HashMap<>(9);
      try {
        Iterator<String> adDicKeys = ad.moatDictionary.keys();
        while (adDicKeys.hasNext()) {
          String key = adDicKeys.next();
          // Each value is stored as its string form, so a numeric 2 becomes "2"; a JSONException
          // ends the copy and keeps the keys already stored.
          String value = ad.moatDictionary.get(key).toString();
          moatData.put(key, value);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

      MoatFactory factory = MoatFactory.create();
      String partnerCode = config.getMoatPartnerCode();
      tracker = factory.createCustomTracker(new ReactiveVideoTrackerPlugin(partnerCode));

      if (null == tracker) {
        Logger.error(TAG, "Error creating MOAT ReactiveVideoTracker");
      } else {
        // Duration goes from seconds to milliseconds, so 15.5 becomes 15500.
        tracker.trackVideoAd(moatData, (int) (ad.duration * 1000.0), videoView);
      }

      // Cleared so later events for this ad reuse the tracker instead of rebuilding it.
      adStarted = false;
    }

    if (tracker == null) { return; }

    switch (event) {
      case ADTIMECHANGE:
        try {
          // Only records the time and dispatches nothing; 7.2509 seconds becomes 7250 ms, and a
          // missing value keeps the previous time.
          double playbackSec = eventData.getDouble("data");
          playbackTimeMs = (int) (playbackSec * 1000);
        } catch (JSONException ignored) {
        }
        break;

      case ADPLAYING:
        MoatAdEvent moatAdEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_PLAYING,
                playbackTimeMs);
        tracker.dispatchEvent(moatAdEvent);
        break;

      // Reports start and then playing, normally at 0 ms because building the tracker for this
      // start reset the time.
      case ADSTARTED:
        moatAdEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_START,
                playbackTimeMs);
        tracker.dispatchEvent(moatAdEvent);
        moatAdEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_PLAYING,
                playbackTimeMs);
        tracker.dispatchEvent(moatAdEvent);
        break;

      case ADVIDEOFIRSTQUARTILE:
        moatAdEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_FIRST_QUARTILE,
                playbackTimeMs);
        tracker.dispatchEvent(moatAdEvent);
        break;

      case ADVIDEOMIDPOINT:
        moatAdEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_MID_POINT,
                playbackTimeMs);
        tracker.dispatchEvent(moatAdEvent);
        break;

      case ADVIDEOTHIRDQUARTILE:
        moatAdEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_THIRD_QUARTILE,
                playbackTimeMs);
        tracker.dispatchEvent(moatAdEvent);
        break;

      case ADVIDEOCOMPLETE:
        moatAdEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_COMPLETE,
                playbackTimeMs);
        tracker.dispatchEvent(moatAdEvent);
        // Terminal event: tracking stops and the tracker is dropped until the next start.
        tracker.stopTracking();
        tracker = null;
        break;

      case ADUSERCLOSE:
      // A user close is reported to Moat as a skip.
      case ADSKIPPED:
        moatAdEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_SKIPPED,
                playbackTimeMs);
        tracker.dispatchEvent(moatAdEvent);
        tracker.stopTracking();
        tracker = null;
        break;

      case ADVOLUMECHANGE:
        moatAdEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_VOLUME_CHANGE,
                playbackTimeMs);
        tracker.dispatchEvent(moatAdEvent);
        break;

      case ADPAUSED:
        moatAdEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_PAUSED,
                playbackTimeMs);
        tracker.dispatchEvent(moatAdEvent);
        break;

      case ADSTOPPED:
        moatAdEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_STOPPED,
                playbackTimeMs);
        tracker.dispatchEvent(moatAdEvent);
        tracker.stopTracking();
        tracker = null;
        break;
    }
  }
}
