// Stand-in for video_player_manager's MediaPlayerWrapper (com.volokh.danylo, not served here): only
// its listener type, with the names the code gives its callbacks: a() playback started, a(int, int)
// video size, b(int) buffering percent, b(int, int) error, c() completion, e() stopped.
package com.volokh.danylo.video_player_manager.ui;

public final class MediaPlayerWrapper {

    public interface MainThreadMediaPlayerListener {
        void a();

        void a(int width, int height);

        void b(int percent);

        void b(int what, int extra);

        void c();

        void e();
    }

    private MediaPlayerWrapper() {
    }
}
