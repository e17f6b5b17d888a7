/*
 * Builds the home screen list. Position 0 is a promotion pager, position 1 is a live-channel row,
 * and each later position shows the campaign at index position-2 of the campaign data in
 * AppDataStore. A campaign whose pid contains "VERTICAL" gets a CampaignSectionHolder; any other
 * gets a CampaignRowHolder. The promotion and live holders are configured only when they are
 * created and are kept in fields. The refresh, pause, resume and stop methods drive the promotion
 * pager through its field. Promotion clicks are limited to one per second and dispatched on the
 * type of the clicked view's tag.
 */
package app.ui.adapter2;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.CampaignData;
import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.HomeLiveViewHolder;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.item.OnAirFragment;

import app.core.common.AppConfig;
import app.remote.AppDataStore;
import app.support.AppSession;
import app.home.ui.HomeFragment2;
import app.home.campaign.BecauseWatchHolder;
import app.home.campaign.CampaignRowHolder;
import app.home.campaign.CampaignSectionHolder;
import app.home.campaign.ProgramRowViewHolder;
import app.home.campaign.PromotionViewHolder;
import app.home.campaign.RecommendVodHolder;
import app.home.campaign.VideoStreamViewHolder;

public class HomeAdapter extends RecyclerView.Adapter {
    /**
     * View type ids returned by resolveViewType and matched in onCreateViewHolder.
     */
    public final int TYPE_PROMOTION = 0;
    public final int TYPE_LIVE = 1;
    public final int TYPE_CAMPAIGN = 2;
    public final int TYPE_VERTICAL_CAMPAIGN = 3;
    public final int TYPE_VIDEO = 4;
    /**
     * Shares the value 2 with TYPE_CAMPAIGN, so view type 2 always takes the TYPE_CAMPAIGN branch.
     */
    public final int TYPE_CAMPAIGN_ALT = 2;

    public FragmentManager fragmentManager = null;
    public RecyclerView recyclerView = null;
    public WindmillCallback callback;
    /**
     * Set when the promotion row is created and null before that, which every promotion control
     * method checks.
     */
    public PromotionViewHolder promotionHolder;
    public HomeLiveViewHolder liveViewHolder;
    public ProgramRowViewHolder campaignHolder;
    public RecommendVodHolder verticalCampaignHolder;
    public BecauseWatchHolder landCampaignHolder;
    public OnFragmentInteractionListener interactionListener = null;
    public View.OnClickListener clickListener;
    public OnAirFragment.OnItemChannelClickListener channelClickListener;
    public TextView.OnEditorActionListener editorActionListener = null;
    public HomeAdapter(final FragmentManager fragmentManager, RecyclerView recyclerView,
                       OnFragmentInteractionListener interactionListener,
                       View.OnClickListener clickListener,
                       TextView.OnEditorActionListener editorActionListener,
                       WindmillCallback callback) {
        this.fragmentManager = fragmentManager;
        this.recyclerView = recyclerView;
        this.interactionListener = interactionListener;
        this.clickListener = clickListener;
        this.editorActionListener = editorActionListener;
        this.callback = callback;
    }
    /**
     * Ignores a click if the last accepted one was under a second ago, then routes on the tag's
     * type. A ChannelProduct goes to channelClickListener, which is only set through
     * setChannelClickListener; a tag of any other type is dropped.
     */
    public View.OnClickListener promotionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            {
                // Limit the minimum time for invoking next click.
                long now = SystemClock.elapsedRealtime();
                // Example: last accepted click at 5000 ms, now 5600 gives 600 < 1000, so it is
                // ignored; at 6100 it passes. Ignored clicks do not move lastClickTime, so the
                // window counts from the last accepted click.
                if (now - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Object item = view.getTag();
                if (item instanceof Campaigns) {
                    interactionListener.onCampaignSelected((Campaigns) item);
                } else if (item instanceof Vod) {
                    interactionListener.onVodSelected((Vod) item);
                } else if (item instanceof Placement) {
                    interactionListener.onPlacementSelected((Placement) item);
                } else if (item instanceof ChannelProduct) {
                    channelClickListener.onChannelClick((ChannelProduct) item);
                }



            }
        }
    };



    /**
     * Only acts when the promotion row exists and the user is logged in. onBindViewHolder does
     * nothing for position 0, so this marks the row changed without re-binding its content here.
     */
    public void refreshPromotion() {
        if (promotionHolder == null) {
            return;
        }
        if(!AppSession.getInstance().isLoggedIn()){
            return;
        }
        notifyItemChanged(0);
    }
    /**
     * Removes the holder's page listener, unlike stopPromotion, which stops auto-scroll.
     */
    public void pausePromotion() {
        if(promotionHolder!=null){
            promotionHolder.removePageListener();
        }
    }

    public void resumePromotion() {
        if(promotionHolder!=null){
            promotionHolder.startAutoScroll();
        }
    }


    public void stopPromotion() {
        if(promotionHolder!=null){
            promotionHolder.stopAutoScroll();
        }
    }

    public long lastClickTime;

    @Override
    public int getItemCount() {
        // Two fixed rows plus the campaigns. With 3 campaigns the count is 5, and positions 2..4
        // map to campaign indices 0..2.
        return 2+AppDataStore.getInstance().getCampaignCount();
    }

    @Override
    public int getItemViewType(int position) {
        return resolveViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions 0 and 1 get everything they need in onCreateViewHolder, so binding skips them.
        if (position>1) {
            bindCampaign(holder,position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_PROMOTION) {
            final View view = inflater.inflate(R.layout.viewpager_promotion, parent, false);
            // Full promotion height plus the indicator on a tablet's page 1 or when logged in;
            // otherwise only the bar height. The height is fixed at creation, and refreshPromotion
            // does not recompute it.
            if ((AppConfig.isTablet && HomeFragment2.currentPage == 1) || AppSession.getInstance().isLoggedIn()) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        AppConfig.screenWidth , AppConfig.promotionHeight +
                        (int) inflater.getContext().getResources().getDimension(R.dimen.promotion_indicator_height));
                view.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        AppConfig.screenWidth ,
                        (int) inflater.getContext().getResources().getDimension(R.dimen.barHeight));
                view.setLayoutParams(params);
            }
            // Each new promotion holder replaces the field, so the control methods act on the most
            // recently created one.
            promotionHolder = new PromotionViewHolder(view, inflater,fragmentManager,promotionClickListener,false);
            return promotionHolder;
        } else if (viewType == TYPE_LIVE) {
            final View view = inflater.inflate(R.layout.item_home_lives, parent, false);
            // channelClickListener is passed at creation, so setChannelClickListener must be
            // called before the live row is created for the holder to receive it.
            liveViewHolder = new HomeLiveViewHolder(view, inflater, fragmentManager,
                    clickListener,channelClickListener);
            return liveViewHolder;
        } else if (viewType == TYPE_VIDEO) {
            final View view = inflater.inflate(R.layout.item_video, parent, false);
            return new VideoStreamViewHolder(view, inflater);

        } else if(viewType == TYPE_CAMPAIGN) {
            final View view = inflater.inflate(R.layout.viewholder_campain_land, parent, false);
            return new CampaignRowHolder(0, view, inflater,clickListener);

        } else if(viewType == TYPE_VERTICAL_CAMPAIGN) {
            final View view = inflater.inflate(R.layout.viewholder_campain_land, parent, false);
            return new CampaignSectionHolder(view, inflater,clickListener);
        }

        // Any unmatched view type falls back to a plain campaign row.
        final View view = inflater.inflate(R.layout.viewholder_campain_land, parent, false);
        return new CampaignRowHolder(0, view, inflater,clickListener);
    }

    public void setChannelClickListener(OnAirFragment.OnItemChannelClickListener channelClickListener) {
        this.channelClickListener = channelClickListener;
    }

    /**
     * Both live accessors need the live row to have been created, since liveViewHolder is null
     * until then.
     */
    public int getLiveCount() {
        return liveViewHolder.getLastVisiblePosition();
    }

    public int getLiveSelection() {
        return liveViewHolder.getFirstVisiblePosition();
    }

    private void bindCampaign(RecyclerView.ViewHolder holder, int position) {
        if(holder == null)  return;
        if(position<2) return;
        if(position<2)return;


        if(position<2) {
            VideoStreamViewHolder vh = (VideoStreamViewHolder) holder;
            vh.loadDefaultStream(null);

        } else {
            // Uses the same store, index and pid test as resolveViewType, so the cast below
            // matches the holder made for this type. This holds only if the campaign data has not
            // changed since the type lookup, so any data change must be followed by a notify.
            CampaignData data = AppDataStore.getInstance().getStore().getData(AppDataStore.CAMPAIGN_KEY).getData().get(position-2);
            if(data.getPid().contains("VERTICAL")) {
                CampaignSectionHolder vh = (CampaignSectionHolder) holder;
                vh.bind(data);
            } else {
                CampaignRowHolder vh = (CampaignRowHolder) holder;
                vh.bind(data);
            }

        }

    }
    /**
     * Example: position 4 reads campaign index 2; if its pid contains "VERTICAL" the type is 3,
     * otherwise 2.
     */
    private int resolveViewType(int position) {
        if (position == 0) {
            return TYPE_PROMOTION;
        } else  if(position==1){
            return TYPE_LIVE;

        } else  if(position<2){
            return TYPE_VIDEO;
        } else {
            if(AppDataStore.getInstance().getStore().getData(AppDataStore.CAMPAIGN_KEY).getData().get(position - 2).getPid().contains("VERTICAL")){
                return TYPE_VERTICAL_CAMPAIGN;
            } else return TYPE_CAMPAIGN;
        }

    }

}
