// Stand-in for ExoPlayer 1's AudioCapabilitiesReceiver (not served here): only its listener type,
// which the code implements; no audio output is watched, so it is never called.
package com.google.android.exoplayer.audio;

public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private AudioCapabilitiesReceiver() {
    }
}
