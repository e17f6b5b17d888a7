/*
 * Serves a caller-owned list of month fragments by position; the list is kept as given, so changes
 * to it show after notifyDataSetChanged.
 */
package app.ui.calendar;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MonthPagerAdapter extends FragmentPagerAdapter {


    public List<ScheduleMonthFragment> months;


    public MonthPagerAdapter(FragmentManager fm, List<ScheduleMonthFragment> months) {
        super(fm);
        this.months = months;

    }

    @Override
    public int getCount() {
        return months.size();
    }

    @Override
    public Fragment getItem(int position) {
        return months.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        // With POSITION_NONE, every notifyDataSetChanged makes the pager drop all current pages
        // and request them again.
        return POSITION_NONE;
    }


}
