package ad.api;

import app.util.ResultFuture;

import com.spotxchange.v4.exceptions.SPXException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tagged message exchanged with the ad runtime.
 */

public class Message2 {
    public final String id;
    public final String sender;
    public final String recipient;
    public final Map<String, Object> data = new HashMap<>();
    public final ArrayList<Response> responses = new ArrayList<>();
    public final String tag;

    // build a new message from a JsonObject
    @SuppressWarnings("unchecked")
    public Message2(JSONObject jsonObject) {
        String tag = "";
        String id = "";
        String sender = "";
        String recipient = "";

        try {
            // TAG, id, sender and recipient are taken only when they are strings. Any other type,
            // including a non-string id, lands in data, and ORIGIN is dropped.
            for (Iterator it = jsonObject.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                Object value = jsonObject.get(key);

                if (key.equals("TAG") && value instanceof String) {
                    tag = (String) value;
                } else if (key.equals("ORIGIN")) {
                    // origin is not kept
                } else if (key.equals("id") && value instanceof String) {
                    id = (String) value;
                } else if (key.equals("sender") && value instanceof String) {
                    sender = (String) value;
                } else if (key.equals("recipient") && value instanceof String) {
                    recipient = (String) value;
                } else {
                    data.put(key, value);
                }
            }
        } catch (JSONException ignored) {
        }

        // Without both a TAG and an id, the message is empty: all header fields are blank and data
        // is cleared, so isEmpty() is true. A JSON failure above keeps whatever was read up to
        // that point.
        if (tag.equals("") || id.equals("")) {
            this.tag = "";
            this.id = "";
            this.sender = "";
            this.recipient = "";
            data.clear();
        } else {
            this.tag = tag;
            this.id = id;
            this.sender = sender;
            this.recipient = recipient;
        }
    }

    // build a new message from a predefined HashMap of data
    public Message2(String tag, Map<String, Object> data) {
        this(tag, "", data);
    }

    // build a new message from a predefined HashMap of data, with a specified recipient
    public Message2(String tag, String recipient, Map<String, Object> data) {
        // A blank tag yields an empty message and the given data is ignored.
        if (tag.equals("")) {
            this.tag = "";
            this.id = "";
            this.sender = "";
            this.recipient = "";
            this.data.clear();
            return;
        }
        this.tag = tag;
        // Built from a random double, so 0.4821 gives "SDK4821". Uniqueness is not guaranteed.
        id = "SDK" + String.valueOf(Math.random()).replace("0.", "");
        sender = "SDK";
        this.recipient = recipient;
        this.data.putAll(data);
    }

    // generic constructor to build a message in response to another specified message
    public Message2(String tag, Message2 origin, Map<String, Object> data) {
        // Replies are addressed to "Message_" followed by the origin's id, for example
        // "Message_SDK4821".
        this(tag, "Message_" + origin.id, data);
    }

    // returns an object stored inside our data, null if not there
    public Object get(String key) {
        return data.get(key);
    }

    // returns a String stored inside our data, null if not there, or not of the right type
    public String getString(String key) {
        Object value = data.get(key);
        if (!(value instanceof String)) {
            return null;
        }
        return (String) value;
    }

    // returns a long stored inside our data, 0 if not there, or not of the right type
    public long getLong(String key) {
        Object value = data.get(key);
        if (!(value instanceof Number)) {
            return 0L;
        }
        // Any Number is accepted and truncated, so 2.9 gives 2.
        return ((Number) value).longValue();
    }

    // returns a double stored inside our data, 0 if not there, or not of the right type
    public double getDouble(String key) {
        Object value = data.get(key);
        if (!(value instanceof Number)) {
            return 0.0;
        }
        return ((Number) value).doubleValue();
    }

    // returns a JSONObject stored inside our data, null if not there, or not of the right type
    public JSONObject getJson(String key) {
        Object value = data.get(key);
        if (!(value instanceof JSONObject)) {
            return null;
        }
        return (JSONObject) value;
    }

    // returns true if we have no tag, otherwise false
    public boolean isEmpty() {
        return tag.equals("");
    }

    // wrapper for a status response
    public Response newStatusResponse() {
        return newResponse("StatusMessage");
    }

    // convert this message to a JSONObject
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // An empty message serializes to {} with no TAG.
        if (isEmpty()) {
            return jsonObject;
        }

        for (String key : data.keySet()) {
            //noinspection ConstantConditions
            jsonObject.put(key, JSONObject.wrap(data.get(key)));
        }
        jsonObject.put("TAG", tag);
        jsonObject.put("id", id);
        jsonObject.putOpt("sender", sender);
        jsonObject.putOpt("recipient", recipient);

        return jsonObject;
    }

    // base method for generating and tracking a response for a given message.
    public Response newResponse(String responseTag) {
        Response response = new Response(responseTag);
        // Every response stays in this list for the life of the message.
        responses.add(response);
        return response;
    }

    // wrapper for ResultFuture where we specify we are waiting for a Message2 back, or a
    // SPXException.
    public class Response extends ResultFuture<Message2, SPXException> {
        /**
         * The reply tag this response waits for, such as StatusMessage.
         */
        public final String type;

        public Response(String responseTag) {
            type = responseTag;
        }
    }
}
