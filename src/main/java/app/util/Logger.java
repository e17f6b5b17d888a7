package app.util;

import android.util.Log;

import com.spotxchange.v4.SpotX;

/**
 * The Logger class serves as a proxy for Android's logging system. If the
 * {@link android.util.Log} class can't be loaded, this class turns into a no-op.
 */
public class Logger {
  /**
   * Public and mutable. Setting it to false silences every method here.
   */
  public static boolean enabled = true;

  static {
    try {
      Class.forName("android.util.Log");
    } catch (Exception e) {
      enabled = false; // when the log class fails to load we don't want to use it.
    }
  }

  public static void debug(String tag, String message) {
    log(Log.DEBUG, tag, message);
  }

  public static void error(String tag, String message) {
    log(Log.ERROR, tag, message);
  }

  public static void info(String tag, String message) {
    log(Log.INFO, tag, message);
  }

  public static void verbose(String tag, String message) {
    log(Log.VERBOSE, tag, message);
  }

  public static void warn(String tag, String message) {
    log(Log.WARN, tag, message);
  }

  public static void debug(String tag, String message, Throwable throwable) {
    log(Log.DEBUG, tag, message, throwable);
  }

  public static void error(String tag, String message, Throwable throwable) {
    log(Log.ERROR, tag, message, throwable);
  }

  public static void warn(String tag, String message, Throwable throwable) {
    log(Log.WARN, tag, message, throwable);
  }

  public static void log(int priority, String tag, String message) {
    log(priority, tag, message, null);
  }

  /**
   * Log messages.
   *
   * @param priority the priority level of this log
   * @param tag the tag associated with this log
   * @param message the string to log
   * @param throwable if set, the stacktrace of this will be appended to a new line on the string
   */
  public static void log(int priority, String tag, String message, Throwable throwable) {
    if (!enabled) {
      return;
    }
    // Outside SpotX.debugMode the floor is Log.ASSERT, so verbose through error are dropped and
    // only ASSERT priority passes.
    if (priority < getMinLevel()) {
      return;
    }
    if (throwable != null) {
      message += "\n" + Log.getStackTraceString(throwable);
    }
    Log.println(priority, tag, message);
  }

  public static boolean isLoggable(String tag, int level) {
    // Both the debug-mode floor and Android's per-tag level must allow the level.
    return level >= getMinLevel() && Log.isLoggable(tag, level);
  }

  public static int getMinLevel() {
    return SpotX.debugMode ? Log.VERBOSE : Log.ASSERT;
  }
}
