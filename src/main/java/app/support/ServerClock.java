/*
 * Tracks the gap between the device clock and a server clock read from an HTTP response's Date
 * header, then gives server-based times and day boundaries. syncServerTime has to run first; until
 * then the offset is zero and currentServerMillis returns plain device time. Start of day is taken
 * in the Asia/Ho_Chi_Minh zone, or a fixed GMT+07 zone.
 */
package app.support;

import app.datetime.DateUtils2;

import okhttp3.Response;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ServerClock {

	public final String httpDateFormat = "EEE, dd MMM yyyy HH:mm:ss zzz";
	public final String ascTimeFormat = "EEE MMM dd HH:mm:ss zzz yyyy";
	public long serverTime = 0;
	public long clockOffset = 0;
	public final static long UTC_OFFSET_MILLIS = (1000L * 60l * 60l * 7l);
	public static ServerClock INSTANCE = new ServerClock();


	public ServerClock() {

	}

	public static ServerClock getInstance() {
		return INSTANCE;
	}

	public void syncServerTime(Response response) {

		if (response == null)
			return;
		if (response.headers() == null)
			return;
		if (response.headers().get("date") == null)
			return;

		String serverEpochStr = response.headers().get("date").toString();
		long serverEpochTime = DateUtils2.parseMillisLocale(serverEpochStr, httpDateFormat, Locale.US);
		long deviceLocalTime = System.currentTimeMillis();

		serverTime = serverEpochTime;
		// The offset is positive when the device runs ahead: device 10:00:05 against server
		// 10:00:00 gives 5000.
		clockOffset = (deviceLocalTime - serverEpochTime);

	}

	public long currentServerMillis() {

		// Offsets up to one hour are subtracted, so 5000 yields device time minus five seconds; a
		// negative offset of any size is also applied.
		long currentDeviceEpoch = System.currentTimeMillis();
		// offsets larger than one hour are ignored
		if (clockOffset <= 3600 * 1000)
			return currentDeviceEpoch - clockOffset;
		else
			return currentDeviceEpoch;

	}

	public long getStartOfDayMillis() {

		TimeZone tz = TimeZone.getTimeZone("Asia/Ho_Chi_Minh");
		TimeZone vntz;

		// fall back to a fixed GMT+07 zone when the named zone is unknown
		if (tz.getRawOffset() == 0L) {
			vntz = TimeZone.getTimeZone("GMT+07");
		} else {
			vntz = tz;
		}

		// The calendar uses that zone so that zeroing the fields marks local midnight there, not
		// midnight on the device.
		Calendar today = Calendar.getInstance(vntz);
		today.setTimeInMillis(ServerClock.getInstance().currentServerMillis());
		ServerClock.setStartOfDay(today);
		return today.getTimeInMillis();

	}

	public static void setStartOfDay(Calendar calendar) {

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

	}

	public static void setEndOfDay(Calendar calendar) {

		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);

	}

	public long applyClockOffset(long time) {
		return time + clockOffset;
	}

	public int getServerMonth() {

		// Formats serverTime, the last synced value (zero before any sync), in the default time
		// zone.
		SimpleDateFormat sdf = new SimpleDateFormat("MM");
		String monthStr= sdf.format(serverTime);
		return Integer.valueOf(monthStr);

	}

}
