package com.spotxchange.internal.runtime;

import ad.api.Message2;

import com.spotxchange.v4.exceptions.SPXRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad SDK's runtime base (com.spotxchange.internal.runtime.SPXRuntime); the ad
 * network's SDK is not rebuilt. It is the native side of the SDK's message bus: receivers by message
 * tag (and by tag and recipient), the replies that sent messages wait for, and the observers that
 * open URLs. The page that the real SDK runs in the runtime's WebView is stood in for by AdScript,
 * which every sent message also reaches and which answers through receiveMessage.
 * b(Message2), b() and a() are the names the SDK's own classes call sendMessage, getUserAgent and
 * destroy by.
 */
public abstract class SPXRuntime {

    public interface Observer {
        void openUrl(String url);
    }

    public interface MessageReceiver {
        void a(Message2 message);
    }

    public final ArrayList<Observer> mObservers = new ArrayList<>();
    public final AdScript script = new AdScript(this);

    private final Map<String, List<MessageReceiver>> receivers = new HashMap<>();
    private final Map<Object, Object[]> channelReceivers = new HashMap<>();
    // awaited reply -> the recipient its answer is addressed to ("Message_" + the sent message's id)
    private final Map<Message2.Response, String> pending = new HashMap<>();
    private int nextHandlerId = 0;

    public abstract String getUserAgent();

    public abstract void destroy();

    public String b() {
        return getUserAgent();
    }

    public void a() {
        destroy();
    }

    public void b(Message2 message) {
        sendMessage(message);
    }

    public void registerObserver(Observer observer) {
        synchronized (mObservers) {
            mObservers.add(observer);
        }
    }

    public void addReceiver(String messageId, MessageReceiver receiver) {
        synchronized (receivers) {
            List<MessageReceiver> list = receivers.get(messageId);
            if (list == null) {
                list = new ArrayList<>();
                receivers.put(messageId, list);
            }
            list.add(receiver);
        }
    }

    /**
     * A receiver for the messages of that tag addressed to channelId; returns its handler id.
     */
    public Object addChannelReceiver(String messageId, String channelId, MessageReceiver receiver) {
        synchronized (receivers) {
            Object handlerId = ++nextHandlerId;
            channelReceivers.put(handlerId, new Object[]{messageId, channelId, receiver});
            return handlerId;
        }
    }

    /**
     * Hands the message to the native receivers, on the caller's thread, then to the page.
     */
    public void sendMessage(Message2 message) {
        synchronized (pending) {
            for (Message2.Response response : message.responses) {
                pending.put(response, "Message_" + message.id);
            }
        }
        deliver(message);
        script.post(message);
    }

    /**
     * A message from the page: it answers the reply it is addressed to (an "error" in it fails
     * that reply), then reaches the native receivers.
     */
    public void receiveMessage(Message2 message) {
        List<Message2.Response> answered = new ArrayList<>();
        synchronized (pending) {
            for (Map.Entry<Message2.Response, String> e : pending.entrySet()) {
                if (e.getKey().type.equals(message.tag) && e.getValue().equals(message.recipient)) {
                    answered.add(e.getKey());
                }
            }
            for (Message2.Response response : answered) {
                pending.remove(response);
            }
        }
        for (Message2.Response response : answered) {
            String error = message.getString("error");
            if (error != null) {
                response.setError(new SPXRuntimeException(error, null));
            } else {
                response.setValue(message);
            }
        }
        deliver(message);
    }

    private void deliver(Message2 message) {
        List<MessageReceiver> targets = new ArrayList<>();
        synchronized (receivers) {
            List<MessageReceiver> list = receivers.get(message.tag);
            if (list != null) {
                targets.addAll(list);
            }
            for (Object[] channel : channelReceivers.values()) {
                if (channel[0].equals(message.tag) && channel[1].equals(message.recipient)) {
                    targets.add((MessageReceiver) channel[2]);
                }
            }
        }
        for (MessageReceiver receiver : targets) {
            receiver.a(message);
        }
    }
}
