// Stand-in for Pushwoosh's TagsBundle (the SDK the code calls is not served here): tags by name.
package com.pushwoosh.tags;

import java.util.Collections;
import java.util.Map;

public final class TagsBundle {

    private final Map<String, Object> tags;

    TagsBundle(String key, Object value) {
        tags = Collections.singletonMap(key, value);
    }

    public Map<String, Object> toMap() {
        return tags;
    }
}
