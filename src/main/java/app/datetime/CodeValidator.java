package app.datetime;

import android.content.Context;

import com.belretra.viettelphone.onme.R;

/**
 * Checks the staff, store and sale codes typed in settings before they are sent, and words a
 * rental period. A code is 1 to 50 letters, digits, dots, dashes or underscores; the prefix that
 * tells staff from store is added after the check.
 */
public class CodeValidator {

    public static final int MAX_LENGTH = 50;

    public static boolean isValid(String code) {
        return code != null && code.length() > 0 && code.length() <= MAX_LENGTH
                && code.matches("[A-Za-z0-9._-]+");
    }

    /** employeeType 0 is a staff code, any other a store code; both follow the same form. */
    public static boolean isValid(String code, int employeeType) {
        return isValid(code);
    }

    /** Whole months when days is a multiple of 30 ("3 month"), days otherwise ("45 day"). */
    public static String formatDuration(Context context, int days) {
        if (days > 0 && days % 30 == 0) {
            return (days / 30) + " " + context.getString(R.string.unit_month);
        }
        return days + " " + context.getString(R.string.unit_day);
    }
}
