/*
 * Runtime checks that throw an unchecked RuntimeException on failure instead of returning a
 * status.
 */
package app.util;

import androidx.annotation.NonNull;

public class Assertions {
  public static void check(boolean condition, @NonNull String errorMessage) {
    if (!condition) {
      throw new RuntimeException("Assertion Failed: " + errorMessage);
    }
  }

  public static void checkClassExists(@NonNull String className, @NonNull String errorMessage) {
    try {
      // Class.forName throws rather than returning null, so a missing class lands in the catch.
      check(Class.forName(className) != null, errorMessage);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(errorMessage, e);
    }
  }
}
