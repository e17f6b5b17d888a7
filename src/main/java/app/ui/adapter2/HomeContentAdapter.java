/*
 * Builds the home screen's RecyclerView list from campaign data held in AppDataStore and section
 * flags read from AppSession, in one of two layouts chosen by AppConfig.isTvMode. getItemCount
 * sizes the list and, in the non-TV layout, records midPosition, which getItemViewType and the
 * bind path later read to place a promotion banner. Both recount from the shared singletons on
 * every call, so positions line up only while that data stays the same. onCreateViewHolder maps
 * each view type to a holder class, and onBindViewHolder turns a row position into a campaign
 * index by subtracting the rows above it. Holders for the promotion pager, top-air row,
 * recommendation row and the custom-action campaign are kept in fields so callers can release or
 * refresh them later.
 */
package app.ui.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.home.campaign.BecauseWatchHolder;
import app.home.campaign.CampaignGridHolder;
import app.home.campaign.PromotionViewHolder;
import app.home.campaign.RecommendVodHolder;
import app.home.viewholder.EventViewHolder;
import app.home.viewholder.PlaceholderViewHolder;
import app.remote.AppDataStore;
import app.support.AppSession;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.CampaignData;
import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.ContentsBottomViewHolder;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.HomeLiveViewHolder;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.PromotionViewHolderTypeA;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.PromotionViewHolderTypeB;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.item.OnAirFragment;

public class HomeContentAdapter extends RecyclerView.Adapter {

    /**
     * View-type ids returned by getItemViewType and compared in onCreateViewHolder; RecyclerView
     * only needs them to be distinct.
     */
    public final int typeSpace = 0;
    public final int typeProgram = 1;
    public final int typeBottom = 2;
    public final int typeTopAir = 3;
    public final int typePromotionPager = 4;
    public final int typeStreamEvent = 10;
    public final int typeStreamLive = 11;
    public final int typeHomeLives = 12;
    /**
     * bindPromotion subtracts dataOffset - 2, which is 2, from a TV-mode row, so row 2 binds
     * campaign 0.
     */
    public final int dataOffset = 4;

    public final int typePromotionA = 5;
    public final int typePromotionB = 6;
    public final int typeRcmB = 7;

    public final int headerCount = 3;
    public final int footerCount = 4;

    public FragmentManager fragmentManager = null;
    public RecyclerView recyclerView = null;
    public OnFragmentInteractionListener fragmentListener = null;
    public View.OnClickListener clickListener;
    public TextView.OnEditorActionListener editorActionListener = null;
    /**
     * Set by bindCampaign to the most recent holder bound with a "custom" action, so
     * refreshLandList can reach it.
     */
    public CampaignGridHolder landListHolder;
    public RecommendVodHolder topAirHolder;
    public BecauseWatchHolder rcmHolder;
    /**
     * Created in onCreateViewHolder for row 0 when a promotion exists; releasePromotionHolder uses
     * it to detach the page listener.
     */
    public PromotionViewHolder promotionPagerHolder;
    /**
     * Handed to the promotion holders. It routes a click by the type of the clicked view's tag to
     * the matching fragment callback; a null tag or a tag of any other type is ignored.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Campaigns) {
                fragmentListener.onCampaignSelected((Campaigns) tag);
            } else if (tag instanceof Vod) {
                fragmentListener.onVodSelected((Vod) tag);
            } else if (tag instanceof Placement) {
                fragmentListener.onPlacementSelected((Placement) tag);
            }
        }
    };
    public OnAirFragment.OnItemChannelClickListener itemChannelClickListener;

    /**
     * Row of the promotion banner in the non-TV layout: half the item count when a promotion
     * section exists, else 0. It is rewritten as a side effect of every non-TV getItemCount call.
     */
    public int midPosition = 0;
    /**
     * Rows above the first campaign in the non-TV layout: rows 0 and 1, plus the top-air row at 2
     * when login is enabled.
     */
    public int headerOffset;
    public int lastPosition = 0;
    public WindmillCallback windmillCallback;

    public HomeContentAdapter(FragmentManager fragmentManager, RecyclerView recyclerView, OnFragmentInteractionListener fragmentListener, View.OnClickListener clickListener, TextView.OnEditorActionListener editorActionListener, WindmillCallback windmillCallback) {
        this.fragmentManager = fragmentManager;
        this.recyclerView = recyclerView;
        this.fragmentListener = fragmentListener;
        this.clickListener = clickListener;
        this.editorActionListener = editorActionListener;
        this.windmillCallback = windmillCallback;
        this.headerOffset = AppConfig.enableLogin ? 3 : 2;
    }

    /**
     * Does nothing when row 0 was built as a plain space row, because no pager holder exists then.
     */
    public void releasePromotionHolder() {
        if (promotionPagerHolder != null) {
            promotionPagerHolder.removePageListener();
        }
    }

    /**
     * TV-mode count: one space row, one live row, then one row per campaign, i.e. campaigns + 2,
     * or 0 with no campaign data. It also refreshes the AppSession cache each time RecyclerView
     * asks for the count.
     */
    private int getCampaignItemCount() {
        if (AppDataStore.getInstance().getStore().getData(AppDataStore.CAMPAIGN_KEY) == null) {
            return 0;
        }
        int itemCount = 1;
        itemCount += AppDataStore.getInstance().getStore().getData(AppDataStore.CAMPAIGN_KEY).getData().size() + 1;
        AppSession.getInstance().refreshCache();
        return itemCount;
    }

    /**
     * Size of the TV program list in TV mode or of the VOD list otherwise, counting a missing list
     * as 0.
     */
    private int getProgramListCount() {
        return AppConfig.isTvMode ? (
                        AppSession.getInstance().getTvPrograms() == null ? 0 : AppSession.getInstance().getTvPrograms().size()
                ) : (
                        AppSession.getInstance().getVodList() == null ? 0 : AppSession.getInstance().getVodList().size()
                );
    }

    /**
     * In TV mode this only flags whether stream events exist (0 or 1); otherwise it returns the
     * channel list size.
     */
    private int getChannelCount() {
        return AppConfig.isTvMode ? (
                AppSession.getInstance().getStreamEvents() == null ? 0 : 1
        ) : (
                AppSession.getInstance().getChannelList() == null ? 0 : AppSession.getInstance().getChannelList().size()
        );
    }

    private int hasPromotionPager() {
        return AppConfig.isTvMode && AppSession.getInstance().hasPromotion() ? 1 : 0;
    }

    /**
     * 1 when the channel list is non-empty; this flag selects which ending the non-TV layout gets
     * (recommendation, promotion B, bottom).
     */
    private int hasVodSection() {
        return AppSession.getInstance().getChannelList() != null && AppSession.getInstance().getChannelList().size() != 0 ? 1 : 0;
    }

    /**
     * 1 when the VOD list is non-empty; this flag turns on the mid-list promotion banner row.
     */
    private int hasPromotionSection() {
        return AppSession.getInstance().getVodList() != null && AppSession.getInstance().getVodList().size() != 0 ? 1 : 0;
    }

    private int hasHeaderSection() {
        return AppSession.getInstance().getHeaderCount() == 0 ? 0 : 1;
    }

    /**
     * Each present section adds one row to the non-TV count.
     */
    private int getExtraItemCount() {

        return hasHeaderSection() + hasPromotionSection() + hasVodSection();
    }

    @Override
    public int getItemCount() {
        if (AppConfig.isTvMode) {
            if (AppDataStore.getInstance().getStore() == null) {
                return 0;
            } else {
                return getCampaignItemCount();
            }
        }

        // Non-TV count is 1 + campaigns + section flags + top-air (login only) + recommendation +
        // bottom. For example, with login on, 10 campaigns and all three flags set: 1 + 10 + 3 + 1
        // + 1 + 1 = 17, and midPosition = 17 / 2 = 8 by integer division.
        int itemCount = 0;
        if (AppDataStore.getInstance().getStore() == null || AppDataStore.getInstance().getStore().getData(AppDataStore.CAMPAIGN_KEY) == null) {
            midPosition = 0;
            return itemCount;
        } else {
            itemCount += 1; //add Header
            itemCount += AppDataStore.getInstance().getStore().getData(AppDataStore.CAMPAIGN_KEY).getData().size();
            itemCount += getExtraItemCount();
            itemCount += (AppConfig.enableLogin ? 1 : 0) + 1 + 1; //top_air item + rcm item + bottom item
        }
        // the promotion banner sits in the middle of the list
        if (hasPromotionSection() > 0) {
            midPosition = itemCount/2;
        } else {
            midPosition = 0;
        }

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        return AppConfig.isTvMode ? getTopViewType(position) : getViewTypeForPosition(position);
    }

    /**
     * TV layout: row 0 is the space or pager row, row 1 the live row, and every later row a
     * campaign grid.
     */
    private int getTopViewType(int position) {
        if (position == 0) {
            return typeSpace;
        } else if (position == 1) {
            return typeHomeLives;
        }

        return typeProgram;
    }

    /**
     * Non-TV layout, checked top-down so earlier rules win. In the 17-row example: 0 space, 1
     * typePromotionPager, 2 top-air, 3–7 program, 8 promotion A, 9–13 program, 14 recommendation,
     * 15 promotion B, 16 bottom. Without a channel list the last three rows are program,
     * recommendation and bottom.
     */
    private int getViewTypeForPosition(int position) {
        int viewType = typeProgram;
        if (position == 0) viewType = typeSpace;
        else if (position == 1) viewType = typePromotionPager;
        else if (position == 2) viewType = AppConfig.enableLogin ? typeTopAir : typeProgram;
        else if (position <= 3) viewType = typeProgram;
        else if (hasPromotionSection() > 0 && position == midPosition) viewType = typePromotionA;
        else if (position == getItemCount() - 3) viewType = hasVodSection() > 0 ? typeRcmB : typeProgram;
        else if (position == getItemCount() - 2) viewType = hasVodSection() > 0 ? typePromotionB : typeRcmB;
        else if (position == getItemCount() - 1) viewType = typeBottom;
        else viewType = typeProgram;

        return viewType;
    }

    /**
     * Must be set before the live row's holder is created, since onCreateViewHolder hands the
     * current value to HomeLiveViewHolder.
     */
    public void setItemChannelClickListener(OnAirFragment.OnItemChannelClickListener listener) {
        this.itemChannelClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Binds nothing while campaign data is absent, matching the count of 0 returned in that
        // case.
        if (AppDataStore.getInstance().getStore().getData(AppDataStore.CAMPAIGN_KEY) == null) {
            return;
        }

        if (AppConfig.isTvMode) {
            bindPromotion(holder, position);
            return;
        }

        bindContent(holder, position);
    }

    /**
     * Must follow getViewTypeForPosition branch for branch, because each bind helper casts the
     * holder to the class that its view type created.
     */
    private void bindContent(RecyclerView.ViewHolder holder, int position) {
        if (position == 0 || position == 1) {
            // the first two rows need no binding
            return;
        } else if (position == 2) {
            if (AppConfig.enableLogin) {
                bindTopAir(holder);
            } else {
                bindCampaign(holder, position - headerOffset);
            }
        } else if (position < midPosition) {
            bindCampaign(holder, position - headerOffset);
        } else if (hasPromotionSection() > 0 && position == midPosition) {
            // the promotion banner row is left unbound
        } else if (position == getItemCount() - 3) {
            if (hasVodSection() > 0) {
                bindBecauseWatch(holder);
            } else {
                // Without a channel list, this row is still a campaign row and keeps the banner
                // shift.
                bindCampaign(holder, position-headerOffset - hasPromotionSection());
            }
        } else if (position == getItemCount() - 2) {
            // With a channel list this row is promotion B and is left unbound; without one it is
            // the recommendation row.
            if (hasVodSection() <= 0) {
                bindBecauseWatch(holder);
            }
        } else if (position == getItemCount() - 1) {
            bindBottom(holder);
        } else {
            // Rows after the banner shift by one more so the banner does not use up a campaign
            // index. For example, with login enabled and a banner, position 10 binds campaign 10 -
            // 3 - 1 = 6.
            bindCampaign(holder, position - headerOffset - hasPromotionSection());
        }
    }

    /**
     * Keeps the holder in rcmHolder and asks it to load data on every bind.
     */
    private void bindBecauseWatch(RecyclerView.ViewHolder holder) {
        rcmHolder = (BecauseWatchHolder) holder;
        rcmHolder.loadData();
    }

    /**
     * Only records the holder; no data is passed to it here.
     */
    private void bindTopAir(RecyclerView.ViewHolder holder) {
        topAirHolder = (RecommendVodHolder) holder;
    }

    private void bindPlacementPromotion(RecyclerView.ViewHolder holder) {
        // With autoPlay on, promotion rows are created as placeholders, so returning before the
        // cast avoids a ClassCastException.
        if (AppConfig.autoPlay) {
            return;
        }
        PromotionViewHolderTypeB viewHolder = (PromotionViewHolderTypeB) holder;
        // Shows the first stream event, which has to be a Placement for this cast to succeed.
        Placement placement = (Placement) AppSession.getInstance().getStreamEvents().get(0);
        viewHolder.setPlacement(placement);
    }

    /**
     * TV-mode binding: rows 0 and 1 take no data, and row n binds campaign n - 2. With 5 campaigns
     * there are 7 rows, and rows 2–6 bind campaigns 0–4.
     */
    private void bindPromotion(RecyclerView.ViewHolder holder, int position) {

        if (position != 0 && position != 1) {
            bindCampaign(holder, position - (dataOffset -2));
        }
    }

    private void bindPlacement(RecyclerView.ViewHolder holder, int position) {
        if (AppConfig.autoPlay) {
            return;
        }
        PromotionViewHolderTypeB viewHolder = (PromotionViewHolderTypeB) holder;
        // Looks up the placement in the session's placement map under this row position; the
        // autoPlay guard above has the same reason as in bindPlacementPromotion.
        Placement placement = AppSession.getInstance().getPlacementMap().get(position);
        viewHolder.setPlacement(placement);
    }

    private void bindBottom(RecyclerView.ViewHolder holder) {
        // Logged-out users get the empty layout (see onCreateViewHolder), so no listener is
        // attached for them.
        if (!AppConfig.loggedIn) {
            return;
        }
        ContentsBottomViewHolder viewHolder = (ContentsBottomViewHolder) holder;
        // The scroll-to-top and search buttons scroll the list to its first and last rows; every
        // other click goes to the shared clickListener.
        viewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( v.getId() == R.id.btnScrollTop ) {
                    recyclerView.smoothScrollToPosition(0);
                } else if ( v.getId() == R.id.btnSearchBottom ) {
                    recyclerView.smoothScrollToPosition(getItemCount() - 1);
                } else {
                    clickListener.onClick(v);
                }
            }
        });
    }

    private void bindCampaign(RecyclerView.ViewHolder holder, int position) {
        CampaignGridHolder viewHolder = (CampaignGridHolder) holder;
        // position is a campaign index and must lie within the campaign list, or get throws; a
        // null entry is not bound.
        CampaignData data = AppDataStore.getInstance().getStore().getData( AppDataStore.CAMPAIGN_KEY ).getData().get(position);
        if (data != null) viewHolder.bind(data);

        // Only a campaign whose action is "custom" is remembered, and a later one replaces an
        // earlier one.
        if (data != null && "custom".equals(data.getAction())) {
            landListHolder = viewHolder;
        };
    }

    /**
     * Reloads custom VODs on the remembered holder; does nothing until such a campaign has been
     * bound.
     */
    public void refreshLandList() {
        if (landListHolder != null) {
            landListHolder.loadCustomVods(true);
        }
    }

    private int getReservedItemCount() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        View itemView = null;

        if (viewType == typeSpace) {
            // Row 0 becomes the promotion pager, sized from AppConfig, when a promotion exists;
            // the holder is kept for releasePromotionHolder.
            if (AppSession.getInstance().hasPromotion()) {
                itemView = inflater.inflate(R.layout.viewpager_promotion, viewGroup, false);
                itemView.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.promotionWidth, AppConfig.promotionHeight));
                promotionPagerHolder = new PromotionViewHolder(itemView, inflater, fragmentManager, itemClickListener, false);
                holder = promotionPagerHolder;
            } else {
                itemView = inflater.inflate(R.layout.layout_space, viewGroup, false);
                holder = new PlaceholderViewHolder(itemView);
            }
        } else if (viewType == typeHomeLives) { // TvMode
            itemView = inflater.inflate(R.layout.item_home_lives, viewGroup, false);
            holder = new HomeLiveViewHolder(itemView, inflater, fragmentManager, clickListener, itemChannelClickListener);
        } else if (viewType == typeStreamEvent) { // TvMode
            // Stream rows fall back to an empty placeholder when the session has nothing to show
            // for them.
            if (AppSession.getInstance().hasStreamEvents()) {
                itemView = inflater.inflate(R.layout.event_gridlayout, viewGroup, false);
                holder = new EventViewHolder("STREAM_EVENT_ACTION", itemView, inflater, clickListener);
            } else {
                itemView = inflater.inflate(R.layout.layout_space_none, viewGroup, false);
                holder = new PlaceholderViewHolder(itemView);
            }
        }  else if (viewType == typeStreamLive) { // TvMode
            if (AppSession.getInstance().hasStreamLive()) {
                itemView = inflater.inflate(R.layout.event_gridlayout, viewGroup, false);
                holder = new EventViewHolder("STREAM_LIVE_ACTION", itemView, inflater, clickListener);
            } else {
                itemView = inflater.inflate(R.layout.layout_space_none, viewGroup, false);
                holder = new PlaceholderViewHolder(itemView);
            }
        }  else if (viewType == typeTopAir) {
            itemView = inflater.inflate(R.layout.viewholder_top_air, viewGroup, false);
            holder = new RecommendVodHolder(itemView, inflater, clickListener);
        }  else if (viewType == typeRcmB) {
            itemView = inflater.inflate(R.layout.viewholder_rcm_typeb, viewGroup, false);
            holder = new BecauseWatchHolder(itemView, inflater, clickListener);
        } else if (viewType == typeProgram)  {
            itemView = inflater.inflate(R.layout.viewholder_program_land_list, viewGroup, false);
            holder = new CampaignGridHolder(itemView, inflater, clickListener);
        } else if (viewType == typePromotionA)  {
            // With autoPlay on, the banner becomes an empty placeholder; in TV mode it uses the
            // type-B holder wired to windmillCallback.
            if (AppConfig.autoPlay) {
                itemView = inflater.inflate(R.layout.layout_space_none, viewGroup, false);
                holder = new PlaceholderViewHolder(itemView);
            } else if (AppConfig.isTvMode) {
                itemView = inflater.inflate(R.layout.promotion_banner_type_a, viewGroup, false);
                holder = new PromotionViewHolderTypeB(itemView, inflater, 2, itemClickListener, windmillCallback);
            } else {
                itemView = inflater.inflate(R.layout.promotion_banner_type_a, viewGroup, false);
                holder = new PromotionViewHolderTypeA(itemView, inflater, 2, itemClickListener);
            }

        }  else if (viewType == typePromotionB)  {
            if (AppConfig.autoPlay) {
                itemView = inflater.inflate(R.layout.layout_space_none, viewGroup, false);
                holder = new PlaceholderViewHolder(itemView);
            } else if (AppConfig.isTvMode) {
                itemView = inflater.inflate(R.layout.promotion_banner_type_a, viewGroup, false);
                holder = new PromotionViewHolderTypeB(itemView, inflater, 2, itemClickListener, windmillCallback);
            } else {
                itemView = inflater.inflate(R.layout.promotion_banner_type_a, viewGroup, false);
                // Same as the type-A branch, except that the last int passed to the type-A holder
                // is 3 instead of 2.
                holder = new PromotionViewHolderTypeA(itemView, inflater, 3, itemClickListener);
            }

        } else  {
            // Every type not matched above, typeBottom among them, ends up here. Logged-out users
            // get the empty layout but still a ContentsBottomViewHolder, and bindBottom skips
            // them.
            itemView = AppConfig.loggedIn ? inflater.inflate(R.layout.viewholder_bottom, viewGroup, false) : inflater.inflate(R.layout.layout_space_none, viewGroup, false);
            holder = new ContentsBottomViewHolder(itemView, editorActionListener, viewGroup.getContext(), fragmentManager, clickListener);

        }

        return holder;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
