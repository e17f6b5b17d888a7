/*
 * Wraps android.util.Log with tagged debug, info, warning and error helpers, each passing straight
 * through to Log. It can also append a LogObject's data to a file on external storage, but only
 * when AppConfig.LOG_TO_FILE is set.
 */
package app.datetime;

import android.os.Environment;
import android.util.Log;

import app.core.common.AppConfig;

import com.belretra.viettelottcommons.resource.LogObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * A central place to send logs.
 *
 */
public class AppLog {
    /**
     * Volatile, so a change made on one thread is seen by other threads without locking.
     */
    public volatile static boolean loggingEnabled = false;

    public static void log(Object object, String message) {
        // The tag is the simple class name of the object passed in. A String argument gives
        // java.lang.String, which becomes String after cutting at the last dot. A name with no dot
        // stays whole because lastIndexOf returns -1.
        String className = object.getClass().getName();
        className = className.substring(className.lastIndexOf('.') + 1);

        // Every message carries the app version from AppConfig as a prefix.
        Log.d(className, "Sample Video Kit : " + AppConfig.VERSION + " | " + message);
    }

    public static void logError(String tag, String string) {
        Log.e(tag, string);
    }

    public static void logInfo(String tag, String string) {
        Log.i(tag, string);
    }

    public static void logWarning(String tag, String string) {
        Log.w(tag, string);
    }

    public static void logError(String tag, String string, Throwable tr) {
        Log.e(tag, string, tr);
    }

    public static void logInfo(String tag, String string, Throwable tr) {
        Log.i(tag, string, tr);
    }

    public static void logWarning(String tag, String string, Throwable tr) {
        Log.w(tag, string, tr);
    }

    public static void logDebug(String tag, String string) {
        Log.d(tag, string);
    }

    public static void logDebug(String tag, String string, Throwable tr) {
        Log.d(tag, string, tr);
    }

    public static void writeLogFile(LogObject log) {

        // Returns without touching storage when file logging is off.
        if (! AppConfig.LOG_TO_FILE) return;

        File sdcard = Environment.getExternalStorageDirectory();
        File dir = new File(sdcard.getAbsolutePath() + "/OnmeLog");

        // Creates the OnmeLog folder and any missing parents, and leaves an existing folder as it
        // is.
        dir.mkdirs();
        File file = new File(dir, log.getLogFileName());
        FileOutputStream fileOutputStream;
        try {
            // Opened in append mode, so each call adds to the end of the file named by the
            // LogObject rather than replacing it.
            fileOutputStream = new FileOutputStream(file, true);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.append(log.getLogData());
            outputStreamWriter.flush();
            outputStreamWriter.close();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
