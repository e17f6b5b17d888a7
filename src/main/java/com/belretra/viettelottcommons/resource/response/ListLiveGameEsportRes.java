/*
 * Gives a list of LiveGameEsport entries its own type, with all behavior inherited from ArrayList.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.LiveGameEsport;

import java.util.ArrayList;

public class ListLiveGameEsportRes extends ArrayList<LiveGameEsport> {

    public ListLiveGameEsportRes() {
    }
}
