// Stand-in for video_player_manager's VideoPlayerManager (com.volokh.danylo, not served here):
// plays one list item's video at a time. b() stops any playback and f() also forgets the item, as
// the code names them.
package com.volokh.danylo.video_player_manager.manager;

import android.content.res.AssetFileDescriptor;

import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

public interface VideoPlayerManager<T extends MetaData> {

    void playNewVideo(T currentItemMetaData, VideoPlayerView videoPlayerView, String videoUrl);

    void playNewVideo(T currentItemMetaData, VideoPlayerView videoPlayerView, AssetFileDescriptor assetFileDescriptor);

    void b();

    void f();
}
