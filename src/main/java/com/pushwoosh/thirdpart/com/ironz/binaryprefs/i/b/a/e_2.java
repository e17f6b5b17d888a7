/*
 * Wraps a single string so it can be handed back as bytes or as an object. a() passes the value to
 * the object that codecFactory.e() returns, and b() returns the string itself.
 */
package com.pushwoosh.thirdpart.com.ironz.binaryprefs.i.b.a;

import com.pushwoosh.thirdpart.com.ironz.binaryprefs.i.a.k;

public final class e_2 implements com.pushwoosh.thirdpart.com.ironz.binaryprefs.i.b.a_2 {

    public final String value;
    public final k serializer;

    public e_2(String value, com.pushwoosh.thirdpart.com.ironz.binaryprefs.i.a_2 codecFactory) {
        this.value = value;
        this.serializer = codecFactory.e();
    }

    @Override
    public byte[] a() {
        return serializer.a(value);
    }

    @Override
    public Object b() {
        return value;
    }

}
