// Stand-in for Pushwoosh (the SDK the code calls is not served here): a push service that is not
// reached. Registration fails, since no push token can be had; tags are kept.
package com.pushwoosh;

import android.os.Handler;
import android.os.Looper;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.tags.TagsBundle;

import java.util.HashMap;
import java.util.Map;

public final class Pushwoosh {

    private static final Pushwoosh INSTANCE = new Pushwoosh();

    private final Map<String, Object> tags = new HashMap<>();

    private Pushwoosh() {
    }

    public static Pushwoosh getInstance() {
        return INSTANCE;
    }

    public void registerForPushNotifications(final Callback<String, Exception> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.process(Result.<String, Exception>fromException(
                        new Exception("No push service is available")));
            }
        });
    }

    public synchronized void sendTags(TagsBundle tagsBundle) {
        tags.putAll(tagsBundle.toMap());
    }
}
