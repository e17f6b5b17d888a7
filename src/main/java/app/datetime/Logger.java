package app.datetime;

import android.util.Log;

/**
 * The static log calls of the screens, written to android.util.Log as AppLog's are: an object
 * given as the tag logs under its class's simple name, as AppLog.log does, a String tag as it is.
 */
public class Logger {

    public static void log(Object object, String message) {
        Log.d(nameOf(object), message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message, Throwable tr) {
        Log.d(tag, message, tr);
    }

    public static void debug(Object object, String message) {
        Log.d(nameOf(object), message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logError(String tag, String message, Throwable tr) {
        Log.e(tag, message, tr);
    }

    public static void logFor(Object object, String message) {
        log(object, message);
    }

    public static void logObject(Object object, String message) {
        log(object, message);
    }

    public static void debugObject(Object object, String message) {
        debug(object, message);
    }

    public static void logMessage(String tag, String message) {
        log(tag, message);
    }

    private static String nameOf(Object object) {
        String className = object.getClass().getName();
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
