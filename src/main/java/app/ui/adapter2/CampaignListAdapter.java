/*
 * Shows a list of arbitrary objects as cards in a RecyclerView. When orientation is 0 it uses
 * landscape cards (VodCardHolder); any other value gives portrait cards (GenreCardHolder).
 * setItems, clearItems and setLoading each end in a full notifyDataSetChanged. Every bound card
 * gets the same view id and the shared click listener.
 */
package app.ui.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

import app.ui.holder.GenreCardHolder;
import app.ui.holder.VodCardHolder;

public class CampaignListAdapter extends RecyclerView.Adapter  {

    /**
     * Read by both onCreateViewHolder and onBindViewHolder, which cast by the same test, so it has
     * to stay fixed once holders exist.
     */
    public int  orientation;
    public ArrayList<Object> items = null;
    public View.OnClickListener clickListener = null;
    public boolean loading = false;

    public CampaignListAdapter(int orientation, View.OnClickListener clickListener ){
        this.orientation = orientation;
        this.clickListener = clickListener;
    }

    /**
     * Copies the elements into a list the adapter owns, so later changes to the caller's list do
     * not show until setItems is called again; a null argument makes addAll throw.
     */
    public void setItems(ArrayList<Object> items) {
        if (this.items == null) {
            this.items = new ArrayList<Object>();
        } else {
            this.items.clear();
        }

        this.items.addAll(items);
        notifyDataSetChanged();

    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public int getItemCount() {
        // Before the first setItems the list is null and counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(this.orientation == 0) {
            VodCardHolder card = (VodCardHolder) holder;
            card.bind(items.get(position));
            final View itemView = card.itemView;
            // All cards share this id, so the click listener cannot tell cards apart by id alone.
            itemView.setId(R.id.id_vodList);
            itemView.setOnClickListener(clickListener);
        } else {
            GenreCardHolder card = (GenreCardHolder) holder;
            card.bind(items.get(position));
            final View itemView = card.itemView;
            itemView.setId(R.id.id_vodList);
            itemView.setOnClickListener(clickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if(this.orientation == 0) {
            final View view = inflater.inflate(R.layout.item_campain_land, parent, false);
            return new VodCardHolder(view, inflater);

        } else {
            final View view = inflater.inflate(R.layout.item_campain_portrait, parent, false);
            return new GenreCardHolder(view, inflater);
        }
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag and redraws everything; binding here never reads it.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }


}
