/*
 * Date helpers for the month calendar. They turn timestamps into day, weekday, month and year
 * fields in the default time zone and build the cell list that a seven-column month grid shows.
 * buildMonthGrid puts the seven weekday labels first, then empty CalendarDay cells, and fills in
 * each day of the month by index, using getFirstWeekdayOffset so that day 1 lands in its
 * Monday-first column.
 */
package app.ui.calendar;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarUtils {
    public static final String NOT_SELECTED_DAY = "NOT_SELECTED_DAY";
    /**
     * Column headers in the Monday-first, Sunday-last order that getFirstWeekdayOffset assumes;
     * buildMonthGrid adds them as the first row.
     */
    public static String[] weekdayLabels = {"T2", "T3", "T4", "T5", "T6", "T7", "CN"};

    /**
     * Uses the default locale and time zone.
     */
    public static String formatNow(String format) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }

    /**
     * Like getDayOfWeek, getMonth and getYear, this truncates to the start of the day in the
     * default time zone before reading the field; truncation keeps the same day, so the result
     * matches the raw timestamp.
     */
    public static int getDayOfMonth(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startOfDay(new Date(timeStamp)));
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getDayOfWeek(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startOfDay(new Date(timeStamp)));
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static int getMonth(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startOfDay(new Date(timeStamp)));
        return calendar.get(Calendar.MONTH);
    }

    /**
     * Does not truncate to the start of the day, which does not change the weekday; a value
     * outside the seven Calendar constants gives an empty string.
     */
    public static String getVietnameseWeekday(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timeStamp));
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        switch (weekDay) {
            case Calendar.SUNDAY:
                return "Chủ nhật";
            case Calendar.MONDAY:
                return "Thứ 2";
            case Calendar.TUESDAY:
                return "Thứ 3";
            case Calendar.WEDNESDAY:
                return "Thứ 4";
            case Calendar.THURSDAY:
                return "Thứ 5";
            case Calendar.FRIDAY:
                return "Thứ 6";
            case Calendar.SATURDAY:
                return "Thứ 7";
            default:
                return "";
        }
    }

    public static int getYear(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startOfDay(new Date(timeStamp)));
        return calendar.get(Calendar.YEAR);
    }

    public static long getStartOfDayMillis(long timeStamp) {
        return startOfDay(new Date(timeStamp)).getTime();
    }

    public static String formatDate(String format, long timeStamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(new Date(timeStamp));
    }

    /**
     * month is zero-based, as Calendar.MONTH expects. The list holds the seven labels, then 7 *
     * (numberOfWeeks + 1) empty cells, so it is always whole rows of seven. Day d goes to index 5
     * + d + offset; for a month starting on a Wednesday (offset 3), day 1 lands at index 9, the
     * third column of the second row. The position check skips any day that would fall past the
     * end.
     */
    public static List<CalendarDay> buildMonthGrid(int month, int year) {
        List<CalendarDay> dates = new ArrayList<>();
        for (String label : weekdayLabels) {
            dates.add(CalendarDay.fromLabel(label));
        }
        Calendar calendar = Calendar.getInstance();
        // start from the first day so the month does not roll over on long days
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        int maxDay = calendar.getActualMaximum(Calendar.DATE);
        // Depends on the default Calendar's week settings. One week is added here and another in
        // the loop below, so the empty cells cover more rows than the month has weeks.
        int numberOfWeeks = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH) + 1;
        for (int i = 0; i < 7 * (numberOfWeeks + 1); i++) {
            dates.add(CalendarDay.empty());
        }
        int indexToFill = getFirstWeekdayOffset(month, year);
        for (int i = 0; i < maxDay; i++) {
            int position = 6 + i + indexToFill;
            if (position < dates.size()) {
                long timeStamp = CalendarUtils.toMillis(i + 1, month, year);
                dates.get(position).setTimeMillis(timeStamp);
            }

        }
        return dates;
    }

    /**
     * Returns a new Date at 00:00:00.000 of the same day in the default time zone.
     */
    public static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        return calendar.getTime();
    }

    /**
     * CalendarDay compares its timeMillis with this value for equality, so a day counts as today
     * only when it too is stored at midnight.
     */
    public static long getTodayMillis() {

        return CalendarUtils.startOfDay(Calendar.getInstance().getTime()).getTime();
    }

    /**
     * Maps day 1 of the month to a Monday-first column number, from 1 for Monday to 6 for
     * Saturday; Sunday has no case and keeps the default of 7.
     */
    public static int getFirstWeekdayOffset(int month, int year) {
        String weekday = getEnglishWeekday(1, month, year);
        int offset = 7;

        System.out.println("fillUpMonth: " + weekday);
        switch (weekday) {
            case "Monday":
                offset = 1;
                break;
            case "Tuesday":
                offset = 2;
                break;
            case "Wednesday":
                offset = 3;
                break;
            case "Thursday":
                offset = 4;
                break;
            case "Friday":
                offset = 5;
                break;
            case "Saturday":
                offset = 6;
                break;
        }
        return offset;

    }

    /**
     * The name is always in English, so the switch in getFirstWeekdayOffset matches whatever the
     * device locale is; month is zero-based.
     */
    public static String getEnglishWeekday(int day, int month, int year) {
        Calendar calendar = new GregorianCalendar(year, month, day);
        Date date = calendar.getTime();
        return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date);
    }

    /**
     * The fields are set on a Calendar that holds the current time, and the time-of-day fields are
     * then cleared, giving midnight in the default time zone.
     */
    public static long toMillis(int day, int month, int year) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * Zero and negative timestamps give an empty string, so the epoch itself is never printed.
     */
    public static String formatSlashDate(long timeStamp) {
        if (timeStamp <= 0) {
            return "";
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat.format(timeStamp);
    }

    /**
     * Matching ignores case; null or empty text gives false.
     */
    public static boolean isWeekdayLabel(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < weekdayLabels.length; i++) {
            if (weekdayLabels[i].equalsIgnoreCase(text)) {
                return true;
            }
        }
        return false;
    }
}
