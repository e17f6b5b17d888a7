/*
 * Holds one playing flag. The field and the getter are both named isPlaying, and the setter is
 * setPlaying.
 */
package com.belretra.viettelottcommons.resource.response;

public class KPlusDevicePlayingRes {
    public boolean isPlaying;

    public KPlusDevicePlayingRes(){

    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
