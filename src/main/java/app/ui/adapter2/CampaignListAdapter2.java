/*
 * Feeds a RecyclerView with a mixed list of Vod and Category objects. Each one is drawn as a
 * VodCardHolder card inflated from item_campain_land. setItems and addItems both stamp the menu
 * currently held onto each Vod or Category as its menu path, then refresh the whole list, so
 * setMenu has to come first for the path to be set. Elements of any other type are stored and
 * bound without a menu path. Every card reports clicks to the one listener passed to the
 * constructor.
 */
package app.ui.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.holder.VodCardHolder;

import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

public class CampaignListAdapter2 extends RecyclerView.Adapter {


  /**
   * Null until the first setItems or addItems; getItemCount treats null as zero rows.
   */
  public ArrayList<Object> items = null;
  public View.OnClickListener clickListener = null;
  /**
   * Only stored and returned; setLoading also forces a full rebind, although neither counting nor
   * binding reads it.
   */
  public boolean loading = false;
  public Menu menu;

  public CampaignListAdapter2(View.OnClickListener clickListener) {
    super();
    this.clickListener = clickListener;
  }


  /**
   * Appends to the current rows. The menu path is set on the incoming objects before they are
   * added, and they receive whatever menu is held at that moment, null included.
   */
  public void addItems(ArrayList<Object> vods) {
    for(Object object : vods){
      if(object instanceof Vod){
        Vod vod  = (Vod)object;
        vod.setMenuPath(menu);
      }else if(object instanceof Category){
        Category category  = (Category)object;
        category.setMenuPath(menu);
      }
    }
    if ( items == null ) {
      items = new ArrayList<>();
    }


    // addAll copies the elements rather than keeping the caller's list, so later changes to vods
    // do not reach the adapter.
    items.addAll(vods);
    notifyDataSetChanged();

  }


  /**
   * Empties the existing list in place instead of replacing it, so a reference obtained from
   * getItems stays the same object and sees the new rows.
   */
  public void setItems(ArrayList<Object> vods) {
    if ( items == null ) {
      items = new ArrayList<>();
    } else {
      items.clear();
    }

    items.addAll(vods);
    for(Object object : this.items){
      if(object instanceof Vod){
        Vod vod  = (Vod)object;
        vod.setMenuPath(menu);
      }else if(object instanceof Category){
        Category category  = (Category)object;
        category.setMenuPath(menu);
      }
    }

    notifyDataSetChanged();
  }

  public Menu getMenu() {
    return menu;
  }

  public ArrayList<Object> getItems() {
    return items;
  }

  @Override
  public int getItemCount() {
    if ( items == null ) return 0;
    return items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    VodCardHolder ch = (VodCardHolder)holder;
    ch.bind(items.get(position));

    // Every card gets the same view id, so the shared click listener sees one id for all cards of
    // this list.
    ch.itemView.setId(R.id.id_vodList);
    ch.itemView.setOnClickListener(clickListener);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    View v = inflater.inflate(R.layout.item_campain_land, parent, false);
    return new VodCardHolder(v, inflater);
  }


  /**
   * Leaves the list allocated but empty, so getItemCount returns 0 afterwards.
   */
  public void clear() {
    if ( items != null ) {
      items.clear();
    }
    notifyDataSetChanged();
  }

  public boolean isLoading() {
    return loading;
  }

  public void setMenu(Menu menu) {
    this.menu = menu;
  }

  public void setLoading(boolean loading) {
    this.loading = loading;
    notifyDataSetChanged();
  }
}
