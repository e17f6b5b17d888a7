// Stand-in for the string serializer (ProGuard name i.a.k) of the binaryprefs library that the
// Pushwoosh SDK carries inside it (not served here): a type flag, then the string in UTF-8.
package com.pushwoosh.thirdpart.com.ironz.binaryprefs.i.a;

import java.nio.charset.StandardCharsets;

public class k {

    static final byte FLAG = 1;

    public byte[] a(String value) {
        byte[] text = value.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[text.length + 1];
        bytes[0] = FLAG;
        System.arraycopy(text, 0, bytes, 1, text.length);
        return bytes;
    }
}
