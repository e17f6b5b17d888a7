/*
 * Wraps a set of strings. a() passes the stored set to the object that codecFactory.f() returns,
 * and b() returns a copy of the set.
 */
package com.pushwoosh.thirdpart.com.ironz.binaryprefs.i.b.a;

import com.pushwoosh.thirdpart.com.ironz.binaryprefs.i.a.l;

import java.util.HashSet;
import java.util.Set;

public final class f_2 implements com.pushwoosh.thirdpart.com.ironz.binaryprefs.i.b.a_2 {

    public final Set<String> values;
    public final l serializer;

    public f_2(Set<String> values, com.pushwoosh.thirdpart.com.ironz.binaryprefs.i.a_2 codecFactory) {
        this.values = values;
        this.serializer = codecFactory.f();
    }

    @Override
    public byte[] a() {
        return serializer.a(values);
    }

    @Override
    public Object b() {
        // A new HashSet is returned each time, so a caller that adds to or removes from the result
        // leaves the stored set unchanged.
        return new HashSet<>(values);
    }

}
