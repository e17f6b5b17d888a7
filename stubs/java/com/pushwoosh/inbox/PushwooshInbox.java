// Stand-in for Pushwoosh's PushwooshInbox (the SDK the code calls is not served here): holds the
// messages that NotificationServiceExtension.handleMessage hands it, in order of arrival, and
// answers on the main thread.
package com.pushwoosh.inbox;

import android.os.Handler;
import android.os.Looper;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.inbox.data.InboxMessage;
import com.pushwoosh.notification.PushMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PushwooshInbox {

    /**
     * Messages live only in this process's memory, whereas Pushwoosh keeps the inbox on its
     * servers and caches it on the device.
     */
    private static final List<InboxMessage> MESSAGES = new ArrayList<>();

    private PushwooshInbox() {
    }

    public static synchronized void add(PushMessage message) {
        MESSAGES.add(new InboxMessage(String.valueOf(MESSAGES.size() + 1), message));
    }

    public static void loadMessages(final Callback<Collection<InboxMessage>, Exception> callback) {
        final List<InboxMessage> messages;
        synchronized (PushwooshInbox.class) {
            messages = new ArrayList<>(MESSAGES);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.process(Result.<Collection<InboxMessage>, Exception>fromData(messages));
            }
        });
    }

    public static void unreadMessagesCount(final Callback<Integer, Exception> callback) {
        int unread = 0;
        synchronized (PushwooshInbox.class) {
            for (InboxMessage message : MESSAGES) {
                if (!message.isRead()) {
                    unread++;
                }
            }
        }
        final int count = unread;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.process(Result.<Integer, Exception>fromData(count));
            }
        });
    }

    public static synchronized void readMessage(String code) {
        for (InboxMessage message : MESSAGES) {
            if (message.getCode().equals(code)) {
                message.markRead();
            }
        }
    }
}
