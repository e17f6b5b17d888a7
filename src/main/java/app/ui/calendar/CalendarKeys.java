/*
 * Holds the Bundle key under which ScheduleMonthFragment receives its month.
 */
package app.ui.calendar;

public class CalendarKeys {
    public static final String MONTH_KEY="MONTH";
}
