package app.datetime;

/**
 * Base64 encoder and decoder.
 */

public class Base64Codec {

    public static final String LINE_SEPARATOR =
            System.getProperty("line.separator");

    public static final char[] ALPHABET = new char[64];

    static {
        int pos = 0;
        for (char c = 'A'; c <= 'Z'; c++, pos++) {
            ALPHABET[pos] = c;
        }
        for (char c = 'a'; c <= 'z'; c++, pos++) {
            ALPHABET[pos] = c;
        }
        for (char c = '0'; c <= '9'; c++, pos++) {
            ALPHABET[pos] = c;
        }
        ALPHABET[pos++] = '+';
        ALPHABET[pos] = '/';
    }

    public static final byte DECODE_TABLE[] = new byte[128];

    static {
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (byte b = 0; b < 64; b++) {
            DECODE_TABLE[ALPHABET[b]] = b;
        }
    }

    /**
     * Decodes a Base64 String into a String.
     *
     * @param s the Base64 String
     * @return the decoded bytes as a string
     */
    public static String decodeString(String s) {
        return new String(decodeBytes(s));
    }

    /**
     * Encodes a String into Base64 format
     *
     * @param s the String
     * @return the Base64 encoded string
     */
    public static String encodeString(String s) {
        return new String(encode(s.getBytes()));
    }

    /**
     * Encodes a byte array into Base64 format.
     * No blanks or line breaks are inserted.
     *
     * @param in an array containing the data bytes to be encoded
     * @return a character array with the Base64 encoded version of the data
     */
    public static char[] encode(byte in[]) {
        return encodeRange(in, 0, in.length);
    }

    /**
     * Encodes a byte array into Base64 format. No blanks or line
     * breaks are inserted.
     *
     * @param in an array containing the data bytes to be encoded
     * @param len number of bytes to process in the byte array
     * @return a character array with the Base64 encoded version of the data
     */
    public static char[] encodeLength(byte in[], int len) {
        return encodeRange(in, 0, len);
    }

    /**
     * Encodes a byte array into Base64 format.
     * No blanks or line breaks are inserted.
     *
     * @param in an array containing the data bytes to be encoded
     * @param from first index to be encoded
     * @param len number of bytes to process in the byte array
     * @return a character array with the Base64 encoded version of the data
     */
    public static char[] encodeRange(byte in[], int from, int len) {
        // number of output characters that carry data; the rest is '=' padding
        int oDataLen = (len * 4 + 2) / 3;
        int oLen = ((len + 2) / 3) * 4;
        char out[] = new char[oLen];
        int ip = from;
        int iEnd = from + len;
        int op = 0;
        while (ip < iEnd) {
            int i0 = in[ip++] & 0xff;
            int i1 = ip < iEnd ? in[ip++] & 0xff : 0;
            int i2 = ip < iEnd ? in[ip++] & 0xff : 0;
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3f;
            out[op++] = ALPHABET[o0];
            out[op++] = ALPHABET[o1];
            out[op] = op < oDataLen ? ALPHABET[o2] : '=';
            op++;
            out[op] = op < oDataLen ? ALPHABET[o3] : '=';
            op++;
        }
        return out;
    }

    /**
     * Encodes a byte array into Base 64 format and breaks the output into lines
     * of 76 characters.
     *
     * @param buf an array containing the data bytes to be encoded
     * @return A String with the Base64 encoded data, broken into lines
     */
    public static String encodeMime(byte[] buf) {
        return encodeChunked(buf, 0, buf.length, 76, LINE_SEPARATOR);
    }

    /**
     * Encodes a byte array into Base 64 format and breaks the output into
     * lines.
     *
     * @param buf The source buf
     * @param from The start index
     * @param len The length
     * @param lineLen The line length
     * @param lineSep The line separator
     * @return A String with the Base64 encoded data, broken into lines
     */
    public static String encodeChunked(byte[] buf, int from, int len,
                                int lineLen, String lineSep) {
        // number of input bytes encoded per line
        int blockLen = (lineLen * 3) / 4;
        if (blockLen <= 0) {
            throw new IllegalArgumentException();
        }
        int lineCount = (len + blockLen - 1) / blockLen;
        int bufLen = ((len + 2) / 3) * 4 + lineCount * lineSep.length();
        StringBuilder buffer = new StringBuilder(bufLen);
        int pos = 0;
        while (pos < len) {
            int thisLen = Math.min(len - pos, blockLen);
            buffer.append(encodeRange(buf, from + pos, thisLen));
            buffer.append(lineSep);
            pos += thisLen;
        }
        return buffer.toString();
    }

    /**
     * Decodes a String from Base64 format into bytes and
     * ignores blanks if necessary.
     * No line separators or other characters outside the Base64
     * alphabet are expected, an IllegalArgumentException is thrown
     * otherwise.
     *
     * @param s the Base64 encoded String to be decoded
     * @return the bytes decoded
     */
    public static byte[] decodeIgnoringWhitespace(String s) {
        char[] data = new char[s.length()];
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != ' ' && c != '\r' && c != '\n' && c != '\t') {
                data[len++] = c;
            }
        }
        return decodeRange(data, 0, len);
    }

    /**
     * Decodes a String from Base64 format into bytes.
     * No line separators or other characters outside the Base64 alphabet
     * are expected, an IllegalArgumentException is thrown otherwise.
     *
     * @param s the Base64 encoded String to be decoded
     * @return the bytes decoded
     */
    public static byte[] decodeBytes(String s) {
        return decode(s.toCharArray());
    }

    /**
     * Decodes a character array from Base64 format into bytes.
     * No line separators or other characters outside the Base64 alphabet
     * are expected, an IllegalArgumentException is thrown otherwise.
     *
     * @param data the Base64 encoded char[] to be decoded
     * @return the bytes decoded
     */
    public static byte[] decode(char data[]) {
        return decodeRange(data, 0, data.length);
    }

    /**
     * Decodes a character array from Base64 format into bytes.
     * No line separators or other characters outside the Base64 alphabet
     * are expected, an IllegalArgumentException is thrown otherwise.
     *
     * @param data the Base64 encoded char[] to be decoded
     * @param from the start offset
     * @param len number of characters to process
     * @return the bytes decoded
     */
    public static byte[] decodeRange(char data[], int from, int len) {
        if ((len % 4) != 0)
            throw new IllegalArgumentException(
                "Length of Base64 encoded input string is not a multiple of 4.");
        while (len > 0 && data[from + len - 1] == '=') {
            len--;
        }
        int oLen = (len * 3) / 4;
        byte[] out = new byte[oLen];
        int ip = from;
        int iEnd = from + len;
        int op = 0;
        while (ip < iEnd) {
            int i0 = data[ip++];
            int i1 = data[ip++];
            int i2 = ip < iEnd ? data[ip++] : 'A';
            int i3 = ip < iEnd ? data[ip++] : 'A';
            if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
                throw new IllegalArgumentException(
                    "Illegal character in Base64 encoded data.");
            }
            int b0 = DECODE_TABLE[i0];
            int b1 = DECODE_TABLE[i1];
            int b2 = DECODE_TABLE[i2];
            int b3 = DECODE_TABLE[i3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
                throw new IllegalArgumentException(
                    "Illegal character in Base64 encoded data.");
            }
            int o0 = (b0 << 2) | (b1 >>> 4);
            int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
            int o2 = ((b2 & 3) << 6) | b3;
            out[op++] = (byte) o0;
            if (op < oLen) {
                out[op++] = (byte) o1;
            }
            if (op < oLen) {
                out[op++] = (byte) o2;
            }
        }
        return out;
    }
}
