/*
 * Forwards web page console messages to Logger, mapping each console level to a Log priority and
 * adding the source and line.
 */
package app.util.chrome;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import app.util.Logger;

import java.util.Locale;

public class ConsoleLogChromeClient extends WebChromeClient {

    public final String tag;

    public ConsoleLogChromeClient() {
        this(ConsoleLogChromeClient.class.getSimpleName());
    }

    public ConsoleLogChromeClient(final String tag) {
        this.tag = tag;
    }

    private int toLogPriority(final ConsoleMessage consoleMessage) {
        switch (consoleMessage.messageLevel()) {
            case ERROR:
                return Log.ERROR;
            case WARNING:
                return Log.WARN;
            case LOG:
                return Log.INFO;
            case DEBUG:
                return Log.DEBUG;
            // TIP and any other level become VERBOSE.
            default:
                return Log.VERBOSE;
        }
    }

    private String formatMessage(final ConsoleMessage consoleMessage) {
        return String.format(Locale.US, "%s line %d: %s",
                consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message());
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        super.onConsoleMessage(consoleMessage);
        int priority = toLogPriority(consoleMessage);
        // The priority check happens before formatting, so filtered messages cost no string
        // building.
        if (Logger.isLoggable(tag, priority)) {
            Logger.log(priority, tag, formatMessage(consoleMessage));
        }

        // Returning true marks the message as handled, so WebView does not log it again itself.
        return true;
    }
}
