/*
 * Ad decision response made of a list of display-ad groups, each holding a list of Placement
 * entries, plus a message id reference.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.ads.Placement;

import java.util.ArrayList;

public class AdDecisionRes {

    public ArrayList<displayAd> displayAdDecision;
    public String messageIdRef;

    /**
     * This is an inner, non-static class, so every instance is bound to an enclosing
     * AdDecisionRes. Code outside the class must create one with outer.new displayAd(). Its single
     * field has the same name as the class.
     */
    public class displayAd {
        public ArrayList<Placement> displayAd;

        public displayAd() {
        }

        public ArrayList<Placement> getDisplayAd() {
            return displayAd;
        }

        public void setDisplayAd(ArrayList<Placement> displayAd) {
            this.displayAd = displayAd;
        }
    }

    public AdDecisionRes() {
    }

    public ArrayList<displayAd> getDisplayAdDecision() {
        return displayAdDecision;
    }

    public String getMessageIdRef() {
        return messageIdRef;
    }

    public void setDisplayAdDecision(ArrayList<displayAd> displayAdDecision) {
        this.displayAdDecision = displayAdDecision;
    }

    public void setMessageIdRef(String messageIdRef) {
        this.messageIdRef = messageIdRef;
    }
}
