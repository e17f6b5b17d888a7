/*
 * The header row of a schedule, with a title, back and next buttons, and a collapsible ViewPager
 * of twelve month pages. The constructor asks ChannelManager to load channels if its list is
 * empty, builds pages for months 0 to 11 with this holder as their date listener, and hides the
 * pager; tapping the title toggles it. The buttons step dayIndex through ChannelManager's day
 * list, and a day tapped on a month page arrives in onDateSelected. Both paths end in
 * updateSelectedDate, which sets dayTitle and selectedDateMonth and reports dayIndex to
 * actionListener. onPageSelected then picks the day, today or month title.
 */
package ui.schedule;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.calendar.CalendarUtils;
import app.ui.calendar.MonthPagerAdapter;
import app.ui.calendar.ScheduleMonthFragment;

import app.core.common.application.MainApplication;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.calendar.OnDateSelectedListener;
import com.belretra.viettelphone.ui.fragment.calendar.ScheduleMonthAdapter;
import com.belretra.viettelphone.ui.fragment.channel.ScheduleDayFragmentDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleCalendarViewHolder extends RecyclerView.ViewHolder
        implements ViewPager.OnPageChangeListener, View.OnClickListener,
        OnDateSelectedListener{
    public OnDateSelectedListener dateListener;
    public ImageView backButton;
    public ImageView nextButton;
    public RelativeLayout titleLayout;
    public FontTextView titleText;
    public ViewPager monthPager;
    public LinearLayout calendarContainer;
    public List<ScheduleMonthFragment> months = new ArrayList<>();
    public FragmentManager fragmentManager = null;
    public ScheduleMonthAdapter monthAdapter;
    public int dayIndex;
    public int currentMonth;
    public int month;
    /**
     * A value of -1 means no date has been picked yet.
     */
    public int selectedDateMonth = -1;
    public int selectedYear;
    public int pagerIndex;
    public boolean calendarVisible;
    public FontTextView subtitleText;
    public PagerAdapter pagerAdapter;
    public String todayTitle;
    public String dayTitle;
    public ScheduleDayFragmentDialog.OnActionListener actionListener;
    public ArrayList<Long> scheduleDates;
    public long selectedTime;
    public FragmentActivity activity;
    public ScheduleCalendarViewHolder(FragmentManager fragmentManager,
                                      final View itemView, LayoutInflater inflater,
                                      final ScheduleDayFragmentDialog.OnActionListener listener) {
        super(itemView);
        // This cast requires the inflater's context to be a FragmentActivity, or the constructor
        // throws ClassCastException.
        this.activity = (FragmentActivity) inflater.getContext();
        this.actionListener = listener;
        this.fragmentManager = fragmentManager;
        backButton = itemView.findViewById(R.id.imgViewBackCalendar);
        nextButton = itemView.findViewById(R.id.imgViewNextCalendar);
        titleText = itemView.findViewById(R.id.txtTitleScheduleCalendar);
        titleLayout = itemView.findViewById(R.id.layoutTitleScheduleCalendar);
        monthPager = itemView.findViewById(R.id.monthViewPager);

        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        titleText.setOnClickListener(this);

        ensureChannelsLoaded();
        setupMonthPager();

        monthPager.setVisibility(View.GONE);
    }

    /**
     * The month shown is currentMonth plus one, and the year is always the current year, not
     * selectedYear. For example, currentMonth 0 gives "<thang> 1 <nam> <this year>".
     */
    private String formatMonthTitle() {
        int month = currentMonth + 1;
        return activity.getResources().getString(R.string.txt_thang) + " " +
                (month) + " " + activity.getResources().getString(R.string.txt_nam) + " " + CalendarUtils.getYear(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * This steps dayIndex back by one through ChannelManager's days. The day list and the month
     * adapter are read fresh on each call. At index 0, or with no days, nothing changes.
     */
    private void previousDate() {
        scheduleDates = ChannelManager.getInstance().getDays();
        monthAdapter = ScheduleMonthFragment.getCurrentInstance().getAdapter();
        if (scheduleDates == null || scheduleDates.isEmpty()) return;
        if (dayIndex > 0) {
            dayIndex--;
        } else {
            return;
        }
        selectedTime = scheduleDates.get(dayIndex);
        // The chosen day is also published to MainApplication as a slash-formatted date.
        MainApplication.setCalendarDate(CalendarUtils.formatSlashDate(selectedTime));
        if (monthAdapter != null)
            monthAdapter.notifyDataSetChanged();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(selectedTime));
        // Calendar.MONTH is zero-based like the page index, so the pager moves only when the new
        // day falls in another month.
        int selectedMonth = calendar.get(Calendar.MONTH) + 0;
        if (selectedMonth != currentMonth) {
            monthPager.setCurrentItem(selectedMonth);
        }
        updateSelectedDate(selectedTime);
    }

    /**
     * currentMonth is clamped to 11, so calling this at December stays on page 11. The month title
     * is set before the page changes, and onPageSelected may replace it.
     */
    private void nextMonth() {
        currentMonth++;
        if (currentMonth >= 11) {
            currentMonth = 11;
        }
        titleText.setText(formatMonthTitle());
        monthPager.setCurrentItem(currentMonth + 0);
    }

    private void previousMonth() {
        currentMonth--;
        // The lower clamp keeps the page index at 0 or above.
        if (currentMonth <= 0) {
            currentMonth = 0;
        }
        titleText.setText(formatMonthTitle());
        monthPager.setCurrentItem(currentMonth - 0);
    }

    /**
     * This steps dayIndex forward and stops at the last day. A negative dayIndex makes it do
     * nothing. Unlike previousDate, it moves the pager before refreshing the month adapter.
     */
    private void nextDate() {
        scheduleDates = ChannelManager.getInstance().getDays();
        monthAdapter = ScheduleMonthFragment.getCurrentInstance().getAdapter();
        if (scheduleDates == null || scheduleDates.isEmpty() || dayIndex >= scheduleDates.size() - 1)
            return;
        if (dayIndex >= 0) {
            dayIndex++;
        } else {
            return;
        }
        selectedTime = scheduleDates.get(dayIndex);
        MainApplication.setCalendarDate(CalendarUtils.formatSlashDate(selectedTime));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(selectedTime));
        int selectedMonth = calendar.get(Calendar.MONTH) + 0;
        if (selectedMonth != currentMonth) {
            monthPager.setCurrentItem(selectedMonth);
        }
        if (monthAdapter != null)
            monthAdapter.notifyDataSetChanged();

        updateSelectedDate(selectedTime);
    }

    @Override
    public void onClick(View view) {
        // The back-arrow view calls nextDate and the next-arrow view calls previousDate, so the
        // direction follows the order of ChannelManager's day list.
        switch (view.getId()) {
            case R.id.imgViewBackCalendar:
                nextDate();
                break;
            case R.id.imgViewNextCalendar:
                previousDate();
                break;
            case R.id.txtTitleScheduleCalendar:
                if(calendarVisible) {
                    monthPager.setVisibility(View.GONE);
                    calendarVisible = false;
                } else {
                    // On opening, both adapters are refreshed so the pages show the current
                    // selection.
                    monthPager.setVisibility(View.VISIBLE);
                    calendarVisible = true;
                    if(monthAdapter != null)
                        monthAdapter.notifyDataSetChanged();
                    if(pagerAdapter != null)
                        pagerAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * This stores the month and requests channels again if the list is still empty.
     */
    public void setMonth(int month) {
        this.month = month;
        ensureChannelsLoaded();
    }

    /**
     * This resets the selection to none, using both -1 and the marker string. It takes dayIndex
     * from ChannelManager, rebuilds the twelve month fragments and attaches them to the pager. The
     * title starts as today's weekday and date.
     */
    public void setupMonthPager() {
        selectedDateMonth = -1;
        // selectedDateMonth -1 and this marker both mean no day is selected.
        MainApplication.setCalendarDate("NOT_SELECTED_DAY");
        dayIndex = ChannelManager.getInstance().getSelectedDateIndex();
        // Clearing first keeps a repeated setup at twelve pages instead of appending another
        // twelve.
        if (this.months != null && this.months.size() > 0) {
            this.months.clear();
        }
        if (ChannelManager.getInstance().getChannelList() == null || ChannelManager.getInstance().getChannelList().isEmpty()) {
            ChannelManager.getInstance().loadChannels((WindmillCallback) null);
        }
        currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        // Page i is month i. Only the current month is made with createAndKeep; the others use
        // create.
        for (int i = 0; i <= 11; i++) {
            if (i == currentMonth) {
                this.months.add(ScheduleMonthFragment.createAndKeep(i, this));
            } else {
                this.months.add(ScheduleMonthFragment.create(i, this));
            }
        }
        pagerAdapter = new MonthPagerAdapter(fragmentManager, this.months);
        monthPager.setAdapter(pagerAdapter);
        monthPager.addOnPageChangeListener(this);
        // Only one page on each side of the visible month is kept alive.
        monthPager.setOffscreenPageLimit(1);
        todayTitle = CalendarUtils.getVietnameseWeekday(Calendar.getInstance().getTimeInMillis())
                + ", " + activity.getResources().getString(R.string.txt_ngay)
                + " " + CalendarUtils.formatNow("dd/MM/yyyy");
        titleText.setText(todayTitle);
        monthPager.setCurrentItem(currentMonth - 0);

    }

    public void ensureChannelsLoaded() {
        if (ChannelManager.getInstance().getChannelList() == null || ChannelManager.getInstance().getChannelList().isEmpty()) {
            ChannelManager.getInstance().loadChannels((WindmillCallback) null);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The page position is the month index, 0 to 11.
        currentMonth = position + 0;
        // selectedDateMonth holds CalendarUtils.getMonth of the selected date, so it is compared with
        // the page index. If dayTitle is empty, the month title is shown instead.
        if(currentMonth == selectedDateMonth) {
            if (!TextUtils.isEmpty(this.dayTitle)) {
                titleText.setText(this.dayTitle);
            } else {
                titleText.setText(formatMonthTitle());
            }
        }else{
            //Neu day khong phai la ngay hien tai thi de hien thi ngay du thang
            if(currentMonth == Calendar.getInstance().get(Calendar.MONTH) && selectedDateMonth <= 0)
                titleText.setText(todayTitle);
            else
                titleText.setText(formatMonthTitle());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onDateSelected(long calendarTime, ScheduleMonthAdapter adapter) {
        // Times of zero or less are ignored. If getDateIndex gives a negative index,
        // updateSelectedDate changes nothing, but the open calendar still collapses.
        if (calendarTime <= 0) return;
        dayIndex = ChannelManager.getInstance().getDateIndex(calendarTime);
        updateSelectedDate(calendarTime);
        if (calendarVisible) {
            monthPager.setVisibility(View.GONE);
            calendarVisible = false;
        }
    }

    /**
     * A negative dayIndex leaves the title and listener untouched. Otherwise the title becomes the
     * weekday plus dd/MM/yyyy of the date. pagerAdapter must already exist, and setupMonthPager,
     * called from the constructor, creates it.
     */
    private void updateSelectedDate(long dateMillis) {
        if (dayIndex < 0) {
            return;
        }
        selectedDateMonth = CalendarUtils.getMonth(dateMillis);
        this.selectedYear = CalendarUtils.getYear(dateMillis);
        dayTitle = CalendarUtils.getVietnameseWeekday(dateMillis)
                + ", " + activity.getResources().getString(R.string.txt_ngay)
                + " " + CalendarUtils.formatDate("dd/MM/yyyy", dateMillis);

        titleText.setText(dayTitle);
        pagerAdapter.notifyDataSetChanged();
        if (actionListener != null) {
            actionListener.onPositionSelected(dayIndex);
        }
    }

}
