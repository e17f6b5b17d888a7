package app.util;

import com.spotxchange.v4.SpotXAdRequest;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper utility functions to convert a Json Ad Request to a native SpotXAdRequest instance.
 */
public class AdRequestParser {

  /**
   * Parse a json ad request into a native {@link SpotXAdRequest} instance
   *
   * @param loggingTag The logging TAG for logs associated with this method in called class
   * @param adRequest The json object representing the ad request
   * @return The resulting SpotXAdRequest built from the input parameter, or null if it has no
   *         channel id
   */
  public static SpotXAdRequest parseAdRequest(String loggingTag, JSONObject adRequest) {
    String apiKey = null; // may be null
    try {
      apiKey = adRequest.getString("apikey");
    } catch (JSONException ignored) {
    }
    String channel = null;
    try {
      // A missing "channelid" leaves channel null. An empty one is rejected the same way below.
      channel = adRequest.getString("channelid");
    } catch (JSONException ignored) {
    }
    if (channel == null || channel.length() == 0) {
      Logger.debug(loggingTag, "Unable to fetch channel ID from JSON");
      return null;
    }

    // If a section is missing we still fill in the rest of the ad request
    SpotXAdRequest request = new SpotXAdRequest(apiKey);
    request.channel = channel;
    try {
      // Each section has its own try. A JSONException partway through keeps the keys already
      // copied from that section.
      JSONObject paramJson = adRequest.getJSONObject("param");
      Iterator<String> paramKeys = paramJson.keys();
      while (paramKeys.hasNext()) {
        String k = paramKeys.next();
        Object v = paramJson.get(k);
        // Only arrays, strings, booleans and numbers are copied. Nested objects and JSON null are
        // skipped without notice.
        if (v instanceof JSONArray) {
          request.putParam(k, toStringList((JSONArray) v));
        } else if (v instanceof String) {
          request.putParam(k, (String) v);
        } else if (v instanceof Boolean) {
          request.putParam(k, (Boolean) v);
        } else if (v instanceof Number) {
          // Numbers are truncated to long, so 2.9 becomes 2 and fractional values lose precision.
          request.putParam(k, ((Number) v).longValue());
        }
      }
    } catch (JSONException ignored) {
    }

    try {
      JSONObject customJson = adRequest.getJSONObject("custom");
      Iterator<String> customKeys = customJson.keys();
      while (customKeys.hasNext()) {
        String k = customKeys.next();
        Object v = customJson.get(k);
        if (v instanceof JSONArray) {
          request.putCustom(k, toStringList((JSONArray) v));
        } else if (v instanceof String) {
          request.putCustom(k, (String) v);
        } else if (v instanceof Boolean) {
          request.putCustom(k, (Boolean) v);
        } else if (v instanceof Number) {
          request.putCustom(k, ((Number) v).longValue());
        }
      }
    } catch (JSONException ignored) {
    }

    try {
      JSONObject playbackJson = adRequest.getJSONObject("playback");
      Iterator<String> playbackKeys = playbackJson.keys();
      while (playbackKeys.hasNext()) {
        String k = playbackKeys.next();
        Object v = playbackJson.get(k);
        if (v instanceof JSONArray) {
          request.putPlayback(k, toStringList((JSONArray) v));
        } else if (v instanceof String) {
          request.putPlayback(k, (String) v);
        } else if (v instanceof Boolean) {
          request.putPlayback(k, (Boolean) v);
        } else if (v instanceof Number) {
          request.putPlayback(k, ((Number) v).longValue());
        }
      }
    } catch (JSONException ignored) {
    }

    return request;
  }

  /**
   * Elements that cannot be read as strings are left out, so the list may be shorter than the
   * array.
   */
  public static ArrayList<String> toStringList(JSONArray jsonArray) {
    ArrayList<String> stringList = new ArrayList<>();
    int count = jsonArray.length();
    for (int i = 0; i < count; i++) {
      String element = null;
      try {
        element = jsonArray.getString(i);
      } catch (JSONException ignored) {
      }
      if (element != null) {
        stringList.add(element);
      }
    }
    return stringList;
  }

}
