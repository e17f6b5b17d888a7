/*
 * Shows one row per Menu in menus, and bindMenu hands each row's Menu to a VodListViewHolder
 * inflated from viewholder_campain_land. setMenus swaps in the caller's list and rebinds
 * everything; with menus null the row count is zero. getItemViewType reports TYPE_HEADER for
 * position 0 and TYPE_ITEM elsewhere, and onCreateViewHolder builds the same holder type for
 * either value. The constructor's clickListener goes to every row holder. itemClickListener routes
 * a clicked view's Campaigns, Vod or Placement tag to the fragment listener.
 */
package app.ui.adapter2;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.home.campaign.PromotionViewHolder;
import app.home.viewholder.VodListViewHolder;
import app.support.AppSession;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.ContentsBottomViewHolder;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.PromotionViewHolderTypeB;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

public class HomeContentAdapter2 extends RecyclerView.Adapter {

  public FragmentManager fragmentManager = null;
  public static final int TYPE_ITEM = 1;
  public static final int TYPE_HEADER = 2;
  public RecyclerView recyclerView = null;
  public int columns;
  public ArrayList<Menu> menus = null;
  public View.OnClickListener clickListener = null;
  public OnFragmentInteractionListener fragmentListener = null;
  public WindmillCallback callback;

  public TextView.OnEditorActionListener editorActionListener = null;

  public Menu menu;

  // opens the item stored in the clicked view's tag
  public View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // A null tag or one of any other type falls through every instanceof test and the click is
      // ignored.
      Object tag = view.getTag();
      if ( tag instanceof Campaigns ) {
        fragmentListener.onCampaignSelected((Campaigns)tag);
      } else if ( tag instanceof Vod ) {
        fragmentListener.onVodSelected((Vod)tag);
      } else if ( tag instanceof Placement ) {
        fragmentListener.onPlacementSelected((Placement)tag);
      }
    }
  };

  /**
   * Only stores the collaborators. recyclerView is the list that the contents-bottom scroll-to-top
   * button scrolls.
   */
  public HomeContentAdapter2(FragmentManager fragmentManager,
                             RecyclerView recyclerView,
                             View.OnClickListener clickListener,
                             TextView.OnEditorActionListener editorActionListener,
                             OnFragmentInteractionListener listener,
                             WindmillCallback callback) {
    this.fragmentManager = fragmentManager;
    this.recyclerView = recyclerView;
    this.clickListener = clickListener;
    this.editorActionListener = editorActionListener;
    this.fragmentListener = listener;
    this.callback = callback;

    columns = 2;
  }



  @Override
  public int getItemCount() {
    return menus != null ? menus.size() : 0;
  }


  @Override
  public int getItemViewType(int position) {

    return viewTypeFor(position);
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    // Every position is bound through bindMenu, which casts to VodListViewHolder; that matches
    // onCreateViewHolder, which creates only that holder type.
    bindItem(holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    Log.e("AppTrace", "AppTrace onCreateViewHolder "+viewType);



      {
        // attachToRoot is false so RecyclerView attaches the row itself while the layout params
        // from the XML are kept.
        View v = inflater.inflate(R.layout.viewholder_campain_land, parent, false);
        return new VodListViewHolder(v, inflater, clickListener);
      }


  }

  private void bindPromotion(final RecyclerView.ViewHolder holder, int position) {
    PromotionViewHolderTypeB pv = (PromotionViewHolderTypeB)holder;
    // Looks up the placement for this adapter position in the session's placement map.
    pv.setPlacement(AppSession.getInstance().getPlacementMap().get(position));

  }

  private void bindItem (final RecyclerView.ViewHolder holder, int position) {
      bindMenu(holder, position);
  }

  public void setMenu(Menu menu) {
    this.menu = menu;
  }

  public final int typeBanner = 0;
  public final int typeCampaign = 2;
  public final int typeVod = 7;
  public final int typeSchedule = 4;
  public final int typeSeeMore = 5;
  public final int typePromotion = 6;
  public PromotionViewHolder promotionHolder;

  /**
   * Detaches the promotion holder's page listener only when something has assigned
   * promotionHolder; this class never sets it.
   */
  public void refresh(){
    if(promotionHolder!= null){
      promotionHolder.removePageListener();
    }
  }

  private void bindFirstPromotion(final RecyclerView.ViewHolder holder) {
    PromotionViewHolderTypeB pv = (PromotionViewHolderTypeB )holder;
    // Takes the first session campaign and casts it to Placement; an empty campaign list makes
    // get(0) throw IndexOutOfBoundsException.
    Placement p = (Placement)AppSession.getInstance().getCampaigns().get(0);
    pv.setPlacement(p);
  }
  public void setMenus(ArrayList<Menu> menus) {
    // Keeps the caller's list itself, so changes the caller makes later appear on the next notify.
    this.menus = menus;

    notifyDataSetChanged();
  }

  private void bindContentsBottom(RecyclerView.ViewHolder holder) {
    // When the user is logged out, the footer gets no click listener.
    if ( !AppConfig.loggedIn ) return;
    ((ContentsBottomViewHolder)holder).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The scroll-to-top button smoothly scrolls this adapter's RecyclerView back to row 0;
            // any other button is forwarded to the shared clickListener.
            if ( view.getId() == R.id.btnScrollTop ) {
              recyclerView.smoothScrollToPosition(0);
            } else {
              clickListener.onClick(view);
            }
          }
        }
    );
  }

  public int lastPosition = 0;
  public int offset = 0;
  private void bindMenu(RecyclerView.ViewHolder holder, int position) {
    // Throws if menus is null, but RecyclerView binds only positions below getItemCount, which is
    // 0 in that case.
    Menu menu = menus.get(position);
    Log.e("AppTrace", "AppTrace " +position +"  "+ menu.getName(AppConfig.language)+" "+menu.getConfig("__category"));
    ((VodListViewHolder)holder).bindMenu(menu);
  }

  private int viewTypeFor(int position) {
    // Example: with three menus, positions 0, 1 and 2 report types 2, 1 and 1.
    if (position == 0) {
      return TYPE_HEADER;
    }
    else {
      return TYPE_ITEM;
    }
  }
}
