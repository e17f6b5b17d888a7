/*
 * Computes SHA-1 over a string's UTF-8 bytes and writes the digest as lowercase hex, two
 * characters per byte.
 */
package app.util;

import java.security.MessageDigest;

public class HexDigest {
  public static String sha1Hex(String source) {
    String hash = null;
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-1");
      byte[] buffer = source.getBytes("UTF-8");
      md.update(buffer, 0, buffer.length);
      byte[] digest = md.digest();
      hash = toHex(digest);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return hash;
  }

  public static String toHex(byte[] hash) {
    StringBuilder buf = new StringBuilder();
    for (byte b : hash) {
      int halfbyte = (b >>> 4) & 0x0F;
      int two_halfs = 0;
      // Runs twice, high nibble then low, so byte 0x3C gives '3' then 'c'.
      do {
        buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
        halfbyte = b & 0x0F;
      } while (two_halfs++ < 1);
    }
    return buf.toString();
  }
}
