/*
 * Shows a horizontal strip of stream-event placements from AppSession and keeps it current through
 * a chain of loads. loadChannelData reloads channels and, if ChannelManager then reports them
 * loaded, calls refreshPlacements. That step loads banners and always ends in reloadSchedules,
 * whose success leads to refreshSchedule. Each refresh step reruns updateStreamEvents and sends a
 * local REFRESH_PLACEMENT or REFRESH_SCHEDULE broadcast for other receivers. The constructor only
 * shows placements already stored, so fresh data arrives only when a caller starts one of these
 * loads or runs completeListener.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.remote.AdLoader;
import app.support.AppSession;
import app.support.TrendingVodStore;
import app.home.ui.HomeFragment2;
import app.ui.adapter2.HorizontalSpacingDecoration;
import app.ui.adapter2.StreamAdapter;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.playback.OnCompleteListener;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CampaignData;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

import retrofit2.Call;

public class HomeStreamEventViewHolder extends RecyclerView.ViewHolder {

    public RecyclerView recyclerView;
    public StreamAdapter adapter;
    public View.OnClickListener clickListener;
    public HomeStreamEventViewHolder.OnItemClickListener itemClickListener;

    public LinearLayout eventLayout;

    public LayoutInflater inflater;

    public HomeStreamEventViewHolder(View itemView, LayoutInflater inflater, FragmentManager fm, View.OnClickListener clickListener) {
        super(itemView);
        this.inflater = inflater;

        this.clickListener = clickListener;

        recyclerView = itemView.findViewById(R.id.recycleViewStream);

        LinearLayoutManager linearLayoutManagerStream = new LinearLayoutManager(inflater.getContext());
        linearLayoutManagerStream.setOrientation(RecyclerView.HORIZONTAL);
        adapter = new StreamAdapter(clickListener);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManagerStream);
        recyclerView.addItemDecoration(new HorizontalSpacingDecoration(inflater.getContext()));

        eventLayout = itemView.findViewById(R.id.layoutStreamEvent);

        CampaignData streamCampaignData = new CampaignData();
        streamCampaignData.setAction_url("STREAM_EVENT_ACTION");
        streamCampaignData.setTitle(inflater.getContext().getResources().getString(R.string.eventTitle));
        // Reflects whatever stream placements AppSession already holds. No request starts here,
        // unlike HomeLiveViewHolder, which begins its loading chain in its constructor.
        updateStreamEvents();
    }


    /**
     * All three outcomes act alike: ChannelManager.isLoaded, not the result of this request,
     * decides whether the banner refresh follows. No channel pager is bound in this holder.
     */
    public void loadChannelData() {
        TrendingVodStore.getInstance().setReady(false);
        ChannelManager.getInstance().loadChannels(new WindmillCallback<Object>() {
            @Override
            public void onError(ApiError error) {
                if (ChannelManager.getInstance().isLoaded())
                    refreshPlacements();
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                if (ChannelManager.getInstance().isLoaded())
                    refreshPlacements();
            }

            @Override
            public void onSuccess(Object data) {
                if (ChannelManager.getInstance().isLoaded())
                    refreshPlacements();
            }
        });
    }

    /**
     * Banner errors and failures still lead to a schedule reload. On success the strip is
     * refreshed and REFRESH_PLACEMENT is broadcast before the schedule request starts.
     */
    public void refreshPlacements() {
        AdLoader.getInstance().loadBanner(new WindmillCallback<Object>() {
            @Override
            public void onError(ApiError error) {
                reloadSchedules();
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                reloadSchedules();
            }

            @Override
            public void onSuccess(Object data) {
                updateStreamEvents();
                Intent intent = new Intent("REFRESH_PLACEMENT");
                LocalBroadcastManager.getInstance(HomeStreamEventViewHolder.this.inflater.getContext()).sendBroadcast(intent);
                reloadSchedules();
            }
        });
    }

    /**
     * Lets other components trigger a schedule reload when their own work completes.
     */
    public OnCompleteListener completeListener = new OnCompleteListener() {
        @Override
        public void onComplete() {
            reloadSchedules();
        }
    };

    /**
     * Schedules do not feed this strip directly: updateStreamEvents rereads the AppSession
     * placements, and the broadcast notifies other receivers.
     */
    private void refreshSchedule() {
        updateStreamEvents();
        Intent intent = new Intent("REFRESH_SCHEDULE");
        LocalBroadcastManager.getInstance(inflater.getContext()).sendBroadcast(intent);
    }

    /**
     * Errors and failures are dropped, leaving the strip as it was; only success reaches
     * refreshSchedule.
     */
    public void reloadSchedules() {
        ChannelManager.getInstance().loadSchedules(
                new WindmillCallback<Object>() {
                    @Override
                    public void onError(ApiError error) {
                    }

                    @Override
                    public void onFailure(Call call, Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(Object data) {
                        refreshSchedule();
                    }
                });

    }


    /**
     * The strip is hidden on legacy page 1 and whenever AppSession has no stream placements, so
     * the row never shows an empty strip.
     */
    private void updateStreamEvents() {
        if (AppConfig.legacyLayout && HomeFragment2.currentPage == 1) {
            eventLayout.setVisibility(View.GONE);
            return;
        }
        ArrayList<Placement> placements = AppSession.getInstance().getStreamPlacements();
        if (placements != null && !placements.isEmpty()) {
            eventLayout.setVisibility(View.VISIBLE);
            adapter.setPlacements(placements);
        } else {
            eventLayout.setVisibility(View.GONE);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String pid, String type);
    }

    public void setItemClickListener(HomeStreamEventViewHolder.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
