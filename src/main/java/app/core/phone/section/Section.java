package app.core.phone.section;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One group of a sectioned list: a header followed by getItemCount() items, inflated from the
 * layouts of its SectionConfig.
 */
public abstract class Section {
    public final SectionConfig config;

    public Section(SectionConfig config) {
        this.config = config;
    }

    public abstract int getItemCount();

    public abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(View view);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);
}
