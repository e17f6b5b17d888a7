/*
 * Lets playback check whether a side bar is open and report that it has closed.
 */
package com.belretra.viettelphone.playback.callback;

public interface PlaybackSideBarListener {
    boolean isSideBarOpen();
    void onSideBarClosed();
}
