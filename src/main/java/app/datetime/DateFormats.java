package app.datetime;

/**
 * The date patterns the screens format and parse with. The server sends ISO dates with a numeric
 * zone offset, e.g. "2024-05-01T20:00:00+0700".
 */
public class DateFormats {

    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final String FORMAT_ISO_OFFSET = SERVER_DATE_FORMAT;
    public static final String DATE_FORMAT = "dd/MM/yyyy";
    public static final String DISPLAY_DATE = "dd/MM/yyyy";
    public static final String RENEWAL_DATE_FORMAT = "dd MMM yyyy";
}
