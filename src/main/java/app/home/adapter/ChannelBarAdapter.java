/*
 * Flattens the list of sections into one run of rows, each section taking its header row plus
 * getItemCount() rows. Positions are matched to sections by counting from the first section in
 * list order. The view type carries the section index so that onCreateViewHolder, which gets no
 * position, can find the section whose layouts to inflate. sections is read afresh on every call,
 * so row counts shift as soon as a section is added or cleared.
 */
package app.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core.phone.section.Section;

import java.util.ArrayList;

/**
 * Sectioned channel list: each added Section shows its header row followed by its items, in the
 * order the sections were added.
 */
public class ChannelBarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept as 0 and 1 so that viewType % 2 recovers which of the two a row is.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    /**
     * List order is display order; the same Section added twice shows twice.
     */
    public ArrayList<Section> sections = new ArrayList<>();

    public void addSection(Section section) {
        sections.add(section);
    }

    public void removeAllSections() {
        sections.clear();
    }

    /**
     * VIEW_TYPE_HEADER for a section's header row, VIEW_TYPE_ITEM for its items.
     */
    public int getSectionItemViewType(int position) {
        // For example, type 3 gives 1, an item row.
        return getItemViewType(position) % 2;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            // The + 1 is the header row, so a section with no items still takes one row.
            count += section.getItemCount() + 1;
        }
        return count;
    }

    /**
     * Twice the section index, plus one for items, so onCreateViewHolder knows whose layout to
     * inflate.
     */
    @Override
    public int getItemViewType(int position) {
        // For sections of 2 and 3 items, position 4 is past the first section's 3 rows, leaving 1
        // in the second, which gives 1 * 2 + 1 = 3.
        for (int i = 0; i < sections.size(); i++) {
            int size = sections.get(i).getItemCount() + 1;
            if (position < size) {
                return i * 2 + (position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM);
            }
            position -= size;
        }
        // Reached when position is not below getItemCount().
        throw new IndexOutOfBoundsException("Invalid position");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 3 maps back to section 1; type 3 % 2 is 1, so the item layout is inflated.
        Section section = sections.get(viewType / 2);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType % 2 == VIEW_TYPE_HEADER) {
            View view = inflater.inflate(section.config.headerLayout, parent, false);
            return section.onCreateHeaderViewHolder(view);
        }
        View view = inflater.inflate(section.config.itemLayout, parent, false);
        return section.onCreateItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the same walk as getItemViewType, so the holder built for a row matches the section
        // that binds it.
        for (Section section : sections) {
            int size = section.getItemCount() + 1;
            if (position < size) {
                if (position == 0) {
                    section.onBindHeaderViewHolder(holder);
                } else {
                    // The header takes row 0 of a section, so items are passed 0-based.
                    section.onBindItemViewHolder(holder, position - 1);
                }
                return;
            }
            position -= size;
        }
    }
}
