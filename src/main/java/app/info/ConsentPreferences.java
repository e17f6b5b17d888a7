/*
 * Reads IAB consent and privacy values by their standard key names from a SharedPreferences store
 * on every call, so each getter reflects the current stored value.
 */
package app.info;

import android.content.SharedPreferences;

import com.spotxchange.internal.SPXContext;

public class ConsentPreferences {

    public SharedPreferences preferences;

    public ConsentPreferences(SPXContext context) {
        preferences = context.a();
    }

    public String getConsentString() {
        return preferences.getString("IABConsent_ConsentString", null);
    }

    public int getGdprApplies() {
        // A missing key reads as 0; the string getters return null instead.
        return preferences.getInt("IABTCF_gdprApplies", 0);
    }

    public String getSubjectToGdpr() {
        return preferences.getString("IABConsent_SubjectToGDPR", null);
    }

    public String getTcString() {
        return preferences.getString("IABTCF_TCString", null);
    }

    public String getUsPrivacyString() {
        return preferences.getString("IABUSPrivacy_String", null);
    }
}
