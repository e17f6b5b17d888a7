/*
 * Holds shared fixed values: a retry limit and delay, and two identifier strings.
 */
package app.constants;

public class AppConstants {
	
	public static final int RETRY_LIMIT = 15;
	public static final int RETRY_DELAY = 5;
	public static final String PLATFORM_ID = "ott";
	public static final String APP_TYPE = "app";

}
