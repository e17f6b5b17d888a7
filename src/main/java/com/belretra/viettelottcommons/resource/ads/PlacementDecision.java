package com.belretra.viettelottcommons.resource.ads;

/**
 * The ads of one break: opportunityType ("PRE-ROLL", "MID-ROLL", "POST-ROLL"), mediaType
 * ("VIDEO", "IMAGE") and, for a mid-roll, timeOffset, its position in seconds.
 */
public class PlacementDecision {

    public String id = null;
    public String opportunityType = null;
    public String mediaType = null;
    public int timeOffset = -1;
    public boolean enablePlayControl = false;
    public String skipPolicy = null;
    public Placement[] placement = null;
    public MidRollEvent midRollEvent = null;
    public boolean midrollPlayed = false;

    /**
     * How long a mid-roll image stays, in seconds.
     */
    public static class MidRollEvent {
        public int exposureDurationTime = 0;

        public int getExposureDurationTime() {
            return exposureDurationTime;
        }
    }

    public boolean getEnablePlayControl() {
        return enablePlayControl;
    }

    public String getId() {
        return id;
    }

    public MidRollEvent getMidRollEvent() {
        return midRollEvent;
    }

    public String getOpportunityType() {
        return opportunityType;
    }

    public Placement[] getPlacement() {
        return placement;
    }

    public String getSkipPolicy() {
        return skipPolicy;
    }

    public void setMidrollPlayed(boolean midrollPlayed) {
        this.midrollPlayed = midrollPlayed;
    }
}
