package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Resume;

import java.util.ArrayList;

/**
 * The answer of preparing a VOD: where to stream it (gsdm) and where the user stopped it.
 */
public class PrepareVodRes {

    public Gsdm gsdm = null;
    public Resume checkpoint = new Resume();

    public static class Gsdm {
        public String vod_request_id = null;
        public ArrayList<String> glb_addresses = null;

        public ArrayList<String> getGlb_addresses() {
            return glb_addresses;
        }

        public String getVod_request_id() {
            return vod_request_id;
        }
    }

    public Resume getCheckpoint() {
        return checkpoint;
    }

    public Gsdm getGsdm() {
        return gsdm;
    }
}
