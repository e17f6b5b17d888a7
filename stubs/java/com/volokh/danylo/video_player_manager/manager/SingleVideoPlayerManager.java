// Stand-in for video_player_manager's SingleVideoPlayerManager (com.volokh.danylo, not served
// here): keeps one player view playing; starting another stops the current one.
package com.volokh.danylo.video_player_manager.manager;

import android.content.res.AssetFileDescriptor;

import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

public class SingleVideoPlayerManager implements VideoPlayerManager<MetaData> {

    private final PlayerItemChangeListener playerItemChangeListener;
    private VideoPlayerView currentPlayer;
    private MetaData currentItemMetaData;

    public SingleVideoPlayerManager(PlayerItemChangeListener playerItemChangeListener) {
        this.playerItemChangeListener = playerItemChangeListener;
    }

    @Override
    public void playNewVideo(MetaData currentItemMetaData, VideoPlayerView videoPlayerView, String videoUrl) {
        play(currentItemMetaData, videoPlayerView, videoUrl);
    }

    @Override
    public void playNewVideo(MetaData currentItemMetaData, VideoPlayerView videoPlayerView,
            AssetFileDescriptor assetFileDescriptor) {
        play(currentItemMetaData, videoPlayerView, assetFileDescriptor);
    }

    @Override
    public void b() {
        if (currentPlayer != null) {
            currentPlayer.stop();
        }
    }

    @Override
    public void f() {
        b();
        currentPlayer = null;
        currentItemMetaData = null;
    }

    /**
     * In this stub, stopping the old view, telling the listener and starting playback all happen
     * at once on the caller's thread, whereas video_player_manager queues these steps on its own
     * background thread.
     */
    private void play(MetaData metaData, VideoPlayerView videoPlayerView, Object source) {
        if (currentPlayer != null && currentPlayer != videoPlayerView) {
            currentPlayer.stop();
        }
        currentPlayer = videoPlayerView;
        if (metaData != currentItemMetaData) {
            currentItemMetaData = metaData;
            playerItemChangeListener.a(metaData);
        }
        videoPlayerView.play(source);
    }
}
