// Stand-in for video_player_manager's MetaData (com.volokh.danylo, not served here): what a list
// item tells the player manager about itself.
package com.volokh.danylo.video_player_manager.meta;

public interface MetaData {
}
