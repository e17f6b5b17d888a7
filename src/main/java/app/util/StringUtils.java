/*
 * Treats null and zero-length character sequences alike as empty.
 */
package app.util;

public final class StringUtils {
  public static boolean isEmpty(CharSequence string) {
    return string == null || string.length() == 0;
  }
}
