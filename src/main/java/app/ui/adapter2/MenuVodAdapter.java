/*
 * Shows the items of one menu as portrait cards (GenreCardHolder) in a RecyclerView. addItems
 * appends a page, and setItems replaces the whole list. Each Vod or Category is stamped with the
 * current menu through setMenuPath at the moment it is added, so setMenu must come before the
 * items it should apply to. Every mutation redraws the whole list.
 */
package app.ui.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

import app.ui.holder.GenreCardHolder;

public class MenuVodAdapter extends RecyclerView.Adapter {
    public  Menu menu;
    public ArrayList<Object> items = null;
    public View.OnClickListener clickListener = null;
    public boolean loading = false;

    public MenuVodAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * Stamps the caller's own objects before appending them; elements of other types are added
     * unchanged, and a null list throws in the loop.
     */
    public void addItems(ArrayList<Object> items) {
        for(Object v: items){
            if(v instanceof Vod) ((Vod) v).setMenuPath(menu);
            else if(v instanceof  Category) ((Category) v).setMenuPath(menu);
        }
        if(this.items == null) this.items = new ArrayList<Object>();
        this.items.addAll(items);
        notifyDataSetChanged();

    }
    /**
     * Copies the elements into the adapter's list, then stamps them; the objects are the same ones
     * the caller holds.
     */
    public void setItems(ArrayList<Object> items) {
         if (this.items == null) {
              this.items = new ArrayList<Object>();
         } else {
         this.items.clear();
        }
        this.items.addAll(items);
         for(Object v: this.items){
            if(v instanceof Vod) ((Vod) v).setMenuPath(menu);
            else if(v instanceof  Category) ((Category) v).setMenuPath(menu);
        }
        notifyDataSetChanged();
    }
    public Menu getMenu() {
        return menu;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row uses the portrait holder whatever the view type; all rows share one view id
        // and the click listener.
        GenreCardHolder card = (GenreCardHolder) holder;
        card.bind(items.get(position));

        final View itemView = card.itemView;
        itemView.setId(R.id.id_vodList);
        itemView.setOnClickListener(clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        final View view = inflater.inflate(R.layout.item_campain_portrait, parent, false);
        return new GenreCardHolder(view, inflater);
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Neither re-stamps items already held nor redraws, so it affects only items added afterwards.
     */
    public void setMenu(Menu menu){
        this.menu = menu;
    }
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }


}
