/*
 * Describes a live channel row. Binding shows the channel name and loads a cover image with a
 * fallback drawable. Starting playback first asks ApiClient.prepareChannel for a stream session,
 * then builds an HLS address from the reply and hands it to the player manager. The request is
 * asynchronous, so playback starts only when onSuccess arrives, and the connection type it sends
 * is read from the context that createView stored.
 */
package app.video.item;

import android.net.Uri;
import android.util.Log;
import android.view.View;

import app.remote.ApiClient;
import app.datetime.NetworkUtil;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.response.PrepareChannelRes;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

import app.video.holder.VideoHolder;

import retrofit2.Call;

public class ChannelVideoItem extends BaseVideoItem {

    public final Picasso picasso;
    public final ChannelProduct product;
    public final String imageUrl;

    public ChannelVideoItem(ChannelProduct channel, VideoPlayerManager videoPlayerManager,
                            Picasso picasso, final String imageUrl) {
        super(videoPlayerManager);

        this.picasso = picasso;
        this.product = channel;
        this.imageUrl = imageUrl;
    }

    @Override
    public void bindHolder(int position, VideoHolder viewHolder, VideoPlayerManager videoPlayerManager) {
        // Concatenating with an empty string shows the text "null" rather than failing when the
        // name is null.
        viewHolder.title.setText("" + product.getChannel().getChannelName());
        viewHolder.cover.setVisibility(View.VISIBLE);


        picasso.load(imageUrl)
                .error(R.drawable.sample_home_poster_default)
                .into(viewHolder.cover);
    }


    @Override
    public void stopPlayback(VideoPlayerManager videoPlayerManager) {
        videoPlayerManager.b();
    }


    @Override
    public void onMetaDataAvailable(final MetaData currentItemMetaData, final VideoPlayerView videoPlayerView, final VideoPlayerManager<MetaData> videoPlayerManager) {
        NetworkUtil.StreamRequest request = NetworkUtil.getConnectionType(context);
        ApiClient.getInstance().prepareChannel(request, product.getService_id(), 0L, new WindmillCallback() {
            @Override
            public void onSuccess(Object obj) {
                PrepareChannelRes prepareRes = (PrepareChannelRes) obj;
                Log.e("Marlowe","Live RequestId: "+prepareRes.getRequestId());
                // Without a GLB address there is nowhere to stream from, so the row stays on its
                // cover and nothing plays.
                if(prepareRes.getGlbAddress() == null) {
                    Log.e("Marlowe","Load Streaming Data No GlbAddress ");
                    return;
                }
                Uri uri = new Uri.Builder()
                        .scheme("http")
                        .encodedAuthority(prepareRes.getGlbAddress().get(0))
                        .appendPath(String.format("%s.m3u8", product.getService_id()))
                        .appendQueryParameter("AdaptiveType", "HLS")
                        .appendQueryParameter("VOD_RequestID", prepareRes.getRequestId())
                        .appendQueryParameter("TIMESHIFT", String.valueOf(0))
                        .build();
                // Plays with the metadata and player view captured when the request was sent.
                videoPlayerManager.playNewVideo(currentItemMetaData, videoPlayerView, uri.toString());
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }

            @Override
            public void onError(ApiError error) {

            }
        });

    }

}
