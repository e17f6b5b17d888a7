// Stand-in for the serialization strategy (ProGuard name i.b.a_2) of the binaryprefs library that
// the Pushwoosh SDK carries inside it (not served here): a value's bytes (a()) and the value (b()).
package com.pushwoosh.thirdpart.com.ironz.binaryprefs.i.b;

public interface a_2 {
    byte[] a();

    Object b();
}
