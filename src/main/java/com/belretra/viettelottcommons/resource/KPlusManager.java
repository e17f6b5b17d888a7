/*
 * Keeps one shared instance that holds the last parsed K+ authentication response and a status
 * update interval, and answers timing and status questions from them. Call
 * parserKPlusAuthenResMessage with JSON first. Until then, or after empty or malformed input, the
 * response-based queries return 0 or false. getKPlusUpdateStatusTime depends only on the value set
 * through setkPlusUpdateStatusTime.
 */
package com.belretra.viettelottcommons.resource;

import com.belretra.viettelottcommons.resource.response.KPlusAuthentResMessage;
import com.belretra.viettelottcommons.resource.response.UserDataObj;
import com.google.gson.Gson;

public class KPlusManager {
    public boolean isKPlus_KP = false;

    public KPlusAuthentResMessage kPlusAuthentResMessage;
    public int mUpdateStatusTime = 0;

    /**
     * Created once when the class loads; it is public and non-final, so it can be reassigned
     * directly.
     */
    public static KPlusManager ourInstance = new KPlusManager();

    public static KPlusManager getInstance() {
        return ourInstance;
    }

    public void parserKPlusAuthenResMessage(String dataJSon) {
        // Null, empty or unparsable input clears any earlier response rather than keeping it.
        if (dataJSon != null && !dataJSon.isEmpty()) {
            Gson gson = new Gson();
            try {
                kPlusAuthentResMessage = gson.fromJson(dataJSon, KPlusAuthentResMessage.class);
            } catch (Exception e) {
                kPlusAuthentResMessage = null;
            }
        } else {
            kPlusAuthentResMessage = null;
        }
    }


    // Thoi gian refresh verify K+
    public long getMustRevalidate() {
        if(kPlusAuthentResMessage == null) return 0;
        // Converts seconds to milliseconds, so 30 gives 30000; multiplying by a long keeps the
        // product in long arithmetic.
        return (kPlusAuthentResMessage.getMustRevalidate() * 1000L);
    }

    // Thoi gian cho phep xem K+
    public long getRevalidateSpan() {
        if(kPlusAuthentResMessage == null) return 0;
        // Converts hours to milliseconds: 2 gives 2 * 60 * 60 * 1000 = 7200000.
        return (kPlusAuthentResMessage.getRevalidateSpan() * 60L * 60L * 1000L);
    }

    public boolean isStatusActive() {
        if(kPlusAuthentResMessage == null) return false;
        UserDataObj userDataObj = kPlusAuthentResMessage.getUserData();
        if (userDataObj != null && userDataObj.getStatus() != null) {
            // Checks only the first status entry, compared without case, so "ACTIVE" also counts.
            return userDataObj.getStatus().get(0).getText().equalsIgnoreCase("Active");
        } else
            return false;
    }

    public boolean isTechnicalOfferNull() {
        if(kPlusAuthentResMessage == null) return false;
        UserDataObj userDataObj = kPlusAuthentResMessage.getUserData();
        // When user data is present, returns true if the technical offer list has no entries.
        if (userDataObj != null)
            return userDataObj.getTechnicalOffer().size() <= 0;
        else
            return false;
    }

    public long getKPlusUpdateStatusTime() {
        // Converts seconds to milliseconds, so 5 gives 5000; the product is computed as an int and
        // then widened to long.
        return (mUpdateStatusTime * 1000);
    }

    public void setkPlusUpdateStatusTime(int mUpdateStatusTime) {
        this.mUpdateStatusTime = mUpdateStatusTime;
    }

}
