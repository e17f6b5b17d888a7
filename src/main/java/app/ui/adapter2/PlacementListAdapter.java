/*
 * Backs a RecyclerView of channel cards, each a ChannelCardHolder from item_placement_land bound
 * to one element of items. setPlacements and setSchedules each replace the whole contents, so the
 * list holds whichever kind the last call supplied, never both. All cards share one view id and
 * the constructor's click listener. menu and loading are stored for callers, and changing loading
 * triggers a full rebind.
 */
package app.ui.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.holder.ChannelCardHolder;

import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

public class PlacementListAdapter extends RecyclerView.Adapter {

  /**
   * Typed as Object so it can hold either Placement or Schedule elements; ChannelCardHolder.bind
   * receives each element as stored.
   */
  public ArrayList<Object> items = null;

  public View.OnClickListener clickListener = null;
  public boolean loading = false;
  public Menu menu;

  public PlacementListAdapter(View.OnClickListener clickListener) {
    super();
    this.clickListener = clickListener;
  }



  /**
   * Clears the existing list in place rather than replacing it, so the adapter keeps the same list
   * object; null until the first set call.
   */
  public void setPlacements(ArrayList<Placement> placements) {
    if ( items == null ) {
      items = new ArrayList<>();
    } else {
      items.clear();
    }

    items.addAll(placements);
    notifyDataSetChanged();
  }

  public void setSchedules(ArrayList<Schedule> schedules) {
    if (items == null) {
      items = new ArrayList<>();
    } else {
      items.clear();
    }
    items.addAll(schedules);
    notifyDataSetChanged();
  }

  public Menu getMenu() {
    return menu;
  }

  @Override
  public int getItemCount() {
    if ( items == null ) return 0;
    return items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ChannelCardHolder ch = (ChannelCardHolder)holder;
    // position is always below items.size(), because getItemCount reports that size.
    ch.bind(items.get(position));

    ch.itemView.setId(R.id.id_vodList);
    ch.itemView.setOnClickListener(clickListener);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    View v = inflater.inflate(R.layout.item_placement_land, parent, false);
    return new ChannelCardHolder(v, inflater);
  }


  /**
   * Empties the rows without dropping the list, so getItemCount returns 0 afterwards.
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
