// Stand-in for the serializer factory (ProGuard name i.a_2) of the binaryprefs library that the
// Pushwoosh SDK carries inside it (not served here): hands out the string and string-set
// serializers.
package com.pushwoosh.thirdpart.com.ironz.binaryprefs.i;

import com.pushwoosh.thirdpart.com.ironz.binaryprefs.i.a.k;
import com.pushwoosh.thirdpart.com.ironz.binaryprefs.i.a.l;

public class a_2 {

    public k e() {
        return new k();
    }

    public l f() {
        return new l();
    }
}
