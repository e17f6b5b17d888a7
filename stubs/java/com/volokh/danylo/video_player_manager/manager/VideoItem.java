// Stand-in for video_player_manager's VideoItem (com.volokh.danylo, not served here): a list item
// that can start and stop its own video.
package com.volokh.danylo.video_player_manager.manager;

import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

public interface VideoItem {

    void onMetaDataAvailable(MetaData currentItemMetaData, VideoPlayerView player,
            VideoPlayerManager<MetaData> videoPlayerManager);

    void stopPlayback(VideoPlayerManager videoPlayerManager);
}
