/*
 * Posted to the player activity's UI thread by onUrlLoaded. It passes the received fingerprint,
 * together with the fragment's current fingerprint token, to processFingerprint and then logs it.
 */
package com.belretra.viettelphone.ui.fragment;

import app.datetime.Logger;

public class FingerprintRunnable implements Runnable {
    public final PlaybackEventListener listener;
    public final String fingerprint;

    public FingerprintRunnable(PlaybackEventListener listener, String fingerprint) {
        this.listener = listener;
        this.fingerprint = fingerprint;
    }

    @Override
    public void run() {
        listener.fragment.processFingerprint(fingerprint, listener.fragment.getFingerprintToken());
        Logger.d("jdoe", "jdoe data:  recvFingerprint Callback PLaybackFragment" + fingerprint);
    }
}
