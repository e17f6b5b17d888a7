package com.belretra.viettelphone.helper;

/**
 * Receives audio focus changes. lostFocus is true when focus went away.
 */
public interface MusicFocusable {
        /** Signals that audio focus was gained. */
        public void onFocusGained();

        /** Signals that audio focus changed. */
        public void onFocusChanged(boolean lostFocus);
    }
