package com.belretra.viettelphone.playback.ad;

import com.belretra.viettelottcommons.resource.ads.Ad;
import com.belretra.viettelottcommons.resource.ads.PlacementDecision;

/**
 * The ad breaks of the content being played: its pre-roll and post-roll, and the mid-rolls that
 * fall due as playback passes their time offset. Positions are in milliseconds, offsets in seconds.
 * A mid-roll clip is marked played by whoever shows it; a mid-roll image is handed out once.
 */
public class AdManager {
    public final Ad ad;

    public AdManager(Ad ad) {
        this.ad = ad;
    }

    public Ad getAd() {
        return ad;
    }

    /**
     * The video break of that opportunity ("PRE-ROLL", "POST-ROLL"), or null when there is none or
     * the ad server failed.
     */
    public PlacementDecision getDecision(String opportunityType) {
        if (ad == null || (ad.getResult() != null && !ad.getResult().isSuccess())) {
            return null;
        }
        return ad.getPlacements(opportunityType, "VIDEO", -1);
    }

    public boolean checkClipTrigger(int positionMs) {
        return getMidrollClip(positionMs) != null;
    }

    /**
     * The first unplayed mid-roll clip whose offset playback has reached, or null.
     */
    public PlacementDecision getMidrollClip(int positionMs) {
        return dueMidroll("VIDEO", positionMs);
    }

    /**
     * The first unshown mid-roll image whose offset playback has reached, or null; it is marked
     * shown.
     */
    public PlacementDecision getMidrollImage(int positionMs) {
        PlacementDecision image = dueMidroll("IMAGE", positionMs);
        if (image != null) {
            image.setMidrollPlayed(true);
        }
        return image;
    }

    private PlacementDecision dueMidroll(String mediaType, int positionMs) {
        if (ad == null || ad.getPlacementDecision() == null) {
            return null;
        }
        for (PlacementDecision decision : ad.getPlacementDecision()) {
            if ("MID-ROLL".equalsIgnoreCase(decision.getOpportunityType())
                    && mediaType.equalsIgnoreCase(decision.mediaType)
                    && !decision.midrollPlayed
                    && decision.timeOffset >= 0 && decision.timeOffset * 1000L <= positionMs) {
                return decision;
            }
        }
        return null;
    }
}
