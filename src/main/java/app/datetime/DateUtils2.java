/*
 * Date and time helpers that format and parse with SimpleDateFormat, mostly pinned to the
 * Asia/Ho_Chi_Minh zone. formatDateLocale, formatDate and parseDate are the shared building
 * blocks. dayOffsetFromToday and relativeDayLabel are layered on top of them. relativeDayLabel
 * also needs an Android Context to resolve the localized day names and the today, tomorrow and
 * yesterday labels.
 */
package app.datetime;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belretra.viettelphone.onme.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class DateUtils2 {
	
	public static final int DEFAULT_TIMEOUT = 5000;
	
	public static String formatMillis(long timeMillis, String dateFormat, Locale locale) {
		Date date = new Date(timeMillis);
		return formatDateLocale(date, dateFormat, locale);
	}
	
	public static String formatMillisDefault(long timeMillis, String dateFormat) {
		return formatMillis(timeMillis, dateFormat, null);
	}
	
	/**
	 * Returns null for null or empty input and also when parsing fails, so callers cannot tell a
	 * blank input from a malformed one.
	 */
	public static Date parseDate(String dateStr, String dateFormat) {
		if(dateStr == null || dateStr.length() == 0)
			return null;
		SimpleDateFormat sdf  = new SimpleDateFormat(dateFormat);
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
		Date date = null;
		try {
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
		}
		return date;
	}
	
	/**
	 * Returns 0 whenever parseDate yields null, which is the same value as the epoch itself.
	 */
	public static long parseMillis(String dateStr, String dateFormat) {
		Date date = parseDate(dateStr, dateFormat);
		if(date == null)
			return 0;
		return date.getTime();
	}
	
	public static String formatDate(Date date, String dateFormat) {
		return formatDateLocale(date, dateFormat, null);
	}
	
	/**
	 * Input that does not split into exactly three parts gives 0. For example, "01:02:03" gives
	 * 3723 seconds, so 3723000 ms.
	 */
	public static int parseHmsToMillis(String hms) {
		if (hms == null)
			return 0;
		String[] parts = hms.split(Pattern.quote(":"));
		int timeSeconds = 0;
		if (parts.length == 3) {
			int hours = Integer.parseInt(parts[0]);
			int mins = Integer.parseInt(parts[1]);
			int secs = Integer.parseInt(parts[2]);
			timeSeconds = (hours * 60 * 60) + (mins * 60) + (secs);
		}
		return timeSeconds * 1000;
	}
	
	
	/**
	 * With a locale, the formatter keeps the device's default time zone. Without one, it uses
	 * Asia/Ho_Chi_Minh. Any exception from building the pattern or formatting returns null.
	 */
	public static String formatDateLocale(Date date, String datePattern, Locale locale) {
		try {
			SimpleDateFormat df;
			if (locale != null)
				df = new SimpleDateFormat(datePattern, locale);
			else {
				df = new SimpleDateFormat(datePattern);
				df.setTimeZone(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
			}
			return df.format(date);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * returns the offset of the given day from today (-7..3), or 4 if it is outside that range
	 */
	public static int dayOffsetFromToday(Date date) {
		// Only day and month are compared, so a date from another year with the same dd.MM
		// matches. The loop walks from seven days ago to three days ahead; if nothing matches,
		// offset ends at 4.
		String dateString = formatDate(date, "dd.MM");
		int maxOffset = 3;
		int minOffset = -7;
		int offset = minOffset;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, minOffset);
		while (offset <= maxOffset) {
			String calendarDayMonth = formatDate(calendar.getTime(), "dd.MM");
			if (dateString.equalsIgnoreCase(calendarDayMonth))
				return offset;
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			offset++;
		}
		return offset;
	}
	
	/**
	 * reformats a date string from one pattern to another, returns the input unchanged on failure
	 */
	public static String reformatDate(String fromDate, String fromPattern, String toPattern) {
		String dateString = fromDate;
		try {
			SimpleDateFormat fromFormat  = new SimpleDateFormat(fromPattern);
			fromFormat.setTimeZone(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
			SimpleDateFormat toFormat = new SimpleDateFormat(toPattern);
			toFormat.setTimeZone(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
			Date date = fromFormat.parse(fromDate);		
			dateString = toFormat.format(date);
		} catch (Exception e) {
		}			
		return dateString;
	}
	
	/**
	 * Truncates twice, so 172799 seconds gives 47 hours and then 1 day.
	 */
	public static int secondsToDays(long seconds) {
		int hours = (int)(seconds/3600);
		return hours/24;
	}

	/**
	 * The timestamp must be epoch milliseconds as decimal text. If it is not numeric, the input
	 * string is returned unchanged.
	 */
	public static String formatTimestamp(String timestamp, String dateFormat) {
		String dateFormatted = timestamp;
		try {
			SimpleDateFormat sdf  = new SimpleDateFormat(dateFormat);
			sdf.setTimeZone(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
			Date date = new Date(Long.parseLong(timestamp));
			dateFormatted = sdf.format(date);
		} catch (Exception e) {
		}
		return dateFormatted;
	}
	
	/**
	 * On a parse failure the stack trace is printed and null is passed on to secondsOfDay.
	 */
	public static int parseSecondsOfDay(String dateStr, String dateFormat){		
		SimpleDateFormat sdf  = new SimpleDateFormat(dateFormat);
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
		Date date = null;
		try {
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return secondsOfDay(date);
	}
	
	
	public static Calendar getCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * Each field is read by formatting in Asia/Ho_Chi_Minh rather than through Calendar. For
	 * example, 14:05:09 local time gives 50400 + 300 + 9 = 50709.
	 */
	public static int secondsOfDay(Date date) {
		long time = date.getTime();
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
		hourFormat.setTimeZone(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
		SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
		minuteFormat.setTimeZone(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
		SimpleDateFormat secondFormat = new SimpleDateFormat("ss");
		secondFormat.setTimeZone(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
		int hrs = Integer.valueOf(hourFormat.format(time));
		int mins = Integer.valueOf(minuteFormat.format(time));
		int secs = Integer.valueOf(secondFormat.format(time));
		return (hrs * 60 * 60) + (mins * 60) + (secs);
	}

	public static String formatEpoch(long timeMillis, String pattern) {
		Date date = new Date(timeMillis);
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));		
		return sdf.format(date);
	}

	/**
	 * For example, 3723000 ms is 3723 s: 1 hour leaves 123 s, then 2 minutes leaves 3 s, giving
	 * "01:02:03". Hours of 100 or more print in full.
	 */
	public static String formatDurationHms(long duration) {
		long seconds = duration/1000;
		int hours = (int)(seconds/3600);
		seconds -= hours * 3600;
		int minutes = (int)(seconds/60);
		seconds -= minutes * 60;
		String s = ((hours < 10) ? "0" + hours : hours + "") + ":";
		s += ((minutes < 10) ? "0" + minutes : minutes + "") + ":";
		s += (seconds < 10) ? "0" + seconds : seconds + "";
		return s;
	}
	
	public static long parseHmsSeconds(String hms) {
		// Needs at least three colon-separated numbers. Fewer pieces throw
		// ArrayIndexOutOfBoundsException, and non-numeric pieces throw NumberFormatException.
		String pieces[] = hms.split(":");
		return Integer.parseInt(pieces[0]) * 3600 + Integer.parseInt(pieces[1]) * 60 + Integer.parseInt(pieces[2]);
	}
	

	/**
	 * Unlike the other parsers, this one keeps the default time zone. A failed parse prints the
	 * trace and returns 0.
	 */
	public static long parseMillisLocale(String dateStr, String format, Locale locale) {

		SimpleDateFormat formatter = new SimpleDateFormat(format, locale);
		Date date = null;
		try {
			date = formatter.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		 if (date == null)
			 return 0;
		 return date.getTime();	
	}

	public static String relativeDayLabel(long timestamp, Context context) {
		// Round-tripping through text truncates the timestamp to midnight of its Asia/Ho_Chi_Minh
		// calendar day, because parse stops after the yyyy-MM-dd prefix.
		String timestampText = formatEpoch(timestamp, "yyyy-MM-dd'T'HH:mm:ssZ");
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely
		Date date = new Date();
		Date someDate = parseDate(timestampText, "yyyy-MM-dd");
		

		String todaysDaymonth = formatDate(date, "dd.MM");
		String somedaymonth = formatDate(someDate, "dd.MM");
		
		Calendar someCal = DateUtils2.getCalendar(someDate);
		someCal.setTimeZone(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one gives an index into
		// weekdayNameIds.
		int weekDay = someCal.get(Calendar.DAY_OF_WEEK) - 1;
		String weekDayName = context.getResources().getString(weekdayNameIds[weekDay]);
		String dateTitle = somedaymonth + "(" + weekDayName + ")";
		// The same-day check comes first. Tomorrow and yesterday then override the
		// "dd.MM(weekday)" title only for offsets 1 and -1.
		if (todaysDaymonth.equalsIgnoreCase(somedaymonth))
			dateTitle = context.getResources().getString(R.string.todayNormal);
		else {
			
			int offset = dayOffsetFromToday(someDate);
			if (offset == 1)
				dateTitle = context.getResources().getString(R.string.str_tomorrowNormal);
			else if (offset == -1)
				dateTitle = context.getResources().getString(R.string.str_yesterdayNormal);;
		}
		return dateTitle;
		
	}
	
	/**
	 * Ordered Sunday to Saturday to match the DAY_OF_WEEK - 1 index used in relativeDayLabel.
	 */
	public static int[] weekdayNameIds = new int[]{
			R.string.str_sundayNormal,
			R.string.str_mondayNormal,
			R.string.str_tuesdayNormal,
			R.string.str_wednesdayNormal,
			R.string.str_thursday,
			R.string.str_fridayNormal,
			R.string.str_saturdayNormal
		};
	
	
	/**
	 * This is a non-static inner class, so creating it requires an enclosing DateUtils2 instance.
	 * handleMessage only defers to Handler, so handling relies on the Callback passed to the
	 * constructor.
	 */
	public class ActionHandler extends Handler {
		
		public String actionName = "action";
		public int delayMillis = 1000;
		
		public ActionHandler(Callback callback) {
			super(callback);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	public static void main(String[] args) {
		
		
	}
	

}
