/*
 * Lists poster cards, each a MixedCardHolder from item_poster bound to one element of items and
 * wired to the constructor's click listener. title and selectedPosition are plain state kept for
 * callers; setting them does not redraw anything. setItems and setLoading both redraw the whole
 * list.
 */
package app.ui.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.holder.MixedCardHolder;

import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

public class PosterListAdapter extends RecyclerView.Adapter {

  public String title;
  public int selectedPosition;

  public ArrayList<Object> items = null;
  public View.OnClickListener clickListener = null;
  public boolean loading = false;

  public PosterListAdapter(View.OnClickListener clickListener) {
    super();
    this.clickListener = clickListener;
  }

  /**
   * Keeps the caller's list itself rather than copying it, so later edits by the caller reach the
   * adapter but only show after a notify; a null list gives zero rows.
   */
  public void setItems(ArrayList<Object> items) {
    this.items = items;

    notifyDataSetChanged();
  }

  public String getTitle() {
    return title;
  }

  public int getSelectedPosition() {
    return selectedPosition;
  }

  @Override
  public int getItemCount() {
    if ( items == null ) return 0;
    return items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    MixedCardHolder ch = (MixedCardHolder)holder;
    ch.bind(items.get(position));

    // Every card gets the same view id, so the shared listener sees one id for all posters.
    ch.itemView.setId(R.id.id_vodList);
    ch.itemView.setOnClickListener(clickListener);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    View v = inflater.inflate(R.layout.item_poster, parent, false);
    return new MixedCardHolder(v, inflater);
  }

  /**
   * Only records the value; no rebind happens here.
   */
  public void setSelectedPosition(int selectedPosition) {
    this.selectedPosition = selectedPosition;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setLoading(boolean loading) {
    this.loading = loading;
    notifyDataSetChanged();
  }

  public boolean isLoading() {
    return loading;
  }
}
