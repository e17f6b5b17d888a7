/*
 * Shows one month of the current year as a seven-column grid of CalendarDay cells built by
 * CalendarUtils.buildMonthGrid, and passes each selected day, along with its adapter, to an
 * OnDateSelectedListener. The zero-based month travels in the arguments Bundle under
 * CalendarKeys.MONTH_KEY and is read each time the view is created. createAndKeep also stores the
 * new fragment in a static field, which getCurrentInstance returns until that fragment is
 * destroyed.
 */
package app.ui.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.ui.VodDetailFragment;

import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.calendar.OnDateSelectedListener;
import com.belretra.viettelphone.ui.fragment.calendar.ScheduleMonthAdapter;

import java.util.Calendar;
import java.util.List;

public class ScheduleMonthFragment extends VodDetailFragment implements ScheduleMonthAdapter.onDaySelectListener {

    public int month;
    public ScheduleMonthAdapter adapter;
    public RecyclerView recyclerView;
    public ScheduleMonthAdapter monthAdapter;
    public View rootView;
    public OnDateSelectedListener dateListener;
    public static ScheduleMonthFragment instance;
    /**
     * Unlike createAndKeep, this leaves the shared instance untouched.
     */
    public static ScheduleMonthFragment create(int month, OnDateSelectedListener listener){
        Bundle bundle = new Bundle();
        bundle.putInt(CalendarKeys.MONTH_KEY,month);
        ScheduleMonthFragment fragment = new ScheduleMonthFragment();
        fragment.setArguments(bundle);
        fragment.setDateListener(listener);
        return fragment;
    }

    public static ScheduleMonthFragment createAndKeep(int month, OnDateSelectedListener listener){
        Bundle bundle = new Bundle();
        bundle.putInt(CalendarKeys.MONTH_KEY, month);
        instance = new ScheduleMonthFragment();
        instance.setArguments(bundle);
        instance.setDateListener(listener);
        return instance;
    }

    /**
     * With no kept fragment, returns a new one that has no arguments and no listener, so it shows
     * month 0 and ignores selections.
     */
    public static ScheduleMonthFragment getCurrentInstance(){
        if (instance != null){
            return instance;
        }
        return new ScheduleMonthFragment();
    }

    public ScheduleMonthAdapter getAdapter(){
        return adapter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(CalendarKeys.MONTH_KEY)){
            month = bundle.getInt(CalendarKeys.MONTH_KEY);
        }
        // The inflated layout is kept and reused if the view is created again, while the adapter
        // is rebuilt each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_calendar_month, container, false);
        }
        // The year comes from the current time when the view is created, not from the arguments.
        List<CalendarDay> dateList = CalendarUtils.buildMonthGrid(month,CalendarUtils.getYear(Calendar.getInstance().getTimeInMillis()));
        adapter = new ScheduleMonthAdapter(getActivity(), dateList);
        adapter.setOnDaySelectListener(this);
        recyclerView = rootView.findViewById(R.id.rvMonth);
        // Seven spans match the seven cells per row that buildMonthGrid produces.
        RecyclerView.LayoutManager manager = new GridLayoutManager(getActivity(), 7, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared instance only if it still points here, so destroying an older fragment
        // does not drop a newer kept one.
        if (instance == this) {
            instance = null;
        }
    }

    public void setDateListener(OnDateSelectedListener listener){
        this.dateListener = listener;
    }
    @Override
    public void onDaySelected(long timeSelected) {
            if (this.dateListener != null){
                this.dateListener.onDateSelected(timeSelected,this.adapter);
            }
    }
}
