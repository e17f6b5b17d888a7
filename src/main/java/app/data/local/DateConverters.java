package app.data.local;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Stores dates in the login database as epoch milliseconds.
 */
public class DateConverters {

    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
