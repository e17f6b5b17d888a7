package com.belretra.viettelottcommons.resource;

import com.belretra.viettelphone.onme.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

/**
 * An error body of the server, {"error": {"status", "code", "message", "developer_message"}}, or
 * one the app builds for a player or set-top box error code.
 */
public class ApiError implements Serializable {

    /** The app's error keys ("H0214") and their messages. */
    private static final HashMap<String, Integer> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put("H0099", R.string.error_h0099);
        MESSAGES.put("H0201", R.string.error_h0201);
        MESSAGES.put("H0205", R.string.error_h0205);
        MESSAGES.put("H0211", R.string.error_h0211);
        MESSAGES.put("H0212", R.string.error_h0212);
        MESSAGES.put("H0213", R.string.error_h0213);
        MESSAGES.put("H0214", R.string.error_h0214);
        MESSAGES.put("H0217", R.string.error_h0217);
        MESSAGES.put("H1000", R.string.error_h1000);
        MESSAGES.put("H1001", R.string.error_h1001);
        MESSAGES.put("H20480", R.string.error_h20480);
    }

    public Error error = null;

    public ApiError() {
    }

    public ApiError(String code, String message) {
        this(0, code, message);
    }

    public ApiError(int status, String code, String message) {
        error = new Error();
        error.status = status;
        error.code = code;
        error.message = message;
    }

    /**
     * The key of a player or set-top box code, e.g. -214 gives "H0214"; codes at or below -20480
     * carry a detail in their low 12 bits and share one key. Null for a code without a message.
     */
    public static String getErrorCode(int code) {
        int key = code <= -20480 ? Math.abs(code) & ~0xFFF : Math.abs(code);
        String name = String.format(Locale.US, "H%04d", key);
        return MESSAGES.containsKey(name) ? name : null;
    }

    /**
     * The string resource of a key; an unknown key gives the general playback error.
     */
    public static int getErrerString(String code) {
        Integer id = code == null ? null : MESSAGES.get(code);
        return id != null ? id : R.string.error_h0099;
    }

    public Error getError() {
        return error;
    }

    public String getErrorCode() {
        return error == null ? null : error.code;
    }

    public int getStatusCode() {
        return error == null ? 0 : error.status;
    }

    public static class Error implements Serializable {
        public int status;
        public String code;
        public String message;
        public String developer_message;

        public String getCode() {
            return code;
        }

        public String getDeveloperMessage() {
            return developer_message;
        }

        public String getMessage() {
            return message;
        }

        public int getStatus() {
            return status;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
