/*
 * Calls the static helpers AmountFormatter, DateUtils2, ScheduleStatus and CodeValidator with
 * fixed inputs and checks their exact output. The date test sets the JVM default time zone and
 * restores it afterwards, and the duration test passes the application context, which
 * formatDuration takes.
 */
package app.datetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belretra.viettelottcommons.resource.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

/**
 * The rules the wallet, purchase and schedule screens show their values by: money grouped by dots,
 * dates in the screens' patterns, a schedule's status against the clock, rental periods in months
 * or days, and the codes the settings accept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormattingRulesTest {

    @Test
    public void amountsAreGroupedByDotsAndRoundedToWholeUnits() {
        assertEquals("0", AmountFormatter.format(0));
        // Dots group thousands, three digits at a time from the right.
        assertEquals("30.000", AmountFormatter.format(30000));
        assertEquals("1.234.567", AmountFormatter.format(1234567L));
        // Floats are rounded to whole units: 1999.5 rounds up to 2000, shown as 2.000, while
        // 49999.4 rounds down to 49999.
        assertEquals("2.000", AmountFormatter.formatAmount(1999.5f));
        assertEquals("49.999", AmountFormatter.formatPrice(49999.4f));
    }

    @Test
    public void datesFollowThePatternInTheDeviceZone() {
        TimeZone saved = TimeZone.getDefault();
        // The default TimeZone is JVM-wide, so it is set for the formatting and restored in
        // finally.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+07:00"));
        try {
            long millis = DateUtils2.parseMillis("2024-03-01T23:30:00+0000", DateFormats.SERVER_DATE_FORMAT);
            // 23:30 UTC is the next morning in Vietnam
            assertEquals("02/03/2024", AmountFormatter.formatDate(millis, DateFormats.DISPLAY_DATE));
            assertEquals("02/03/2024", AmountFormatter.format(millis, DateFormats.DATE_FORMAT));
            // 23:30 + 7 h is 06:30 of the next day, and each pattern shows the time in the +0700
            // zone.
            assertEquals("2024-03-02T06:30:00+0700", AmountFormatter.format(millis, DateFormats.FORMAT_ISO_OFFSET));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void scheduleIsOnAirFromItsStartUntilItsEnd() {
        Schedule schedule = new Schedule();
        // start_time and end_time are strings in the server pattern, and getStart and getEnd give
        // them as millis.
        schedule.start_time = "2024-03-01T20:00:00+0700";
        schedule.end_time = "2024-03-01T21:00:00+0700";
        long start = schedule.getStart();
        long end = schedule.getEnd();
        // The status is taken against the time passed in, not the clock. The start is inclusive
        // and the end exclusive, so start − 1 is FUTURE, start and end − 1 are ON_AIR, and end is
        // PAST.
        assertEquals(ScheduleStatus.FUTURE, ScheduleStatus.getStatus(schedule, start - 1));
        assertEquals(ScheduleStatus.ON_AIR, ScheduleStatus.getStatus(schedule, start));
        assertEquals(ScheduleStatus.ON_AIR, ScheduleStatus.getStatus(schedule, end - 1));
        assertEquals(ScheduleStatus.PAST, ScheduleStatus.getStatus(schedule, end));
    }

    @Test
    public void rentalPeriodsReadInMonthsWhenWhole() {
        Application context = RuntimeEnvironment.getApplication();
        // A month counts as 30 days: 90 / 30 = 3 is shown in months, while 45 is not a multiple of
        // 30 and stays in days, as does 0.
        assertEquals("3 month", CodeValidator.formatDuration(context, 90));
        assertEquals("45 day", CodeValidator.formatDuration(context, 45));
        assertEquals("0 day", CodeValidator.formatDuration(context, 0));
    }

    @Test
    public void codesAreOneToFiftyPlainCharacters() {
        // Letters, digits, underscore, dot and hyphen are accepted.
        assertTrue(CodeValidator.isValid("TT_1234.a-b"));
        // new String(new char[n]).replace('\0', 'x') builds n x's: 50 is the longest code accepted
        // and 51 is refused, with either second argument used here.
        assertTrue(CodeValidator.isValid(new String(new char[50]).replace('\0', 'x'), 1));
        assertFalse(CodeValidator.isValid(new String(new char[51]).replace('\0', 'x'), 0));
        // An empty code, one with a space inside, and null are all refused.
        assertFalse(CodeValidator.isValid(""));
        assertFalse(CodeValidator.isValid("12 34"));
        assertFalse(CodeValidator.isValid(null));
    }
}
