/*
 * Builds the two kinds of video row items, each given a Picasso instance obtained from the passed
 * activity.
 */
package app.video.item;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.squareup.picasso.Picasso;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.MetaData;

import java.io.IOException;

public class VideoItemFactory {

  public static BaseVideoItem createAssetItem(String filename, int placeholderResId, Activity activity, VideoPlayerManager<MetaData> videoPlayerManager) throws IOException {
    AssetManager assets = activity.getAssets();
    // openFd throws an IOException when the asset cannot be opened, and createAssetItem passes it
    // to its caller; the filename doubles as the row title.
    final AssetFileDescriptor afd = assets.openFd(filename);
    return new AssetVideoItem(filename, afd, videoPlayerManager, Picasso.with(activity), placeholderResId);
  }

  public static BaseVideoItem createChannelItem(int placeholderResId, ChannelProduct channel, Activity activity, VideoPlayerManager<MetaData> videoPlayerManager) {

    // ChannelVideoItem receives a null image URL from here.
    final String imageUrl = null;
    return new ChannelVideoItem(channel, videoPlayerManager, Picasso.with(activity), imageUrl);
  }
}
