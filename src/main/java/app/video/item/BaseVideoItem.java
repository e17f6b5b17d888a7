/*
 * Base for video rows that both the list's visibility tracking and the player manager drive.
 * createView inflates the row, tags it with its VideoHolder and toggles the cover from player
 * callbacks. a(View, int) recovers that holder from the tag and passes new metadata and the
 * holder's player to the subclass's onMetaDataAvailable; b(View, int) goes to stopPlayback.
 * a(View) measures visibility into one Rect field reused on each call, and context is filled only
 * by createView, so subclasses reading it need createView to have run first.
 */
package app.video.item;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelphone.onme.R;
import com.volokh.danylo.video_player_manager.manager.VideoItem;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.CurrentItemMetaData;
import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.MediaPlayerWrapper;
import com.volokh.danylo.visibility_utils.items.ListItem;

import app.video.holder.VideoHolder;

public abstract class BaseVideoItem implements VideoItem, ListItem {

  public static final String TAG = "b";

  public final VideoPlayerManager<MetaData> videoPlayerManager;
  public static final boolean AUTO_LOOP = false;
  public final Rect visibleRect = new Rect();
  /**
   * Set by createView and null until then.
   */
  public Context context;

  public BaseVideoItem(VideoPlayerManager<MetaData> videoPlayerManager) {
    this.videoPlayerManager = videoPlayerManager;
  }

  @Override
  public void a(View view, int position) {
    // Views not created by createView carry no holder tag, so nothing plays for them.
    if( view.getTag() == null ){
      return;
    }
    RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) view.getTag();
    if (viewHolder instanceof VideoHolder) {
      onMetaDataAvailable(
          new CurrentItemMetaData(position, view),
          ((VideoHolder) viewHolder).player,
          videoPlayerManager);
    }
  }

  @Override
  public void b(View view, int position) {

    stopPlayback(videoPlayerManager);

  }

  public abstract void bindHolder(int position, VideoHolder viewHolder, VideoPlayerManager videoPlayerManager);

  public View createView(ViewGroup parent, int height) {
    context = parent.getContext();

    // Inflated against the parent for its layout params but not attached to it.
    final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
    final VideoHolder holder = new VideoHolder(itemView);
    // The caller's height overrides the wrap-content height VideoHolder sets.
    itemView.getLayoutParams().height = height;
    // The tag is how a(View, int) finds this holder again.
    itemView.setTag(holder);
    holder.player.a(new MediaPlayerWrapper.MainThreadMediaPlayerListener() {
      @Override
      public void a() {
        // Hides the cover image; e() below shows it again.
        holder.cover.setVisibility(View.INVISIBLE);
      }

      @Override
      public void b(int percent) {

      }

      @Override
      public void b(int what, int extra) {

      }

      @Override
      public void c() {

      }

      @Override
      public void a(int width, int height) {

      }

      @Override
      public void e() {
        holder.cover.setVisibility(View.VISIBLE);
      }
    });

    return itemView;

  }

  // Percentage of the view's height that is currently visible
  @Override
  public int a(View view) {
    if (view == null) {
      return 0;
    } else {
      view.getLocalVisibleRect(visibleRect);

      int height = view.getHeight();
      int videoPercents = 100;

      // Example: height 200 with visibleRect.top 50 gives (200 - 50) * 100 / 200 = 75; top 0 with
      // bottom 120 gives 120 * 100 / 200 = 60; a fully shown row keeps 100.
      if (isTopOffscreen()) {
        videoPercents = (height - visibleRect.top) * 100 / height;
      } else if (
          isBottomEdgeVisible(height)) {
        videoPercents = visibleRect.bottom * 100 / height;
      }

      return videoPercents;
    }
  }

  private boolean isBottomEdgeVisible(int height) {
    int bottom = visibleRect.bottom;
    // A bottom equal to the height means the lower edge is fully shown, so that case counts as
    // fully visible.
    return bottom > 0 && bottom < height;
  }

  private boolean isTopOffscreen() {
    return visibleRect.top > 0;
  }

}
