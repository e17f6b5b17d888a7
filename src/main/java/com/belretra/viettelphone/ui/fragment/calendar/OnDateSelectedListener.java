/*
 * Callback contract that hands over a selected date as a long, together with the
 * ScheduleMonthAdapter it came from.
 */
package com.belretra.viettelphone.ui.fragment.calendar;

public interface OnDateSelectedListener {
    void onDateSelected(long dateSelected, ScheduleMonthAdapter adapter);
}
