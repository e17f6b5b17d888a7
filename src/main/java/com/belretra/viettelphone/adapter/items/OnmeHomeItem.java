/*
 * Represents one row of a home-screen RecyclerView and builds its view from `viewType`, producing
 * a promotion pager, a live or event card, a game banner, a campaign row, a header title or a
 * video tile, each with its matching ViewHolder. Video tiles bind a poster and channel name from
 * either a `Placement` or a `Schedule`. When the user is logged in, a video tile asks
 * `ApiClient.prepareChannel` for a stream address, builds an HLS URL from the reply and stores it
 * in a static cache shared by all items. It then notifies its listener and plays the URL only if
 * `playbackActive` is set when the reply arrives. `createView` must run first, because it sets
 * `context`, `picasso`, `rootView` and `viewHolder`, which the bind, stream and play methods all
 * read. A bind step must also run before `prepareStream`, since binding is what fills `serviceId`.
 */
package com.belretra.viettelphone.adapter.items;

import android.net.Uri;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.remote.ApiClient;
import app.support.SessionManager;
import app.support.AppSession;
import app.datetime.NetworkUtil;
import app.video.item.BaseVideoItem;
import app.home.ui.HomeFragment2;
import app.home.campaign.CampaignRowHolder;
import app.home.campaign.PromotionViewHolder;
import app.ui.holder.BannerViewHolder;
import app.video.holder.VideoHolder;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CampaignData;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.response.PrepareChannelRes;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.HomeLiveAloneViewHolder;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.HomeStreamEventViewHolder;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.item.OnAirFragment;
import com.squareup.picasso.Picasso;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.MediaPlayerWrapper;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

import java.util.HashMap;

import retrofit2.Call;

/**
 * One item object per home row: it owns its inflated view and holder across calls, so the adapter
 * can ask the same item for its view repeatedly without re-inflating.
 */
public class OnmeHomeItem extends BaseVideoItem {

    /**
     * Invoked from the whole-row click handler of live-alone, stream-event and header rows.
     */
    public interface OnHeaderClickListener {
        void onHeaderClick();
    }

    /**
     * onDataClick receives the raw `data` object of a tapped video tile; onPositionClick receives
     * the constructor-given position after a stream URL has been prepared and cached.
     */
    public interface OnHomeItemClickListener {
        void onDataClick(Object object);

        void onPositionClick(int position);
    }

    /**
     * Values switched on in createView; TYPE_CAMPAIGN_LAND and TYPE_CAMPAIGN_LAND_ALT inflate the
     * same layout and differ only in the first argument (0 or 1) passed to CampaignRowHolder.
     */
    public static final int TYPE_PROMOTION = 0;
    public static final int TYPE_STREAM_EVENT = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_LIVE_ALONE = 3;
    public static final int TYPE_CAMPAIGN_LAND = 4;
    public static final int TYPE_CAMPAIGN_LAND_ALT = 5;
    public static final int TYPE_HEADER = 6;
    public static final int TYPE_GAME_BANNER = 7;

    public OnAirFragment.OnItemChannelClickListener channelClickListener;
    public FragmentManager fragmentManager;
    public OnHeaderClickListener headerClickListener;
    public OnHomeItemClickListener homeItemClickListener;
    public View.OnClickListener itemClickListener;
    public View.OnClickListener extraClickListener;
    /**
     * Chooses the layout and holder class; changing it after the first createView has no effect on
     * the view, because later createView calls reuse the existing rootView and viewHolder.
     */
    public int viewType;

    /**
     * Only the (data, manager, viewType, position, listener) constructor stores the manager here;
     * the other constructors pass it to the base class alone, leaving this field null.
     */
    public VideoPlayerManager videoPlayerManager;
    public RecyclerView.ViewHolder viewHolder;
    public Picasso picasso;
    /**
     * Holds a Placement or Schedule for TYPE_VIDEO and a CampaignData for the campaign types; only
     * two constructors set it.
     */
    public Object data;
    /**
     * Overwritten on every video bind, either from the placement's click-through or from the
     * channel product's service id; it is both the id sent to prepareChannel and the key into
     * streamUrlCache.
     */
    public String serviceId;
    /**
     * Filled by bindChannelName and otherwise read only for logging.
     */
    public String channelName;
    /**
     * Fixed at construction and never updated from the adapter, so activate and onPositionClick
     * report the original position even if the row later moves.
     */
    public int position;

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
    public void setChannelClickListener(OnAirFragment.OnItemChannelClickListener channelClickListener) {
        this.channelClickListener = channelClickListener;
    }
    /**
     * Created once in createView and returned on every later call for this item.
     */
    public View rootView;

    /**
     * Read only inside the prepareChannel success callback, so the value that counts is the one
     * current when the response arrives, not when the request was sent.
     */
    public boolean playbackActive;

    public void setPlaybackActive(boolean playbackActive) {
        this.playbackActive = playbackActive;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public void setExtraClickListener(View.OnClickListener extraClickListener) {
        this.extraClickListener = extraClickListener;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public int getViewType() {
        return viewType;
    }

    public RecyclerView.ViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * The constructors differ in which listeners they set: TYPE_VIDEO's click handler calls
     * homeItemClickListener, which only the last constructor sets, while header-click rows call
     * headerClickListener, which only the second and fourth constructors set.
     */
    public OnmeHomeItem(VideoPlayerManager videoPlayerManager, int viewType, Object data,
                        FragmentManager fragmentManager,
                        View.OnClickListener extraClickListener) {
        super(videoPlayerManager);
        this.viewType = viewType;
        this.fragmentManager = fragmentManager;
        this.extraClickListener = extraClickListener;
        this.data = data;
    }


    public OnmeHomeItem(VideoPlayerManager videoPlayerManager, int viewType,
                        FragmentManager fragmentManager, OnAirFragment.OnItemChannelClickListener channelClickListener,
                        OnHeaderClickListener headerClickListener) {
        super(videoPlayerManager);
        this.viewType = viewType;
        this.fragmentManager = fragmentManager;
        this.channelClickListener = channelClickListener;
        this.headerClickListener = headerClickListener;

    }



    public OnmeHomeItem(VideoPlayerManager videoPlayerManager, int viewType,
                        FragmentManager fragmentManager) {
        super(videoPlayerManager);
        this.viewType = viewType;
        this.fragmentManager = fragmentManager;

    }

    public OnmeHomeItem(VideoPlayerManager videoPlayerManager, int viewType,
                        FragmentManager fragmentManager,
                        View.OnClickListener itemClickListener,
                        View.OnClickListener extraClickListener,
                        OnHeaderClickListener headerClickListener) {
        super(videoPlayerManager);
        this.viewType = viewType;
        this.fragmentManager = fragmentManager;
        this.itemClickListener = itemClickListener;
        this.extraClickListener = extraClickListener;
        this.headerClickListener = headerClickListener;
    }

    /**
     * The only constructor that stores position and keeps the manager in this class's own field.
     */
    public OnmeHomeItem(Object data, VideoPlayerManager videoPlayerManager, int viewType, int position,
                        OnHomeItemClickListener listener) {
        super(videoPlayerManager);
        this.videoPlayerManager = videoPlayerManager;
        this.data = data;
        this.viewType = viewType;
        this.homeItemClickListener = listener;
        this.position = position;
    }
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean getPlaybackActive(){
        return this.playbackActive;
    }

    /**
     * For any type other than TYPE_VIDEO it returns -1 without touching the holder.
     */
    public int getViewPosition() {
        if (viewType == TYPE_VIDEO) {
            return a(((VideoHolder) viewHolder).itemView);
        }
        return -1;
    }


    /**
     * Makes this item the active one (its video starts) using the position given at construction,
     * not the current adapter position.
     */
    public void activate() {
        a(rootView, position);
    }


    /**
     * The first call inflates and builds the holder; any later call with both rootView and
     * viewHolder already set just rebinds data into the same view, and the position argument is
     * never read.
     */
    @Override
    public View createView(ViewGroup parent, int position) {
        if (rootView != null && viewHolder != null) {
            bindContent();
            return rootView;
        }
        // context is inherited from the base item
        this.context = parent.getContext();
        picasso = Picasso.with(context);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        rootView = null;
        switch (viewType) {
            case TYPE_PROMOTION: {
                rootView = inflater.inflate(R.layout.viewpager_promotion, parent, false);

                // On page 1 or on tablets, the height is the configured promotion height plus the
                // indicator dimension, leaving room for the pager indicator; otherwise, the height
                // is the barHeight dimension alone, and in both cases the width is
                // AppConfig.promotionWidth.
                if (HomeFragment2.currentPage == 1 || AppSession.getInstance().isTablet()) {
                    rootView.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.promotionWidth,
                            AppConfig.promotionHeight + (int) context.getResources().getDimension(R.dimen.promotion_indicator_height)));
                } else {
                    rootView.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.promotionWidth,
                            (int) context.getResources().getDimension(R.dimen.barHeight)));
                }
                viewHolder = new PromotionViewHolder(rootView, inflater, fragmentManager, itemClickListener, false);
                break;

            }
            case TYPE_LIVE_ALONE: {
                rootView = inflater.inflate(R.layout.item_home_live_alone, parent, false);
                viewHolder = new HomeLiveAloneViewHolder(rootView, inflater, fragmentManager, extraClickListener, channelClickListener);
                // The whole row forwards its clicks to the header listener instead of handling
                // them itself.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        headerClickListener.onHeaderClick();
                    }
                });
                break;
            }
            case TYPE_GAME_BANNER: {
                rootView = inflater.inflate(R.layout.viewholder_game_banner, parent, false);
                viewHolder = new BannerViewHolder(rootView, inflater, fragmentManager);
                break;
            }
            case TYPE_STREAM_EVENT: {
                rootView = inflater.inflate(R.layout.item_home_event, parent, false);
                viewHolder = new HomeStreamEventViewHolder(rootView, inflater, fragmentManager, extraClickListener);
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        headerClickListener.onHeaderClick();
                    }
                });
                break;
            }
            case TYPE_VIDEO: {
                rootView = inflater.inflate(R.layout.video_item, parent, false);
                viewHolder = new VideoHolder(rootView);

                // A tap hands the untouched data object, a Placement or a Schedule, to the
                // listener, which is left to decide what to open.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        homeItemClickListener.onDataClick(data);
                    }
                });

                ((VideoHolder) viewHolder).player.a(new MediaPlayerWrapper.MainThreadMediaPlayerListener() {
                    @Override
                    public void a() {
                        ((VideoHolder) viewHolder).cover.setVisibility(View.INVISIBLE);
                    }


                    @Override
                    public void a(int i, int i1) {

                    }

                    @Override
                    public void b(int i, int i1) {
                        ((VideoHolder) viewHolder).cover.setVisibility(View.VISIBLE);
                        videoPlayerManager.b();
                    }

                    @Override
                    public void c() {
                        ((VideoHolder) viewHolder).cover.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void e() {
                        ((VideoHolder) viewHolder).cover.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void b(int percent) {
                        // The visibility check avoids a redundant setVisibility call on every
                        // invocation.
                        if (((VideoHolder) viewHolder).cover.getVisibility() != View.VISIBLE) {
                            ((VideoHolder) viewHolder).cover.setVisibility(View.VISIBLE);
                        }
                    }
                });

                break;
            }
            case TYPE_CAMPAIGN_LAND_ALT:
            case TYPE_CAMPAIGN_LAND: {
                rootView = inflater.inflate(R.layout.viewholder_campain_land, parent, false);
                // For example, TYPE_CAMPAIGN_LAND passes 0 and TYPE_CAMPAIGN_LAND_ALT passes 1 to
                // the same holder class.
                viewHolder = new CampaignRowHolder((viewType == TYPE_CAMPAIGN_LAND ? 0 : 1), rootView, inflater, extraClickListener);
                break;
            }
            case TYPE_HEADER: {
                rootView = inflater.inflate(R.layout.item_home_header_title, parent, false);
                // Header rows need no binding, so a bare anonymous ViewHolder just wraps the
                // inflated view.
                viewHolder = new RecyclerView.ViewHolder(rootView) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };

                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        headerClickListener.onHeaderClick();
                    }
                });
                break;
            }
        }
        // Tagging the root view with its holder lets code that only has the View get the holder
        // back.
        rootView.setTag(viewHolder);
        return rootView;
    }

    @Override
    public void onMetaDataAvailable(MetaData metaData, VideoPlayerView view, VideoPlayerManager<MetaData> videoPlayerManager) {

    }

    /**
     * Only campaign and video types bind anything; every other type relies on its holder's own
     * setup from createView. Video binding needs the picasso instance created in createView.
     */
    public void bindContent() {
        switch (viewType) {
            case TYPE_CAMPAIGN_LAND:
            case TYPE_CAMPAIGN_LAND_ALT: {
                ((CampaignRowHolder) viewHolder).bind((CampaignData) data);
                break;
            }
            case TYPE_VIDEO: {
                // Any video data that is not a Placement is cast to Schedule, so TYPE_VIDEO rows
                // must carry one of those two types.
                if (data instanceof Placement) {
                    Placement placement = (Placement) data;
                    serviceId = placement.getClickThrough();
                    String posterUrl = placement.getImageUrl(AppConfig.imageWidth, AppConfig.imageHeight);
                    picasso.load(posterUrl)
                            .error(R.drawable.sample_home_poster_default)
                            .into(((VideoHolder) viewHolder).cover);
                } else {
                    Schedule schedule = (Schedule) data;
                    String channelId = schedule.getChannel().getId();
                    ChannelProduct product = ChannelManager.getInstance().getChannelProduct(channelId);
                    serviceId = product.getService_id();
                    String posterUrl = schedule.getPosterUrl(AppConfig.imageWidth, AppConfig.imageHeight);
                    picasso.load(posterUrl)
                            .error(R.drawable.sample_home_poster_default)
                            .into(((VideoHolder) viewHolder).cover);

                }
                // Channel name is bound after the poster, and it also sets the channelName field
                // used in the stream logs.
                bindChannelName(data, ((VideoHolder) viewHolder).title);
                break;
            }
        }
    }

    /**
     * Resolves a Placement through its click-through as a service id, and a Schedule through its
     * channel id. If data is null or no product is found, it returns without touching the title,
     * so an earlier text stays. An empty or null name hides the title with GONE.
     */
    private void bindChannelName(Object data, TextView title) {
        if (data == null) return;
        if (data instanceof Placement) {
            Placement placement = (Placement) data;
            String id = placement.getClickThrough();
            ChannelProduct product = ChannelManager.getInstance().getChannelByServiceId(id);
            if (product == null) return;
            channelName = product.getChannel().getName(AppConfig.language);
            if (channelName != null && !channelName.isEmpty()) {
                title.setVisibility(View.VISIBLE);
                title.setText(channelName);
            } else {
                title.setVisibility(View.GONE);
            }
        } else if (data instanceof Schedule) {
            Schedule schedule = (Schedule) data;
            ChannelProduct product = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
            if (product == null) return;
            channelName = product.getChannel().getName(AppConfig.language);
            if (channelName != null && !channelName.isEmpty()) {
                title.setVisibility(View.VISIBLE);
                title.setText(channelName);
            } else {
                title.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mirrors bindContent's video branch but writes into the holder passed in rather than the
     * stored one, and first forces cover and player visible; the position and manager arguments
     * are unused and non-video types do nothing.
     */
    @Override
    public void bindHolder(int position, VideoHolder viewHolder, VideoPlayerManager videoPlayerManager) {
        switch (viewType) {
            case TYPE_VIDEO: {
                viewHolder.cover.setVisibility(View.VISIBLE);
                viewHolder.player.setVisibility(View.VISIBLE);
                if (data instanceof Placement) {
                    Placement placement = (Placement) data;
                    serviceId = placement.getClickThrough();
                    String posterUrl = placement.getImageUrl(AppConfig.imageWidth, AppConfig.imageHeight);
                    picasso.load(posterUrl)
                            .error(R.drawable.sample_home_poster_default)
                            .into((viewHolder).cover);
                } else {
                    Schedule schedule = (Schedule) data;
                    String channelId = schedule.getChannel().getId();
                    ChannelProduct product = ChannelManager.getInstance().getChannelProduct(channelId);
                    serviceId = product.getService_id();
                    String posterUrl = schedule.getPosterUrl(AppConfig.imageWidth, AppConfig.imageHeight);
                    picasso.load(posterUrl)
                            .error(R.drawable.sample_home_poster_default)
                            .into((viewHolder).cover);

                }
                bindChannelName(data, (viewHolder).title);
                break;
            }
            default: {

            }

        }
    }

    /**
     * Millisecond timestamps around the prepareChannel call, logged as elapsed time;
     * requestStartTime is reset after success and handed to the holder via setPosition.
     */
    public long requestStartTime;


    /**
     * Static, so it is shared by every item in the process: it maps a service id to a pair of
     * (time stored in ms, stream URL). Each successful prepare replaces the entry for that id, and
     * nothing here removes entries.
     */
    public static HashMap<String, Pair<Long, String>> streamUrlCache = new HashMap<>();
    public long requestEndTime;
    /**
     * Does nothing for non-video rows or when no session is logged in; otherwise it calls the
     * manager's b(), then asks ApiClient.prepareChannel for the current serviceId with a 0L
     * argument, and the rest happens in the callback.
     */
    public void prepareStream(final VideoPlayerManager<MetaData> videoPlayerManager) {
        if (viewType != TYPE_VIDEO) return;
        if (!SessionManager.getInstance().isLoggedIn()) return;
        videoPlayerManager.b();
        NetworkUtil.StreamRequest request = NetworkUtil.getConnectionType(context);
        Log.e("Tamsin", "===========================");
        Log.e("Tamsin", channelName + " : " + serviceId);
        Pair<Long, String> cache = streamUrlCache.get(serviceId);
        // The callback reads this local copy rather than the field, so the URL and cache key use
        // the id actually requested even if a rebind changes serviceId before the response
        // arrives.
        String requestedServiceId = serviceId;
        requestStartTime = System.currentTimeMillis();
        ApiClient.getInstance().prepareChannel(request, serviceId, 0L, new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                Log.e("Tamsin", "Tamsin: onError: ");
                ((VideoHolder) viewHolder).cover.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Log.e("Tamsin", "Tamsin: onFailure: ");
                ((VideoHolder) viewHolder).cover.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object data) {
                PrepareChannelRes prepareChannelRes = (PrepareChannelRes) data;
                Log.e("Tamsin", "Live RequestId: " + prepareChannelRes.getRequestId());
                // Without a GLB address no URL can be built, so the method returns without
                // caching, notifying the listener or changing the cover.
                if (prepareChannelRes.getGlbAddress() == null) {
                    Log.e("Tamsin", "Load Streaming Data No GlbAddress " );
                    return;
                }
                // Only the first GLB address is used, as the URL authority. The path is the
                // service id plus ".m3u8", so a service id of "123" gives "/123.m3u8". The query
                // carries AdaptiveType=HLS, the response's request id as VOD_RequestID, and
                // TIMESHIFT=0.
                Uri uri = new Uri.Builder()
                        .scheme("http")
                        .encodedAuthority(prepareChannelRes.getGlbAddress().get(0))
                        .appendPath(String.format("%s.m3u8", requestedServiceId))
                        .appendQueryParameter("AdaptiveType", "HLS")
                        .appendQueryParameter("VOD_RequestID", prepareChannelRes.getRequestId())
                        .appendQueryParameter("TIMESHIFT", String.valueOf(0))
                        .build();
                Pair<Long, String> cache = new Pair<Long, String>(System.currentTimeMillis(), uri.toString());
                streamUrlCache.put(requestedServiceId, cache);
                // The listener is notified on every successful prepare, before and regardless of
                // whether this item then plays.
                homeItemClickListener.onPositionClick(position);
                requestEndTime = System.currentTimeMillis();
                Log.e("Tamsin", "Tamsin: Time Prepare: " + (requestEndTime-requestStartTime) + " | " + getViewPosition() + " | " + playbackActive);
                requestStartTime = System.currentTimeMillis();
                ((VideoHolder) viewHolder).setPosition(requestStartTime);
                // When the item is no longer active, the URL stays cached and the cover is shown
                // instead of starting playback.
                if (playbackActive) {
                    playUrl(uri.toString(), videoPlayerManager);
                } else {
                    ((VideoHolder) viewHolder).cover.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Ignored for non-video rows. It shows the cover before starting, and the player listener set
     * in createView hides it again from its a() callback. The metadata argument is passed as null.
     */
    public void playUrl(String streamUrl, final VideoPlayerManager<MetaData> videoPlayerManager) {
        Log.e("Tamsin", "Type: " + viewType + " | " + TYPE_VIDEO);
        if(viewType != TYPE_VIDEO) return;
        ((VideoHolder) viewHolder).cover.setVisibility(View.VISIBLE);
        videoPlayerManager.playNewVideo(null, ((VideoHolder) viewHolder).player, streamUrl);
    }

    @Override
    public void stopPlayback(final VideoPlayerManager videoPlayerManager) {
        Log.e("Tamsin", "Tamsin: stopPlayback: ");
        videoPlayerManager.b();
    }
}
