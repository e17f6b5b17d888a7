// Stand-in for Pushwoosh's Tags (the SDK the code calls is not served here): builds tag bundles.
package com.pushwoosh.tags;

public final class Tags {

    private Tags() {
    }

    public static TagsBundle intTag(String key, int value) {
        return new TagsBundle(key, value);
    }
}
