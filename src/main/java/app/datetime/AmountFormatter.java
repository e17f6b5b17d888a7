package app.datetime;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Money amounts grouped by dots as the wallet and purchase screens show them (30000 gives
 * "30.000"), and epoch milliseconds formatted with a date pattern.
 */
public class AmountFormatter {

    public static String format(long amount) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator('.');
        return new DecimalFormat("#,##0", symbols).format(amount);
    }

    /** Fractions are rounded half up to whole units: 1999.5 gives "2.000". */
    public static String formatAmount(float amount) {
        return format(Math.round((double) amount));
    }

    public static String formatPrice(float price) {
        return formatAmount(price);
    }

    /** The time in milliseconds in the pattern, in this device's zone. */
    public static String format(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    public static String formatDate(long timeMillis, String pattern) {
        return format(timeMillis, pattern);
    }
}
