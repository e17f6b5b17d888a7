/*
 * Drives a RecyclerView of home items in which each item builds and binds its own view. The
 * adapter keeps the list, maps each item to a view type, and passes creation, binding and
 * activation on to the item. Items can be replaced, inserted at a position or appended; insert and
 * append notify the view, while setItems does not.
 */
package app.home.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelphone.adapter.items.OnmeHomeItem;

import java.util.ArrayList;
import java.util.IdentityHashMap;

public class OnmeHomeAdapter extends RecyclerView.Adapter {
    public ArrayList<OnmeHomeItem> items;
    public FragmentManager fragmentManager = null;
    public final Context context;
    /**
     * An identity map, so two distinct items that compare equal still get separate view types.
     */
    private final IdentityHashMap<OnmeHomeItem, Integer> viewTypes = new IdentityHashMap<>();
    /**
     * Indexed by view type. Together with viewTypes it translates both ways between items and
     * types, and entries are only ever added.
     */
    private final ArrayList<OnmeHomeItem> viewTypeItems = new ArrayList<>();

    public OnmeHomeAdapter(FragmentManager fragmentManager, final Context context) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    public void setItems(ArrayList<OnmeHomeItem> items) {
        this.items = items;
    }

    public void insertItems (ArrayList<OnmeHomeItem> items, int location) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        // location must lie between 0 and the current size, or ArrayList throws; items already at
        // or after that position move toward the end.
        this.items.addAll(location, items);
        notifyDataSetChanged();
    }
    public void invokeItemAction(int position)
    {
        // Positions at or past the end are ignored.
        if (items != null && position < items.size())
        {
            OnmeHomeItem item = items.get(position);
            item.activate();
        }
    }

    public void appendItems(ArrayList<OnmeHomeItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<OnmeHomeItem>();
        }
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    /**
     * Each item is its own view type, so a holder is never reused for a different item.
     * onCreateViewHolder relies on this to find the item.
     */
    @Override
    public int getItemViewType(int position) {
        OnmeHomeItem item = items.get(position);
        Integer type = viewTypes.get(item);
        if (type == null) {
            // A new item gets the next number in the order items are first seen. If A and B
            // already have types 0 and 1, an item inserted before them later still gets 2, and A
            // and B keep theirs.
            type = viewTypeItems.size();
            viewTypeItems.add(item);
            viewTypes.put(item, type);
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type identifies the item, see getItemViewType
        OnmeHomeItem item = viewTypeItems.get(viewType);
        // The item builds its view for the full display width in pixels and then hands back the
        // holder that wraps it.
        item.createView(parent, context.getResources().getDisplayMetrics().widthPixels);

        return item.getViewHolder();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder is not passed on; the item binds content into the view it created itself.
        items.get(position).bindContent();
    }
}
