package com.belretra.viettelottcommons.resource.ads;

/**
 * The ad decision for a content: its breaks, and whether the ad server answered.
 */
public class Ad {

    public Result result = null;
    public PlacementDecision[] placementDecision = null;

    public static class Result {
        public boolean success = false;

        public boolean isSuccess() {
            return success;
        }
    }

    public PlacementDecision[] getPlacementDecision() {
        return placementDecision;
    }

    /**
     * The first break of that opportunity and media type; a mid-roll must also sit at position
     * (seconds). Null when none matches.
     */
    public PlacementDecision getPlacements(String opportunityType, String mediaType, int position) {
        if (placementDecision == null) {
            return null;
        }
        for (PlacementDecision decision : placementDecision) {
            if (decision.getOpportunityType() != null
                    && decision.getOpportunityType().equalsIgnoreCase(opportunityType)
                    && (mediaType == null || mediaType.equalsIgnoreCase(decision.mediaType))
                    && (!"MID-ROLL".equalsIgnoreCase(opportunityType) || position == decision.timeOffset)) {
                return decision;
            }
        }
        return null;
    }

    public Result getResult() {
        return result;
    }
}
