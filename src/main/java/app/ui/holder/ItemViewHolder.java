/*
 * Holds one live-channel card that shows a poster and can play the channel's HLS stream in place.
 * bind stores the item in the view's tag and loads its poster. Through bindTitle it then resolves
 * the ChannelProduct and records the service id in clickThrough. requestStream must run after
 * bind: it asks ApiClient to prepare that service, builds a stream URL from the first returned
 * address and hands it to the caller-supplied SingleVideoPlayerManager with this holder's
 * CurrentItemMetaData. Because holders are recycled, the callback compares clickThrough again
 * before playing.
 */
package app.ui.holder;

import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.datetime.NetworkUtil;
import app.remote.ApiClient;
import app.video.item.ChannelVideoItem;

import com.volokh.danylo.video_player_manager.manager.SingleVideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.CurrentItemMetaData;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.response.PrepareChannelRes;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

import retrofit2.Call;

public  class ItemViewHolder extends RecyclerView.ViewHolder {
  public ImageView poster = null;
  public ImageView ribbon = null;
  public LayoutInflater inflater = null;
  public ImageView badge = null;
  public VideoPlayerView player;
  public FontTextView titleText;
  public String clickThrough;
  public CurrentItemMetaData playerController;
  public SingleVideoPlayerManager playerManager;
  public ChannelVideoItem clickHandler;


  /**
   * top and the item view go into the CurrentItemMetaData that identifies this holder to the
   * player manager; playerManager is supplied by the caller and only stored here.
   */
  public ItemViewHolder(View itemView, LayoutInflater inflater, int top, SingleVideoPlayerManager playerManager) {
    super(itemView);

    this.inflater = inflater;

    poster = itemView.findViewById(R.id.poster);
    player = itemView.findViewById(R.id.player);
    ribbon = itemView.findViewById(R.id.ribbon);

    titleText = itemView.findViewById(R.id.txt_title);
    titleText.setLineSpacing(1, 1.2f);

    itemView.setLayoutParams(new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));

    // Poster and player get the same live poster size with no positioning rules, so the video
    // covers the poster's area.
    poster.setLayoutParams(new RelativeLayout.LayoutParams(
        AppConfig.livePosterWidth, AppConfig.livePosterHeight));

    player.setLayoutParams(new RelativeLayout.LayoutParams(
        AppConfig.livePosterWidth, AppConfig.livePosterHeight));

    poster.setScaleType(ImageView.ScaleType.FIT_XY);

    playerController = new CurrentItemMetaData(top, itemView);
    this.playerManager = playerManager;


  }

  public void bind(Object item) {

    Picasso picasso = Picasso.with(inflater.getContext());

    itemView.setTag(item);



      if(item instanceof Placement) {
        // The URL asks for posterWidth by posterHeight; FIT_XY stretches whatever arrives to the
        // live poster size set in the constructor. Any item that is not a Placement is cast to
        // Schedule.
        picasso.load(((Placement) item).getImageUrl(AppConfig.posterWidth, AppConfig.posterHeight))
            .error(R.drawable.sample_home_poster_default)
            .into(poster);
      }else{
        picasso.load(((Schedule) item).getPosterUrl(AppConfig.posterWidth, AppConfig.posterHeight))
            .error(R.drawable.sample_home_poster_default)
            .into(poster);
      }





    // bindTitle also sets clickThrough, which requestStream later reads, so it has to run on every
    // bind.
    bindTitle(item, titleText);
  }

  public void requestStream() {
    ApiClient api = ApiClient.getInstance();

    // The current connection type is sent with the prepare request.
    NetworkUtil.StreamRequest streamRequest = NetworkUtil.getConnectionType(inflater.getContext());

    // 라이브는 timeshift가 0
    long timeshift = 0;

    // Captured before the call so the callback can compare the requested service with the holder's
    // value when the reply arrives.
    final String requested = clickThrough;
    api.prepareChannel(streamRequest, requested, timeshift, new WindmillCallback() {
      @Override
      public void onSuccess(Object response) {
        PrepareChannelRes res = (PrepareChannelRes)response;

        String requestId = res.getRequestId();
        Log.e("AppTrace", "Live RequestId: "+requestId);

        // Without an address no URL can be built, so nothing plays and the poster stays.
        if ( res.getGlbAddress() == null ) {
          Log.e("AppTrace", "Load Streaming Data No GlbAddress ");
          return;
        }

        // The holder may have been bound to another channel while the request was pending.
        String current = getClickThrough(ItemViewHolder.this);
        // Null-aware equality: two nulls count as a match. Example: the request was for service A
        // but the holder now shows B, so the reply is dropped and B's card does not play A's
        // stream.
        if (requested == null ? current != null : !requested.equals(current)) {
          return;
        }

        // The first address becomes the authority as given, since encodedAuthority does no
        // escaping. The path is the service id plus .m3u8, and the query carries HLS, the request
        // id and TIMESHIFT 0; for service S the path is /S.m3u8.
        Uri streamUri = new Uri.Builder()
            .scheme("http")
            .encodedAuthority(res.getGlbAddress().get(0))
            .appendPath(String.format("%s.m3u8", requested))
            .appendQueryParameter("AdaptiveType", "HLS")
            .appendQueryParameter("VOD_RequestID", res.getRequestId())
            .appendQueryParameter("TIMESHIFT", String.valueOf(0))
            .build();

        SingleVideoPlayerManager manager = getPlayerManager(ItemViewHolder.this);
        // The player view and this holder's metadata go with the URL, so the manager knows which
        // card is playing.
        manager.playNewVideo(playerController, getPlayer(ItemViewHolder.this), streamUri.toString());
      }

      @Override
      public void onError(ApiError error) {

      }

      @Override
      public void onFailure(Call call, Throwable throwable) {

      }
    } );
  }

  private void bindTitle(Object item, FontTextView textView) {
    if (item == null) {
      return;
    }

    ChannelProduct cp;
    if (item instanceof Placement) {
      // For a Placement the click-through is kept even when no channel matches, so requestStream
      // can still ask for it.
      clickThrough = ((Placement) item).getClickThrough();
      cp = ChannelManager.getInstance().getChannelByServiceId(clickThrough);
      if (cp == null) return;

      String name = cp.getChannel().getName(AppConfig.language);
      if(name == null || name.isEmpty()) {
        textView.setVisibility(View.GONE);
      } else {
        textView.setVisibility(View.VISIBLE);
        textView.setText(cp.getChannel().getName(AppConfig.language));
      }


    } else if (item instanceof Schedule) {
      Schedule schedule = (Schedule) item;

      // Cleared before the lookup so the service id of the previously bound item cannot carry over
      // into this one.
      clickThrough = null;
      cp = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
      if (cp == null) return;

      // Set only after the channel is found. If the lookup fails, clickThrough is left null.
      clickThrough = cp.getService_id();

      String name = cp.getChannel().getName(AppConfig.language);
      if(name == null || name.isEmpty()) {
        textView.setVisibility(View.GONE);
      } else {
        textView.setVisibility(View.VISIBLE);
        textView.setText(cp.getChannel().getName(AppConfig.language));
      }
    }
  }

  /**
   * Used by the callback to read the holder's fields at reply time rather than at request time.
   */
  private static String getClickThrough(ItemViewHolder itemViewHolder) {
    return itemViewHolder.clickThrough;
  }
  private static VideoPlayerView getPlayer(ItemViewHolder itemViewHolder) {
    return itemViewHolder.player;
  }

  private static  SingleVideoPlayerManager getPlayerManager(ItemViewHolder itemViewHolder) {
    return itemViewHolder.playerManager;
  }

}
