/*
 * Wraps Android's Log with a per-instance prefix and a single global threshold. Each public level
 * method checks a precomputed enabled flag, then sends the text to logTruncated, which cuts it to
 * 999 characters, or to logChunked, which splits it into 999-character pieces. Throwables and the
 * current call stack are turned into text before logging. A separate private helper appends lines
 * to a size-capped file on external storage.
 */
package app.log;

import android.os.Environment;
import android.util.Log;

import app.core.common.AppConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {
    public static final String tag = "contoso";
    /**
     * Read once when the class is initialized; a level is enabled when it is at or above this
     * value, so a value of 2 enables only warn and error, and 4 silences everything.
     */
    public static final int level = AppConfig.logLevel;
    public static final int LEVEL_DEBUG = 0, LEVEL_INFO = 1, LEVEL_WARN = 2, LEVEL_ERROR = 3, LEVEL_NONE = 4;

    public static final boolean isDebugEnabled = level <= LEVEL_DEBUG;
    public static final boolean isInfoEnabled = level <= LEVEL_INFO;
    public static final boolean isWarnEnabled = level <= LEVEL_WARN;
    public static final boolean isErrorEnabled = level <= LEVEL_ERROR;

    public final String prefix;
    public final boolean fileEnabled = false;

    public String logFilePath = null;
    public File logFile = null;
    public BufferedWriter writer;
    /**
     * Size cap in bytes, two million.
     */
    public final long maxFileSize = 2 * 1000 * 1000;

    public Logger(String tag) {
        if (tag == null) prefix = "";
        else {
            // forTag("Net") yields the prefix "[contoso/Net] ", while a null tag from
            // createDefault yields an empty prefix.
            prefix = "[" + Logger.tag + "/" + tag + "] ";
        }
    }

    public static Logger forTag(String tag) {
        return new Logger(tag);
    }

    public static Logger createDefault() {
        return new Logger(null);
    }

    /**
     * When the file does not exist yet, the call only creates it and writes nothing. Later calls
     * append the message plus a newline, then flush and close the writer each time. All I/O errors
     * are swallowed.
     */
    private void writeToFile(String msgLog) {
        logFilePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/log_otm.txt";

        logFile = new File(logFilePath);

        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                // ignored
            }
        } else {
            // The size is checked before writing, so the last accepted append can push the file
            // past the cap.
            if (logFile.length() > maxFileSize) {
                return;
            }

            try {
                writer = new BufferedWriter(new FileWriter(logFilePath, true));
                writer.write(msgLog);
                writer.write("\n");
                writer.flush();
                writer.close();
            } catch (FileNotFoundException e) {
                // ignored
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * A null throwable logs an empty error line after the prefix, because stackTraceOf returns "".
     */
    public void error(Throwable throwable) {
        if (isErrorEnabled) {
            logTruncated(LEVEL_ERROR, stackTraceOf(throwable));
        }
    }

    /**
     * Unlike debug, keeps the whole message by splitting it instead of cutting it off.
     */
    public void debugChunked(String message) {
        if (isDebugEnabled) {
            logChunked(LEVEL_DEBUG, message);
        }
    }

    public void debug(String message) {
        if (isDebugEnabled) {
            logTruncated(LEVEL_DEBUG, message);
        }
    }

    /**
     * Goes through logChunked, so the full text is kept, unlike logInfo which truncates.
     */
    public void info(String message) {
        if (isInfoEnabled) {
            logChunked(LEVEL_INFO, message);
        }
    }

    public void logInfo(String message) {
        if (isInfoEnabled) {
            // Null messages and any message containing "reportADPlay" are dropped silently.
            if (message == null || message.contains("reportADPlay")) {
                return;
            }
            logTruncated(LEVEL_INFO, message);
        }
    }

    public void log(String message) {
        logInfo(message);
    }

    public void warn(String message) {
        if (isWarnEnabled) {
            logTruncated(LEVEL_WARN, message);
        }
    }

    public void error(String message) {
        if (isErrorEnabled) {
            logTruncated(LEVEL_ERROR, message);
        }
    }

    public void logTruncated(int logLevel, String message) {
        // A message of exactly 1000 characters passes whole. One of 1001 characters is cut to its
        // first 999. A null message prints as the prefix followed by "null".
        if (message != null && message.length() > 1000) {
            message = message.substring(0, 999);
        }

        // Levels outside 0 to 3, including LEVEL_NONE, print nothing.
        switch (logLevel) {
            case LEVEL_DEBUG:
                Log.d(tag, prefix + message);
                break;
            case LEVEL_INFO:
                Log.i(tag, prefix + message);
                break;
            case LEVEL_WARN:
                Log.w(tag, prefix + message);
                break;
            case LEVEL_ERROR:
                Log.e(tag, prefix + message);
                break;
        }
    }

    public void logChunked(int logLevel, String message) {
        int maxLength = 999;
        // This runs ceil(length/999) times, so an empty message prints nothing. For
        // example, 2000 characters give chunks of 999, 999 and 2. The message must be non-null.
        for (int i = 0; i < Math.ceil(message.length() / (double) maxLength); i++) {
            int minIndex = i * maxLength;
            int maxIndex = (i + 1) * maxLength;

            if (maxIndex > message.length()) {
                maxIndex = message.length();
            }

            // Only debug and info are handled here, so warn or error passed in produce no output.
            switch (logLevel) {
                case LEVEL_DEBUG:
                    // The prefix goes only on the first chunk.
                    Log.d(tag, (i == 0 ? prefix : "") + message.substring(minIndex, maxIndex));
                    break;
                case LEVEL_INFO:
                    Log.i(tag, (i == 0 ? prefix : "") + message.substring(minIndex, maxIndex));
                    break;
            }
        }
    }

    public void logStack() {
        StringBuffer sb = new StringBuffer();
        // The first frame is logStack itself. Because it routes through logInfo, output needs info
        // enabled and is cut to 999 characters.
        StackTraceElement[] stacks = new Exception().getStackTrace();
        for (int i = 0; i < stacks.length; i++) {
            sb.append(stacks[i].toString() + "\n");
        }
        logInfo(sb.toString());
    }

    private String stackTraceOf(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // The full trace, including cause chains, is rendered into the in-memory writer.
        throwable.printStackTrace(printWriter);
        return stringWriter.toString();
    }

}
