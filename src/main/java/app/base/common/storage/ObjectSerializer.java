package app.base.common.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import app.datetime.Base64Codec;

/**
 * Turns a serializable object (such as a list of ids) into a Base64 string that shared preferences
 * can store, and back. An empty or null string reads back as null.
 */
public class ObjectSerializer {

    public static String serialize(Serializable object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        return new String(Base64Codec.encode(bytes.toByteArray()));
    }

    public static Object deserialize(String text) throws IOException {
        if (text == null || text.length() == 0) return null;
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64Codec.decodeBytes(text)));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
