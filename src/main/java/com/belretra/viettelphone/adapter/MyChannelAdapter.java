package com.belretra.viettelphone.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelphone.ui.fragment.profile.MyChannelFragment;

import java.util.ArrayList;

/**
 * Pages of favourite channels for the profile's channel pager: one MyChannelFragment per page of
 * schedules. In edit mode every page shows its delete buttons.
 */
public class MyChannelAdapter extends FragmentStatePagerAdapter {
    public ArrayList<ArrayList<Schedule>> schedules = new ArrayList<>();
    public OnItemChannelClickListener listener;
    public boolean editMode = false;

    public interface OnItemChannelClickListener {
        void onChannelClick(ChannelProduct channel, Schedule schedule);
        void onChannelDelete(ChannelProduct channel);
    }

    public MyChannelAdapter(FragmentManager fm, OnItemChannelClickListener listener) {
        super(fm);
        this.listener = listener;
    }

    public void setSchedules(ArrayList<ArrayList<Schedule>> schedules) {
        this.schedules = schedules;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return schedules.size();
    }

    @Override
    public Fragment getItem(int position) {
        MyChannelFragment fragment = MyChannelFragment.newInstance(new MyChannelFragment.OnItemChannelClickListener() {
            @Override
            public void onChannelClicked(ChannelProduct product) {
                listener.onChannelDelete(product);
            }

            @Override
            public void onScheduleClicked(ChannelProduct product, Schedule schedule) {
                listener.onChannelClick(product, schedule);
            }
        });
        // The page's list adapter takes the edit mode as its third argument.
        fragment.setData(schedules.get(position), editMode);
        return fragment;
    }

    /**
     * Pages are built again on every change, so new schedules and the edit mode show at once.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
