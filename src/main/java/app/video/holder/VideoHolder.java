/*
 * Holds the views of one video row and gives the poster frame, the cover image and the player one
 * shared size from AppConfig, so the cover and the player occupy the same bounds. Item code reads
 * these public fields directly when binding a row and when starting playback.
 */
package app.video.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;

import com.belretra.viettelphone.onme.R;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

public class VideoHolder extends RecyclerView.ViewHolder {

  public VideoPlayerView player;
  public TextView title;
  public ImageView cover;
  public TextView visibilityPercents;
  public RelativeLayout posterLayout;
  public long startTime;
  public long position;

  public VideoHolder(View itemView) {
    super(itemView);
    this.player = itemView.findViewById(R.id.player);
    title = itemView.findViewById(com.facebook.R.id.title);
    cover = itemView.findViewById(R.id.cover);
    posterLayout = itemView.findViewById(R.id.layoutPoster);
    // The row spans the parent's width with wrap-content height; BaseVideoItem.createView replaces
    // that height afterwards.
    itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    posterLayout.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.posterWidth,AppConfig.posterHeight));
    cover.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.posterWidth,AppConfig.posterHeight));
    // FIT_XY stretches the cover to the poster size and ignores the image's aspect ratio.
    cover.setScaleType(ImageView.ScaleType.FIT_XY);
    player.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.posterWidth,AppConfig.posterHeight));
    visibilityPercents = itemView.findViewById(R.id.visibility_percents);
  }

  public void setPosition(long position) {
    this.position = position;
  }

}
