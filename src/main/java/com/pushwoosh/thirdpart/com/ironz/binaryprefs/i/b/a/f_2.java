package com.pushwoosh.thirdpart.com.ironz.binaryprefs.i.b.a;

import com.pushwoosh.thirdpart.com.ironz.binaryprefs.i.a.l;

import java.util.HashSet;
import java.util.Set;

public final class f_2 implements com.pushwoosh.thirdpart.com.ironz.binaryprefs.i.b.a_2 {

    public final Set<String> a;
    public final l b;

    public f_2(Set<String> keys, com.pushwoosh.thirdpart.com.ironz.binaryprefs.i.a_2 CodecFactory) {
        this.a = keys;
        this.b = CodecFactory.f();
    }

    @Override
    public byte[] a() {
        return b.a(a);
    }

    @Override
    public Object b() {
        // Returns a new copy on each call, so changes by the caller do not alter the stored set.
        return new HashSet<>(a);
    }

}
