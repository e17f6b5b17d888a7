package app.ui.adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * A list adapter over an array of items that subclasses draw in getView with getInflater.
 * setItems replaces the items (null empties the list) and redraws the list. label is a text the
 * rows may mark, such as the query that search suggestions highlight.
 */
public abstract class ObjectArrayAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    private T[] items;
    public String label;

    public ObjectArrayAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public void setItems(T[] items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSuggestions(T[] items, String label) {
        this.label = label;
        setItems(items);
    }

    public T[] getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    /** The item at position, or null where there is none (an empty list's scroll asks for -1). */
    @Override
    public T getItem(int position) {
        return items == null || position < 0 || position >= items.length ? null : items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
