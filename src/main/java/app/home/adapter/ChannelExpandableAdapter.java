/*
 * Shows channels grouped by genre in an expandable list. Each group header shows the genre name
 * and an expand or collapse arrow, and each group has a single child row holding a four-column
 * grid of all that group's channels. The groups list gives the order and keys, and childrenByGroup
 * maps each key to its channels. Clicks in a grid come back through onChannelPlayClick, which
 * passes a newly chosen channel to the callback and redraws every row.
 */
package app.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.adapter.CustomChannelGridAdapter;
import com.belretra.viettelphone.onme.R;

import app.menu.view.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelExpandableAdapter extends BaseExpandableListAdapter implements CustomChannelGridAdapter.onChannelGridAdapterClickListener {
    public Context context;
    public List<String> groups;
    /**
     * Keyed by the strings in groups. A key with no entry gives an empty grid in getChildView but
     * makes getChild throw NullPointerException.
     */
    public HashMap<String, List<ChannelProduct>> childrenByGroup;
    /**
     * Receives the clicked ChannelProduct through onSuccess, the only callback method this class
     * calls.
     */
    public WindmillCallback callback;
    /**
     * Holds the grid adapter of the most recently bound child.
     */
    public CustomChannelGridAdapter channelGridAdapter;


    public ChannelExpandableAdapter(Context context, List<String> groups, HashMap<String, List<ChannelProduct>> childrenByGroup, WindmillCallback callback) {
        this.context = context;
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
        this.callback = callback;
    }

    @Override
    public void onChannelPlayClick(ChannelProduct channel, boolean isLocked) {
        // The id comparison ignores case. Clicking the channel that is already current does
        // nothing, so no callback and no redraw happen.
        if (!channel.getChannel().getId().equalsIgnoreCase(ChannelManager.getInstance().getCurrentChannelId())) {

            callback.onSuccess(channel);
            // Redraws all rows, and getChildView then rebuilds each visible grid with a new grid
            // adapter.
            notifyDataSetChanged();

        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each group has one child, so childPosition is 0 here and the result is the group's first
        // channel, not the whole list the grid shows.
        return this.childrenByGroup.get(this.groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final List<ChannelProduct> channels = childrenByGroup.get(groups.get(groupPosition));
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout params of the XML root are not applied.
            convertView = inflater.inflate(R.layout.list_item_exp, null);
        }

        RecyclerView recyclerView = convertView.findViewById(R.id.recyclerViewChannel);
        // A new four-column layout manager is made on every bind, including binds of a recycled
        // view.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this.context, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // A recycled view keeps its decoration, so it is added only once. Adding it on every bind
        // would stack the spacing.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new GridSpacingDecoration(4, 32, true, 0));
        }
        recyclerView.setHasFixedSize(false);

        // The channels are copied into a new list, so the grid adapter does not hold the map's
        // list. A null or empty group gives an empty grid.
        ArrayList<ChannelProduct> windmillChannels = new ArrayList<>();

        //set up item
        if (channels != null && !channels.isEmpty()) {
            for (int i = 0; i < channels.size(); i++) {
                windmillChannels.add(channels.get(i));
            }

        }

        channelGridAdapter = new CustomChannelGridAdapter(this.context, windmillChannels, true);
        // The adapter registers itself so that clicks in the grid reach onChannelPlayClick.
        channelGridAdapter.setClickListener(this);
        recyclerView.setAdapter(channelGridAdapter);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group, even one with no channels, has exactly one child: the grid row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String genreKey = (String) getGroup(groupPosition);

        // The group key is turned into display text by ChannelManager rather than shown as it is.
        String genre_name = ChannelManager.getInstance().getGenreName(genreKey);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_group_exp, null);
        }

        FontTextView tvGenreName = (FontTextView) convertView
                .findViewById(R.id.listTitle);

        tvGenreName.setText(genre_name);

        ImageView imageViewDirection = convertView.findViewById(R.id.imv_direction);

        // The arrow is set on every bind because a recycled header may still show the other state.
        if (isExpanded) {
            imageViewDirection.setImageResource(R.drawable.btn_category_collapse);
        } else {
            imageViewDirection.setImageResource(R.drawable.btn_category_expand);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
