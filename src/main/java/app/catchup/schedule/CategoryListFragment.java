/*
 * Shows all loaded channels in an expandable list, grouped by each channel's first genre, with
 * every group expanded. buildGroups reads ChannelManager's list, and sortByGroupNumber orders the
 * groups by the number inside each genre key. That key order becomes groupNames, which
 * ChannelExpandableAdapter receives together with the groups, the hosting CastPlaybackActivity and
 * the callback. setCallback must run before onCreateView, because the callback is handed to the
 * adapter only when the view is built.
 */
package app.catchup.schedule;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;

import app.home.adapter.ChannelExpandableAdapter;
import app.home.ui.VodDetailFragment;
import app.playback.CastPlaybackActivity;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CategoryListFragment extends VodDetailFragment {
    public CastPlaybackActivity listener;
    public ExpandableListView expandableList;
    public List<String> groupNames;
    public BaseExpandableListAdapter adapter;
    public WindmillCallback callback;
    public HashMap<String, List<ChannelProduct>> groupedChannels;
    /**
     * Groups by the first entry of each channel's genre list, so every channel needs at least one
     * genre. Before ChannelManager has loaded, the map is empty and the list shows no groups.
     * Inside a group, channels keep the manager's order.
     */
    private HashMap<String, List<ChannelProduct>> buildGroups() {
        HashMap<String, List<ChannelProduct>> result = new HashMap<>();
        if (ChannelManager.getInstance().isLoaded()) {
            for (ChannelProduct channel : ChannelManager.getInstance().getChannelList()) {
                String genre = channel.getChannel().getGenres().get(0);
                if (result.get(genre) != null) {
                    result.get(genre).add(channel);
                } else {
                    result.put(genre, new ArrayList<ChannelProduct>());
                    result.get(genre).add(channel);
                }
            }
        }


        return sortByGroupNumber(result);
    }
    public static final String TAG_NAME = CategoryListFragment.class.getName();

    public void setCallback(WindmillCallback callback){
        this.callback = callback;
    }

    /**
     * Redraws from the same group map without rebuilding it from ChannelManager; onCreateView must
     * have run first, because the adapter is created there.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a CastPlaybackActivity, or this cast throws.
        listener = (CastPlaybackActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);
        expandableList = view.findViewById(R.id.expandableListView);
        groupedChannels = buildGroups();
        // Taken from the LinkedHashMap that sortByGroupNumber returns, so the names come out in
        // ascending group number.
        groupNames = new ArrayList<>(groupedChannels.keySet());
        adapter = new ChannelExpandableAdapter(
                listener,
                groupNames,
                groupedChannels,
                this.callback);
        expandableList.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); i++)
            //Expand the item by default
            expandableList.expandGroup(i);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Each key must hold an integer between its first and second colon, or the split or parse
     * throws. Entries are sorted numerically on that integer and copied into a LinkedHashMap to
     * keep the order; keys ending in :10, :2 and :7 come out as 2, 7, 10, where string order would
     * put 10 first.
     */
    public static HashMap sortByGroupNumber(HashMap hashMap) {
        List<Map.Entry<String, List<ChannelProduct>>> list = new LinkedList<>(hashMap.entrySet());
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                int groupNumber1 = Integer.parseInt(((Map.Entry<String, List<ChannelProduct>>) o1).getKey().split(":")[1]);
                int groupNumber2 = Integer.parseInt(((Map.Entry<String, List<ChannelProduct>>) o2).getKey().split(":")[1]);
                return groupNumber1 - groupNumber2;
            }
        });

        HashMap<String, List<ChannelProduct>> sortedHashMap = new LinkedHashMap<>();
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            Map.Entry<String, List<ChannelProduct>> entry = (Map.Entry<String, List<ChannelProduct>>) iterator.next();
            sortedHashMap.put(entry.getKey(), entry.getValue());
        }
        return sortedHashMap;
    }
}
