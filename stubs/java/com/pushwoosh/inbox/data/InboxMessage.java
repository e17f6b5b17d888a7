// Stand-in for Pushwoosh's InboxMessage (the SDK the code calls is not served here): a message in
// the inbox, under its code, read or not.
package com.pushwoosh.inbox.data;

import com.pushwoosh.notification.PushMessage;

public final class InboxMessage {

    private final String code;
    private final PushMessage message;
    private boolean read;

    public InboxMessage(String code, PushMessage message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return message.getHeader();
    }

    public String getMessage() {
        return message.getMessage();
    }

    /** The payload of the push that made the message, as JSON. */
    public String getActionParams() {
        return message.toJson().toString();
    }

    public boolean isRead() {
        return read;
    }

    public void markRead() {
        read = true;
    }
}
