/*
 * Describes a video row whose video comes from an app asset file descriptor. Binding shows the
 * title and a local placeholder image in the cover. When BaseVideoItem hands over fresh metadata
 * and the holder's player view, the descriptor goes to the manager's playNewVideo. Stopping
 * delegates to the manager's b().
 */
package app.video.item;

import android.content.res.AssetFileDescriptor;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

import app.video.holder.VideoHolder;
import app.datetime.Logger;

public class AssetVideoItem extends BaseVideoItem {

  public static final String TAG = "a";
  public static final boolean AUTO_PLAY = true;

  public final String title;
  public final AssetFileDescriptor fileDescriptor;
  public final Picasso picasso;
  public final int placeholderResId;

  public AssetVideoItem(String title, AssetFileDescriptor fileDescriptor, VideoPlayerManager<MetaData> videoPlayerManager,
                        Picasso picasso, int placeholderResId) {
    super(videoPlayerManager);

    this.title = title;
    this.fileDescriptor = fileDescriptor;
    this.picasso = picasso;
    this.placeholderResId = placeholderResId;
  }

  /**
   * Binding only sets the title and shows the placeholder cover. Playback starts separately
   * through onMetaDataAvailable(MetaData, ...).
   */
  @Override
  public void bindHolder(int position, VideoHolder viewHolder, VideoPlayerManager videoPlayerManager) {
    Logger.d(TAG, "update, position " + position);
    viewHolder.title.setText(title);

    viewHolder.cover.setVisibility(View.VISIBLE);

    // The placeholder resource is loaded on every bind and replaces whatever image a recycled
    // holder last showed.
    picasso.load(placeholderResId)
            .into(viewHolder.cover);
  }

  @Override
  public String toString() {
    // Class.toString adds a "class " prefix, e.g. the title clip.mp4 gives "class
    // app.video.item.AssetVideoItem, mTitle[clip.mp4]".
    return AssetVideoItem.class + ", mTitle[" + title + "]";
  }

  @Override
  public void stopPlayback(VideoPlayerManager videoPlayerManager) {
    videoPlayerManager.b();
  }

  @Override
  public void onMetaDataAvailable(MetaData currentItemMetaData, VideoPlayerView videoPlayerView, VideoPlayerManager<MetaData> videoPlayerManager) {
    // The same descriptor object is passed on every play request for this item.
    videoPlayerManager.playNewVideo(currentItemMetaData, videoPlayerView, fileDescriptor);
  }
}
