/*
 * Builds the home screen list from MenuManager's menus in one of two layouts chosen by
 * AppConfig.compactLayout. Row 0 is the promotion pager and row 1 the live channel row. In the
 * standard layout with AppConfig.enableLogin, rows 2 to 6 and the last row show recommendations
 * and menus fill the rows between. In the compact layout every later row is a menu, and a menu
 * marked as a recommendation gets a recommendation holder. computeItemCount, viewTypeAt and
 * bindItem must agree on this mapping. The promotion holder is kept so lifecycle calls can drive
 * its auto scroll.
 */
package app.ui.adapter2;

import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.home.campaign.BecauseWatchHolder;
import app.home.campaign.ProgramRowViewHolder;
import app.home.campaign.PromotionViewHolder;
import app.home.campaign.RecommendVodHolder;
import app.home.viewholder.PosterRowViewHolder;
import app.home.ui.HomeFragment2;
import app.support.AppSession;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.ContentsBottomViewHolder;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.HomeLiveViewHolder;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.PromotionViewHolderTypeB;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.item.OnAirFragment;

import java.util.ArrayList;

public class HomeAdapter2 extends RecyclerView.Adapter {

    public final int TYPE_PROMOTION = 0;
    public final int TYPE_MENU = 1;

    public final int TYPE_EXTRA = 2;
    /**
     * TYPE_RCMD is 3 and TYPE_LAST_RCMD is 7. bindItem uses TYPE_EXTRA and TYPE_LAST_RCMD - 1 as
     * the bounds 2 and 6 of the recommendation rows, so changing these values moves those rows.
     */
    public final int TYPE_RCMD = TYPE_EXTRA + 1;
    public final int TYPE_SPARE = TYPE_EXTRA + 2;

    public final int TYPE_HEADER = 10;
    public final int TYPE_FOOTER = 11;

    public final int TYPE_HOME_LIVE = 12;

    public final int span = 4; //default 4
    public final int partialCount = 5;
    public final int wideLimit = 6;
    public final int TYPE_LAST_RCMD = TYPE_EXTRA + 5;

    public static boolean enabled = false;

    public int spanCount;

    public FragmentManager fragmentManager = null;

    /**
     * Set when the promotion row's holder is created and null until then; every method that uses
     * it checks for null first.
     */
    public PromotionViewHolder promotionHolder;
    public BecauseWatchHolder extraHolder;
    /**
     * Holds the recommendation holder bound most recently in the standard layout.
     */
    public RecommendVodHolder recommendHolder;
    public ProgramRowViewHolder campaignsHolder;

    public RecyclerView recyclerView = null;
    public OnFragmentInteractionListener interactionListener = null;
    public View.OnClickListener clickListener;
    public OnAirFragment.OnItemChannelClickListener channelClickListener;
    public TextView.OnEditorActionListener editorActionListener = null;
    public WindmillCallback windmillCallback;

    /**
     * Time in elapsedRealtime milliseconds of the last click that itemClickListener accepted.
     */
    public long lastClickTime;

    public final int smallSpan = 3;
    public final int compactSpan = 4;
    public int pendingCount = 0;
    public int visibleCount = 0;

    public HomeAdapter2(
            FragmentManager fragmentManager,
            RecyclerView recyclerView,
            OnFragmentInteractionListener interactionListener,
            View.OnClickListener clickListener,
            TextView.OnEditorActionListener editorActionListener,
            WindmillCallback windmillCallback) {
        super();
        this.fragmentManager = fragmentManager;
        this.recyclerView = recyclerView;
        this.interactionListener = interactionListener;
        this.clickListener = clickListener;
        this.editorActionListener = editorActionListener;
        this.windmillCallback = windmillCallback;
        // Column count fixed at construction: span (4) when AppConfig.enableLogin is set,
        // otherwise smallSpan (3).
        this.spanCount = AppConfig.enableLogin ? span : smallSpan;
    }

    /**
     * Only removes the pager's page listener. Before row 0 has been created, this does nothing.
     */
    public void refreshPromotion() {
        if (promotionHolder != null){
            promotionHolder.removePageListener();
        }
    }

    public void refreshCampaignsRow(){
        if (campaignsHolder != null){
            campaignsHolder.loadCustomContent(true);
        }
    }

    public void releaseResources() {
    }

    /**
     * Asks RecyclerView to rebind row 0, the promotion. This happens only after its holder exists
     * and while AppSession reports the promotion as visible.
     */
    public void notifyPromotionChanged() {
        if (promotionHolder == null) {
            return;
        }
        if (!AppSession.getInstance().isPromotionVisible()) {
            return;
        }
        notifyItemChanged(0);
    }

    /**
     * Lifecycle hook for the owner that restarts the promotion's auto scroll. It does nothing
     * until row 0 has been created.
     */
    public void resumeHolder(){
        if (promotionHolder != null ){
            promotionHolder.startAutoScroll();
        }
    }


    /**
     * Counterpart of resumeHolder that stops the auto scroll, which keeps the pager from paging
     * while the screen is not shown.
     */
    public void pauseHolder(){
        if (promotionHolder!= null){
            promotionHolder.stopAutoScroll();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypeAt(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Without a menu list getItemCount is 0. This guard also keeps bindMenuItem from reading a
        // null list.
        if (MenuManager.getInstance().getMenuList() == null){
            return;
        }

        // Any exception while binding, such as a holder cast to the wrong class, is logged. The
        // row is then left without its data instead of ending the list.
        try {
            bindItem(holder, position);
        } catch (Exception e){
            Log.e("onBindViewHolder", "onBindViewHolder " + e.toString());
        }
    }


    @Override
    public int getItemCount() {
        // When there are no menus the list is empty; even the promotion and live rows are not
        // shown.
        if (MenuManager.getInstance().getMenuList() == null){
            return 0;
        }
        return computeItemCount();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_PROMOTION) {
            View promotionView = inflater.inflate(R.layout.viewpager_promotion, parent , false);
            // A tablet on page 1, or a visible promotion, gets the full promotion size. Otherwise
            // the pager keeps the promotion width but only the barHeight dimension as height.
            if ((AppConfig.isTablet && HomeFragment2.currentPage   == 1) || AppSession.getInstance().isPromotionVisible()){
                promotionView.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.promotionWidth, AppConfig.promotionHeight));
            } else{
                promotionView.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.promotionWidth, (int)inflater.getContext().getResources().getDimension(R.dimen.barHeight)));
            }

            // Kept so that the resume, pause, refresh and notify methods can reach the pager
            // later.
            promotionHolder =
                    new PromotionViewHolder(promotionView, inflater, fragmentManager, itemClickListener, false) ;
            return promotionHolder;
        }

        if (viewType == TYPE_HOME_LIVE){
            View view = inflater.inflate(R.layout.item_home_lives, parent , false);
            return new HomeLiveViewHolder(view, inflater,
                    fragmentManager, clickListener, channelClickListener);
        }

        // In the compact layout only TYPE_RCMD needs a recommendation holder; every other type
        // goes to createPosterHolder.
        if (AppConfig.compactLayout) {
            if (viewType == TYPE_RCMD) {
                View view = inflater.inflate(R.layout.viewholder_program_land_list, parent, false);
                return new RecommendVodHolder(view, inflater, clickListener);
            }

            return createPosterHolder(inflater, parent, viewType);
        }


        if (viewType == TYPE_RCMD) {
            View view = inflater.inflate(R.layout.viewholder_program_land_list, parent, false);
            return new RecommendVodHolder(view, inflater, clickListener);
        }

        // The last row in the standard layout uses the same recommendation layout and holder as
        // rows 2 to 6.
        if (viewType == TYPE_LAST_RCMD) {
            View view = inflater.inflate(R.layout.viewholder_program_land_list, parent, false);
            return new RecommendVodHolder(view, inflater, clickListener);
        }

        return createPosterHolder(inflater,parent,viewType);
    }

    /**
     * TYPE_MENU rows get a PosterRowViewHolder. Any other view type gets a
     * ContentsBottomViewHolder, whose layout depends on AppConfig.loggedIn: viewholder_bottom, or
     * the layout_space_none layout otherwise.
     */
    private RecyclerView.ViewHolder createPosterHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        if (viewType == TYPE_MENU) {
            View view = inflater.inflate(R.layout.viewholder_program_land_list, parent, false);
            return new PosterRowViewHolder(view, viewType, 1, inflater, clickListener);
        }
        View view;
        if (AppConfig.loggedIn) {
            view = inflater.inflate(R.layout.viewholder_bottom, parent, false);
        } else {
            view = inflater.inflate(R.layout.layout_space_none, parent, false);
        }
        return new ContentsBottomViewHolder(view, editorActionListener, parent.getContext(), fragmentManager, clickListener);
    }




    /**
     * Maps an adapter position to its data. Example in the standard layout with login and 10
     * menus, which gives 18 rows: position 4 shows recommendation type 2, position 17 shows type
     * 5, and position 9 shows menu 2 (9 - 7). Without login, or in the compact layout, the menu
     * index is position - 2.
     */
    private void bindItem(RecyclerView.ViewHolder holder, int position) {
        if (AppConfig.compactLayout){
            if (holder == null) {
                return;
            }
            // rows 0 and 1 (promotion pager and live channels) need no binding here
            if (position != 0 && position != 1) {
                bindMenuItem(holder, position - 2);
            }

        } else {

            if (holder == null) {
                return;
            }

            if (position != 0 && position != 1) {

                // The range 2 to 6 matches the one viewTypeAt uses for TYPE_RCMD, so the cast
                // holds and refreshType receives 0 to 4.
                if (AppConfig.enableLogin && (position >= TYPE_EXTRA && position <= TYPE_LAST_RCMD - 1)) {
                    recommendHolder = (RecommendVodHolder) holder;
                    recommendHolder.refreshType(position - 2);
                } else if (AppConfig.enableLogin && position == getItemCount() - 1) {
                    ((RecommendVodHolder) holder).refreshType(5);
                } else {
                    // Skips the promotion and live rows, plus the five recommendation rows when
                    // login is enabled, to turn the position into a menu index.
                    bindMenuItem(holder, position - (AppConfig.enableLogin ? 2 + 5 :  2));
                }
            }
        }

    }


    /**
     * Here position is a menu index, not an adapter position. A menu that has sub menus is bound
     * together with the default sub menu from getDefaultMenu; a menu without sub menus is passed
     * as both arguments.
     */
    private void bindMenuItem(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        if (AppConfig.compactLayout)
        {
            Menu menu = MenuManager.getInstance().getMenuList().get(position);

            // A recommendation menu carries its type in getMenuRCMDType, and viewTypeAt has
            // already given such rows a RecommendVodHolder.
            if (menu.isRCMDMenu()) {
                ((RecommendVodHolder) holder).refreshType(menu.getMenuRCMDType());
            }else{
                PosterRowViewHolder posterRowViewHolder = (PosterRowViewHolder) holder;
                ArrayList<Menu> subMenuList = MenuManager.getInstance().getSubMenus(menu);
                if(subMenuList != null && !subMenuList.isEmpty()) {
                    posterRowViewHolder.bindMenu(menu, MenuManager.getInstance().getDefaultMenu(subMenuList));
                }else{
                    posterRowViewHolder.bindMenu(menu, menu);
                }
            }
        } else {
            PosterRowViewHolder posterRowViewHolder = (PosterRowViewHolder) holder;
            Menu menu = MenuManager.getInstance().getMenuList().get(position);
            ArrayList<Menu> subMenuList = MenuManager.getInstance().getSubMenus(menu);
            if(subMenuList != null && !subMenuList.isEmpty()) {
                posterRowViewHolder.bindMenu(menu, MenuManager.getInstance().getDefaultMenu(subMenuList));
            }else{
                posterRowViewHolder.bindMenu(menu, menu);
            }
        }
    }

    private void bindPromotion(RecyclerView.ViewHolder holder){
        if (AppConfig.autoPlay) {
            return;
        }

        PromotionViewHolderTypeB promotionViewHolder = (PromotionViewHolderTypeB) holder;
        promotionViewHolder.setPlacement(AppSession.getInstance().getPlacements().get(0));
    }


    private void bindPlacementItem(RecyclerView.ViewHolder holder, int position) {
        if (AppConfig.autoPlay) {
            return;
        }

        PromotionViewHolderTypeB promotionViewHolder = (PromotionViewHolderTypeB) holder;
        promotionViewHolder.setPlacement(AppSession.getInstance().getPlacementMap().get(position));
    }

    private void bindBottomView(RecyclerView.ViewHolder holder) {
        if (!AppConfig.loggedIn) {
            return;
        }
        ContentsBottomViewHolder contentsBottomViewHolder = (ContentsBottomViewHolder) holder;
        contentsBottomViewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnScrollTop) {
                    recyclerView.smoothScrollToPosition(0);
                } else if (v.getId() == R.id.btnSearchBottom) {
                    recyclerView.smoothScrollToPosition(getItemCount() - 1);
                } else {
                    clickListener.onClick(v);
                }
            }
        });


    }

    /**
     * Handed to the promotion holder, this listener dispatches on the clicked view's tag.
     * Campaigns, VODs and placements go to interactionListener, and channel products go to
     * channelClickListener. Tags of other types do nothing, but they still start the 1000 ms
     * window.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: a second tap 600 ms after an accepted one is dropped, while a tap at 1200
            // ms goes through.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();


            Object tag = v.getTag();
            if (tag instanceof Campaigns) {
                interactionListener.onCampaignSelected((Campaigns)tag);
            } else if (tag instanceof Vod) {
                interactionListener.onVodSelected((Vod) tag);
            } else if (tag instanceof Placement) {
                interactionListener.onPlacementSelected((Placement) tag);
            } else if (tag instanceof ChannelProduct){
                channelClickListener.onChannelClick((ChannelProduct) tag);
            }
        }
    };

    /**
     * In the standard layout the count is menus + 1 + 1, plus 5 recommendation rows and 1 last row
     * when login is enabled, so 10 menus give 18 rows with login and 12 without. In the compact
     * layout it is menus + 2. Every call also runs AppSession.sync().
     */
    private int computeItemCount() {
        ArrayList<Menu> menuList = MenuManager.getInstance().getMenuList();
        if (menuList == null) {
            return 0;
        }

        if (!AppConfig.compactLayout){
            int size = MenuManager.getInstance().getMenuList().size();

            int pendingCount =  AppConfig.enableLogin ? 5 : 0;
            int bottomCount =  AppConfig.enableLogin? 1 : 0;
            size  += 1;
            AppSession.getInstance().sync();
            int visibleCount = (1);
            return  size + visibleCount + pendingCount + bottomCount;

        } else {
            int size = MenuManager.getInstance().getMenuList().size();
            AppSession.getInstance().sync();
            int visibleCount = (1 + 1);
            return  size + visibleCount;
        }
    }

    private int liveCount(){
        return (AppSession.getInstance().getLiveList() == null) || (AppSession.getInstance().getLiveList().size()  == 0) ? 0 : 1;
    }

    private int bannerCount(){
        return (AppSession.getInstance().getBannerList() == null) || (AppSession.getInstance().getBannerList().size()  == 0) ? 0 : 1;
    }

    private int headerCount(){
        return AppSession.getInstance().getHeaderState() == 0 ? 0 : 1;
    }

    private int headerItemCount(){
        return headerCount() + bannerCount() + liveCount();
    }


    /**
     * The result must match what onCreateViewHolder builds and what bindItem casts to, for every
     * position.
     */
    private int viewTypeAt(int position) {

        if (!AppConfig.compactLayout) {


            if (position == 0) {
                return TYPE_PROMOTION;
            }

            if (position == 1) {
                return TYPE_HOME_LIVE;
            }

            if (AppConfig.enableLogin && (position >= 2 && position <= 6)) {
                return TYPE_RCMD;
            }

            // This comparison goes through getItemCount, which recomputes the count and syncs
            // AppSession on each call.
            if (position == getItemCount() - 1 && AppConfig.enableLogin) {
                return TYPE_LAST_RCMD;
            }

            return TYPE_MENU;
        }else{


            if (position == 0) {
                return TYPE_PROMOTION;
            }

            if (position == 1) {
                return TYPE_HOME_LIVE;
            }

            // Reads menu position - 2. Since computeItemCount gives menus + 2 rows, the highest
            // position maps to the last menu.
            if (MenuManager.getInstance().getMenuList().get(position - 2).isRCMDMenu()) {
                return TYPE_RCMD;
            }

        }

        return TYPE_MENU;
    }

    /**
     * onCreateViewHolder hands the listener's value at that moment to HomeLiveViewHolder, so a
     * live row created earlier keeps the older value. itemClickListener always reads the current
     * one.
     */
    public void setChannelClickListener(OnAirFragment.OnItemChannelClickListener channelClickListener){
        this.channelClickListener = channelClickListener;
    }


}
