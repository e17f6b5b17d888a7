// Stand-in for video_player_manager's VideoPlayerView (com.volokh.danylo, not served here): a view
// that keeps its source and whether it plays, decodes nothing, and tells its listeners when
// playback starts (a()) and stops (e()). a(listener) adds a listener, as the code names it.
package com.volokh.danylo.video_player_manager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerView extends View {

    private final List<MediaPlayerWrapper.MainThreadMediaPlayerListener> listeners = new ArrayList<>();
    private Object source;
    private boolean playing;

    public VideoPlayerView(Context context) {
        super(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(MediaPlayerWrapper.MainThreadMediaPlayerListener listener) {
        listeners.add(listener);
    }

    /** Plays a URL or an AssetFileDescriptor. */
    public void play(Object source) {
        stop();
        this.source = source;
        playing = true;
        for (MediaPlayerWrapper.MainThreadMediaPlayerListener listener : new ArrayList<>(listeners)) {
            listener.a();
        }
    }

    public void stop() {
        if (!playing) {
            return;
        }
        playing = false;
        for (MediaPlayerWrapper.MainThreadMediaPlayerListener listener : new ArrayList<>(listeners)) {
            listener.e();
        }
    }
}
