/*
 * A list row that sizes itself and a poster from AppConfig and then plays a live HLS stream in its
 * VideoPlayback. loadStream checks a static per-key flag map that every holder shares, asks
 * ApiClient to prepare the channel, and builds the playback URI from the first returned GLB
 * address. It then starts the player with playbackCallback attached. A key's flag is cleared in
 * several cases: an API error or failure, a reply with no address, or the player reporting an
 * error or becoming prepared. streamKey records which key the player callback clears, so it always
 * refers to the latest load started on this holder.
 */
package app.home.campaign;

import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.remote.ApiClient;

import app.datetime.NetworkUtil;

import app.support.EmployeeCodeStore;

import app.core.common.AppConfig;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.response.PrepareChannelRes;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.playback.VideoPlayback;
import com.belretra.viettelphone.playback.callback.PlaybackCallback;

import java.util.HashMap;

import retrofit2.Call;

public class VideoStreamViewHolder extends RecyclerView.ViewHolder {
    public ImageView posterView = null;
    public VideoPlayback videoPlayback;
    public LayoutInflater layoutInflater = null;
    public String streamKey;

    public VideoStreamViewHolder(View itemView, LayoutInflater inflater
    ) {
        super(itemView);
        this.layoutInflater = inflater;

        posterView = itemView.findViewById(R.id.poster);
        videoPlayback = itemView.findViewById(R.id.playback);

        // The row is posterWidth wide and wraps its height. The poster gets a fixed posterWidth by
        // posterHeight box, and FIT_XY stretches the image to fill that box whatever its aspect
        // ratio.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                AppConfig.posterWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(lp);

        RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(
                AppConfig.posterWidth, AppConfig.posterHeight);
        posterView.setLayoutParams(imgLayoutParams);
        posterView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * This map is static, so one flag per key is shared by all holders. A key mapped to true
     * blocks every later loadStream for that key until some callback puts false. A key with no
     * entry counts as not loading.
     */
    public static HashMap<String, Boolean> loadingStates = new HashMap<>();
    /**
     * The item argument is ignored, and the key is always "154".
     */
    public void loadDefaultStream(Object item) {
        loadStream("154");
    }

    public void loadStream(final String key) {
        // The null check comes first because a missing entry would fail when unboxed by the ==
        // true comparison.
        if (loadingStates.get(key) != null && loadingStates.get(key) == true) {
            return;
        }
        // streamKey is stored before the request so that playbackCallback, which reads it later,
        // clears the flag of this load.
        streamKey = key;
        loadingStates.put(key, true);
        EmployeeCodeStore.getInstance().setLoading(true);
        Log.e("Duyuno", "Load Streaming Data: " + key);
        // The connection type is read from the inflater's context and sent along with the prepare
        // request.
        NetworkUtil.StreamRequest request = NetworkUtil
                .getConnectionType(layoutInflater.getContext());
        // The channel sent to the API is the fixed "154" and the offset is 0. The key argument
        // only names the flag and the .m3u8 file in the URI.
        ApiClient.getInstance().prepareChannel(request, "154", 0L,
                new WindmillCallback() {
                    @Override
                    public void onError(ApiError error) {
                        loadingStates.put(key, false);
                        Log.e("Duyuno", "Load Streaming Data Error: " + error.getError().getMessage());
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingStates.put(key, false);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        PrepareChannelRes res = (PrepareChannelRes) object;
                        Log.e("Duyuno", "Live RequestId: " + res.getRequestId());
                        if(res.getGlbAddress() == null) {
                            loadingStates.put(key, false);
                            Log.e("Duyuno", "Load Streaming Data No GlbAddress ");
                        } else {
                            Uri uri = new Uri.Builder().scheme("http")
                                    .encodedAuthority(res.getGlbAddress().get(0))
                                    .appendPath(String.format("%s.m3u8", key))
                                    .appendQueryParameter("AdaptiveType", "HLS")
                                    .appendQueryParameter("VOD_RequestID", res.getRequestId())
                                    .appendQueryParameter("TIMESHIFT", String.valueOf(0))
                                    .build();

                            String reqId = res.getRequestId();
                            String glbAddress = res.getGlbAddress().get(0);

                            // The callback is attached right after playback starts. Its onPrepared
                            // clears the flag and calls seekResume.
                            videoPlayback.playFrom(uri, 2, 0);
                            videoPlayback.setCallback(playbackCallback);

                        }
                    }
                });
    }

    /**
     * Only onError and onPrepared clear the loading flag; the other events do nothing.
     */
    public PlaybackCallback playbackCallback = new PlaybackCallback() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onRenderingStarted() {
        }

        @Override
        public void onError(int errorCode) {
            // The flag is cleared by streamKey, which is the last key loaded on this holder, not a
            // key saved when the player started.
            loadingStates.put(streamKey, false);
        }

        @Override
        public void onUrlLoaded(String url) {

        }

        @Override
        public void onPrepared() {
            loadingStates.put(streamKey, false);
            videoPlayback.seekResume();
        }

        @Override
        public void onSeek(int sec) {
        }

        @Override
        public void onBuffer(int percent) {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }
    };
}
