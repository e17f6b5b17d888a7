/*
 * Lists the user's channel schedules vertically and forwards schedule taps and delete taps to a
 * listener. The caller hands over data with setData, before or after the view exists. Before, the
 * list is kept and onActivityCreated builds the adapter from it; after, setData builds or updates
 * the adapter itself and attaches it to the RecyclerView. bindAdapter creates the
 * ChannelListAdaptersPhase2 on its first call and afterwards only swaps its schedules.
 */
package com.belretra.viettelphone.ui.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelphone.adapter.channel.ChannelListAdaptersPhase2;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

public class MyChannelFragment extends Fragment {

    public static final String DATA_KEY = "data";
    public ArrayList<Schedule> schedules;
    public RecyclerView recyclerView;
    public ChannelListAdaptersPhase2 adapter;
    public View rootView;
    public OnItemChannelClickListener listener = null;
    public boolean expanded = false;

    public interface OnItemChannelClickListener {
        void onChannelClicked(ChannelProduct product);
        void onScheduleClicked(ChannelProduct product, Schedule schedule);
    }

    public static OnItemChannelClickListener getListener(MyChannelFragment fragment) {
        return fragment.listener;
    }

    public static MyChannelFragment newInstance(OnItemChannelClickListener listener){
        MyChannelFragment fragment = new MyChannelFragment();
        fragment.setListener(listener);
        return fragment;
    }

    public MyChannelFragment() {
    }

    /**
     * Needs the adapter, which exists only after setData or after onActivityCreated ran with
     * schedules set; before that, adapter is null.
     */
    public void setSelectable(boolean selectable) {
        adapter.setEditMode(selectable);
    }

    public boolean isSelectable() {
        return adapter.isEditMode();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = rootView.findViewById(R.id.recycler_channel);
        // When schedules is null no adapter is built here, and the RecyclerView gets a null
        // adapter until setData attaches one.
        if(schedules != null) {
            bindAdapter(schedules, true, expanded);
            // This second call finds the adapter already built, so it only passes the same list to
            // setSchedules.
            bindAdapter(schedules, true, expanded);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.item_fragment_mychannel, container, false);
        return rootView;
    }


    public void setListener(final OnItemChannelClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the adapter once. Later calls only swap in schedules, so showHd and expand take effect
     * only on the call that creates it.
     */
    private void bindAdapter(ArrayList<Schedule> scheduleList, boolean showHd, boolean expand) {
        if (adapter == null)
            adapter = new ChannelListAdaptersPhase2(scheduleList, showHd, expand, new ChannelListAdaptersPhase2.OnItemClickListener() {
                @Override
                public void onItemClick(ChannelProduct product, Schedule schedule) {
                    listener.onScheduleClicked(product, schedule);

                }

                @Override
                public void onDeleteClick(ChannelProduct p) {
                    listener.onChannelClicked(p);
                }
            });
        else {
            adapter.setSchedules(scheduleList);
        }

    }

    public void setData(Object o, boolean expand) {
        // o must be an ArrayList; this cast does not check its elements, which are used as
        // Schedule later.
        this.schedules = (ArrayList<Schedule>) o;
        this.expanded = expand;
        bindAdapter(schedules, true, expand);
        // Needed when the view was set up earlier with a null adapter because schedules was null
        // then; if this adapter is already attached, nothing changes.
        if (recyclerView != null && recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
    }
}
