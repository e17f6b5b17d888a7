package app.ui.calendar;

import java.util.Calendar;

/**
 * A grid cell is one of three kinds. A label cell has a label and NO_DATE, an empty cell has no
 * label and NO_DATE, and a date cell has a time.
 */
public class CalendarDay {
    public static final long NO_DATE = -1;
    public long timeMillis = NO_DATE;
    public String label=null;
    public int weekday;
    public int dayOfMonth;
    /**
     * weekday and dayOfMonth are computed from -1 here and mean nothing for an empty cell.
     */
    public static CalendarDay empty() {
        return new CalendarDay(NO_DATE);
    }
    private boolean isEmptyCell() {
        return this.label == null && this.timeMillis == NO_DATE;
    }
    public static CalendarDay fromLabel(String label) {
        return new CalendarDay(label);
    }
    /**
     * If the date is a programmatic label, return the label,
     * otherwise display the date in its month.
     * @return program label, day of month or null
     */
    public String getDisplayText() {
        if (isLabel()) {
            return this.label;
        } else if (isEmptyCell()) {
            return null;
        } else {
            return "" + this.dayOfMonth;
        }
    }
    /**
     *
     * @return a timeMillis
     */
    public long getTimeMillis() {
        return this.timeMillis;
    }
    /**
     * Return true if it is a special lable, otherwise return false
     * @return yes/no
     */
    public boolean isLabel() {
        return this.label != null && this.timeMillis == NO_DATE;
    }
    public boolean isFuture() {
        return this.timeMillis > CalendarUtils.getTodayMillis()
            && this.timeMillis != NO_DATE;
    }
    /**
     * NO_DATE is -1 and would compare as past; the extra check keeps label and empty cells out.
     */
    public boolean isPast() {
        return this.timeMillis < CalendarUtils.getTodayMillis() && this.timeMillis != NO_DATE;
    }
    /**
     * Check if the stored weekday is a saturday
     * @return yes/no
     */
    public boolean isSaturday() {
        return this.weekday == Calendar.SATURDAY;
    }
    /**
     * Check if the stored weekday is a sunday
     * @return yes/no
     */
    public boolean isSunday() {
        return this.weekday == Calendar.SUNDAY;
    }
    /**
     * Check if date to check is today.
     * @return yes/no
     */
    public boolean isToday() {
        // Exact equality, so this is true only for a time set at local midnight today, as
        // CalendarUtils.toMillis produces.
        return this.timeMillis == CalendarUtils.getTodayMillis();
    }
    /**
     * Ensure it is not a program label and also a valid date
     * @return yes/no
     */
    public boolean isDate() {
        return !isLabel() && !isEmptyCell();
    }
    /**
     * If you would update the day with a time because you manipulate the dates, you need to
     * ensure that the date is set to the beginning or the end of the day.
     */
    public void setTimeMillis(long date) {
        // The label is left as it is. Setting a time on a label cell makes isLabel false and
        // isDate true.
        this.timeMillis = date;
        this.weekday = CalendarUtils.getDayOfWeek(date);
        this.dayOfMonth = CalendarUtils.getDayOfMonth(this.timeMillis);
    }
    public CalendarDay(long timeMillis) {
        this.timeMillis = timeMillis;
        this.label = null;
        this.weekday = CalendarUtils.getDayOfWeek(timeMillis);
        this.dayOfMonth = CalendarUtils.getDayOfMonth(this.timeMillis);
    }
    /**
     * weekday stays 0 here, so isSaturday and isSunday are false for labels.
     */
    public CalendarDay(String label) {
        this.label = label;
        this.timeMillis = NO_DATE;
    }
}
