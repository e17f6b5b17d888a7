// Stand-in for the string-set serializer (ProGuard name i.a.l) of the binaryprefs library that the
// Pushwoosh SDK carries inside it (not served here): a type flag, then each string as its UTF-8
// length (4 bytes) and bytes.
package com.pushwoosh.thirdpart.com.ironz.binaryprefs.i.a;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;

public class l {

    static final byte FLAG = 2;

    public byte[] a(Set<String> values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(FLAG);
            for (String value : values) {
                byte[] text = value.getBytes(StandardCharsets.UTF_8);
                out.writeInt(text.length);
                out.write(text);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
