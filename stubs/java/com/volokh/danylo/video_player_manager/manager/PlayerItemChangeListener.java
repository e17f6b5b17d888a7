// Stand-in for video_player_manager's PlayerItemChangeListener (com.volokh.danylo, not served
// here): told of the item that plays now (a(), as the code names it).
package com.volokh.danylo.video_player_manager.manager;

import com.volokh.danylo.video_player_manager.meta.MetaData;

public interface PlayerItemChangeListener {
    void a(MetaData currentItemMetaData);
}
