/*
 * Records one HTTP request's URL, its start and end times in epoch milliseconds, its status code
 * and its message, and formats them as a text block for a log. The log file name comes from the
 * day of the end time, and asking for it fills in a missing end time.
 */
package com.belretra.viettelottcommons.resource;

import app.datetime.DateUtils2;

import java.util.Calendar;
import java.util.regex.Pattern;

public class LogObject{
    public static final String dateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
    public String url;
    public String context;
    public String message;
    public long start;
    public long end;
    public int httpCode;
    public Calendar date;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public Calendar getEndDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(end);
        return cal;
    }

    public String getContext() {
        // When no context was set, falls back to the URL without its query string; that result is
        // not stored.
        if (context == null) {
            return getContext(url);
        }
        return context;
    }

    public static String getContext(String url) {
        if (url != null && !url.isEmpty()) {
            // Pattern.quote makes "?" literal, because split takes a regex; "/api/x?id=1" gives
            // "/api/x", and a URL with no "?" comes back whole.
            String[] parts = url.split(Pattern.quote("?"));
            return parts[0];
        }
        return null;
    }

    public String getStartTime() {
        return DateUtils2.formatEpoch(start, dateFormat);
    }
    
    public String getEndTime() {
        return DateUtils2.formatEpoch(end, dateFormat);
    }

    public String getLogData() {
        String timeStart = getStartTime();
        String timeEnd = getEndTime();
        
        // Elapsed time in milliseconds; a start of 1000 and an end of 1250 give 250.
        long diff = end - start;
        // Concatenation turns a null message into the text "null" instead of throwing.
        String mes = "" + message;
        
        StringBuilder result = new StringBuilder();
        result.append("=========================================================\n")
        .append("URL: ").append(url).append("\n")
        .append("Start Time: ").append(timeStart).append("\n")
        .append("End Time: ").append(timeEnd).append("\n")
        .append("Total: ").append(diff).append(" (ms)").append("\n")
        .append("HttpCode: ").append(httpCode).append("\n")
        .append("Message: ").append(mes).append("\n");
        
        return result.toString();
    }

    public String getLogFileName() {
        // An unset end is replaced with the current time and kept, so later calls such as
        // getLogData also use it.
        if (end == 0) {
            end = System.currentTimeMillis();
        }
        // Only the day part of end chooses the file, so all requests ending on the same day go to
        // one file named by that day plus ".txt".
        String fileDate = DateUtils2.formatMillisDefault(end, "yyyy-MM-dd");
        return fileDate + ".txt";
    }
}
