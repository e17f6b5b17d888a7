package com.pushwoosh.thirdpart.com.ironz.binaryprefs.i.b.a;

import com.pushwoosh.thirdpart.com.ironz.binaryprefs.i.a.k;

public final class e_2 implements com.pushwoosh.thirdpart.com.ironz.binaryprefs.i.b.a_2 {

    public final String a;
    public final k b;

    public e_2(String key, com.pushwoosh.thirdpart.com.ironz.binaryprefs.i.a_2 CodecFactory) {
        this.a = key;
        this.b = CodecFactory.e();
    }

    @Override
    public byte[] a() {
        return b.a(a);
    }

    @Override
    public Object b() {
        // Returns the stored string itself; strings are immutable, so no copy is needed here.
        return a;
    }

}
