/*
 * Holds a version code string and a process-wide timeout in milliseconds.
 */
package app.settings;

public class AppSettings {

    public final static String VERSION_CODE = "45";
    public static  int timeoutMillis = 2000;

}
