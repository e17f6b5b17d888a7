package com.belretra.viettelottcommons.IETP;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import app.datetime.Logger;
import app.garvetec.ClientInfo;
import app.garvetec.IetpClient;
import app.garvetec.SocketClient;
import app.garvetec.event.Event;
import app.garvetec.event.KeyEvent2;
import app.garvetec.event.TextEvent;
import app.garvetec.reply.CommandReply;
import app.garvetec.reply.KeyReply;
import app.garvetec.reply.StatusReply;
import app.garvetec.request.Channel2;
import app.garvetec.request.EventRequest;
import app.garvetec.request.Reply;
import app.garvetec.request.Requester;

import com.belretra.ietp.IetpClientListener;
import com.belretra.ietp.exception.IetpTimeoutException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's side of the set-top box. connect() opens one IETP session (a SocketClient) to the box
 * at hostAddress: the app authenticates with its id and key, takes the client id and session key
 * the box gives, and checks its access. Over that session the request, push and pull calls send a
 * JSON message and hand the box's JSON reply to their receiver on the main thread. Remote-control
 * keys and text go as single events through Requester, each on a connection of its own, with the
 * session's credentials, so they keep working after the session is disposed.
 */
public class IETP {
    public static final String TAG = "IETP";

    public static final int STATUS_OK = 0;
    /** the box can't be reached or refused the session; its message names the box's address */
    public static final int ERROR_CONNECT = -205;
    /** a request found no session, or the session could not send it */
    public static final int ERROR_REQUEST = -217;

    /** the box's IETP port: a setting, so that tests and the start point it at the stand-in box */
    public static int port = 7000;
    public static final int TIMEOUT_MILLIS = 5000;

    public static final byte MODULE_ACCESS = 1;
    public static final String APP_ID = "onme";
    public static final byte[] APP_KEY = {0x4f, 0x6e, 0x4d, 0x65, 0x2d, 0x53, 0x54, 0x42};

    /** the address of the last box connected to, from the pairing data */
    public static String hostAddress;
    /** the argument of the last connect error's message: the address that failed */
    public static String messageArgument;

    public static SocketClient client;
    public static ClientInfo clientInfo;

    public interface IetpDataReceiver {
        void receivedData(String jsonData);

        void receivedOnError(int statusCode);
    }

    /**
     * Forgets the last error and drops a session whose connection has ended.
     */
    public static void initialize() {
        messageArgument = null;
        check();
    }

    /**
     * Closes any session so that the next connect opens one to the address it is given.
     */
    public static void prepare() {
        dispose();
        initialize();
    }

    /**
     * Drops the session if its connection has ended, so that connect() opens a new one.
     *
     * @return whether a live session is held
     */
    public static synchronized boolean check() {
        if (client != null && (client.reader == null || !client.reader.running)) {
            client = null;
        }
        return client != null;
    }

    public static int connect(String ip) {
        hostAddress = ip;
        return connect();
    }

    /**
     * Opens and authenticates a session to hostAddress unless a live one is held.
     *
     * @return STATUS_OK, or ERROR_CONNECT with messageArgument set to the address
     */
    public static synchronized int connect() {
        if (check()) {
            return STATUS_OK;
        }
        SocketClient session = null;
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(hostAddress, port), TIMEOUT_MILLIS);
            session = new SocketClient(socket, null);
            session.setTimeout(TIMEOUT_MILLIS);

            CommandReply auth = session.requestAuthentication(appId(), APP_KEY);
            if (auth != null && auth.success) {
                KeyReply key = session.requestKey(appId(), APP_KEY);
                if (key != null && key.success) {
                    ClientInfo info = new ClientInfo(auth.value, toBytes(key.key));
                    session.setClientInfo(info);
                    StatusReply access = session.queryStatus(MODULE_ACCESS);
                    if (access != null && access.success) {
                        session.setListener(new SessionListener(session));
                        client = session;
                        clientInfo = info;
                        return STATUS_OK;
                    }
                }
            }
            Logger.log(TAG, "connect(): refused by " + hostAddress);
        } catch (IOException | IllegalArgumentException e) {
            Logger.log(TAG, "connect(): " + hostAddress + " unreachable", e);
        } catch (IetpTimeoutException e) {
            Logger.log(TAG, "connect(): no reply from " + hostAddress, e);
        }
        if (session != null) {
            session.disconnect();
        }
        messageArgument = hostAddress;
        return ERROR_CONNECT;
    }

    /**
     * Closes the session. The credentials stay for the remote-control keys.
     */
    public static synchronized void dispose() {
        if (client != null) {
            client.disconnect();
            client = null;
        }
    }

    public static void requestStbStatus(IetpDataReceiver receiver) {
        send(receiver, command("stbStatus"));
    }

    public static void requestLiveInfo(IetpDataReceiver receiver) {
        send(receiver, command("liveInfo"));
    }

    public static void requestContentInfo(IetpDataReceiver receiver) {
        send(receiver, command("contentInfo"));
    }

    public static void pullStbStatus(IetpDataReceiver receiver) {
        requestStbStatus(receiver);
    }

    public static void pullLive(IetpDataReceiver receiver) {
        requestLiveInfo(receiver);
    }

    public static void pullPlayInfo(IetpDataReceiver receiver) {
        requestContentInfo(receiver);
    }

    public static void pushLive(IetpDataReceiver receiver, String channelId) {
        JSONObject message = command("pushLive");
        put(message, "channelId", channelId);
        send(receiver, message);
    }

    /**
     * @param programId the program, or "CATCH_UP" for a catch-up whose id is productId
     */
    public static void pushVod(IetpDataReceiver receiver, String programId, String productId, int playbackType) {
        JSONObject message = command("pushVod");
        put(message, "programId", programId);
        put(message, "productId", productId);
        put(message, "playbackType", playbackType);
        send(receiver, message);
    }

    private static JSONObject command(String name) {
        JSONObject message = new JSONObject();
        put(message, "command", name);
        return message;
    }

    private static void put(JSONObject message, String name, Object value) {
        try {
            message.put(name, value);
        } catch (JSONException e) {
            Logger.log(TAG, "put(): " + name, e);
        }
    }

    /**
     * Sends the message off the calling thread; the reply comes back through SessionListener.
     */
    private static void send(final IetpDataReceiver receiver, final JSONObject message) {
        final SocketClient session = client;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                IetpClient.ReaderThread reader = session != null ? session.reader : null;
                if (reader != null) {
                    // the reader hands on replies under its own lock: holding it until the message
                    // is filed as pending keeps a quick reply from arriving before it
                    synchronized (reader) {
                        session.sendAsync(message.toString().getBytes(Charset.forName("UTF-8")), receiver);
                        sent = session.pending.containsValue(receiver);
                    }
                }
                if (!sent) {
                    deliverError(receiver, ERROR_REQUEST);
                }
            }
        }).start();
    }

    private static void deliverError(final IetpDataReceiver receiver, final int statusCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiver.receivedOnError(statusCode);
            }
        });
    }

    private static byte[] appId() {
        // the client encrypts the id it sends in place, so each request gets a fresh copy
        return APP_ID.getBytes(Charset.forName("UTF-8"));
    }

    private static byte[] toBytes(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Hands the session's data replies to the receiver each was sent for, and fails the pending
     * requests when the connection is lost.
     */
    public static class SessionListener implements IetpClientListener {
        public final SocketClient session;

        public SessionListener(SocketClient session) {
            this.session = session;
        }

        @Override
        public void a(byte status) {
            if (status != IetpClient.ACK_FAILED) {
                return;
            }
            ArrayList<Object> waiting;
            synchronized (session.reader) {
                waiting = new ArrayList<Object>(session.pending.values());
                session.pending.clear();
            }
            for (Object context : waiting) {
                deliverError((IetpDataReceiver) context, ERROR_REQUEST);
            }
        }

        @Override
        public void a(Object context, byte[] data) {
            if (!(context instanceof IetpDataReceiver)) {
                return;
            }
            final IetpDataReceiver receiver = (IetpDataReceiver) context;
            final String jsonData = new String(data, Charset.forName("UTF-8"));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    receiver.receivedData(jsonData);
                }
            });
        }
    }

    /**
     * Sends one remote-control key ("sendKey", key code) or a text ("sendText", text) to the box.
     * The result tells whether the box acknowledged it.
     */
    public static class KeySenderTask extends AsyncTask<Object, Void, Boolean> {

        @Override
        public Boolean doInBackground(Object... params) {
            Event event;
            if ("sendText".equals(params[0])) {
                event = new TextEvent((String) params[1]);
            } else {
                event = new KeyEvent2((Integer) params[1]);
            }
            Reply reply = new Reply();
            try {
                Requester.requestWithTimeout(new StbChannel(hostAddress, port),
                        new EventRequest(clientInfo, event), reply, TIMEOUT_MILLIS);
            } catch (IetpTimeoutException e) {
                Logger.log(TAG, "KeySenderTask: no reply", e);
                return false;
            }
            if (reply.getCode() == Event.TYPE_FAILURE) {
                Logger.log(TAG, "KeySenderTask: " + params[0] + " " + params[1] + " failed");
                return false;
            }
            return true;
        }
    }

    /**
     * A connection to the box for one Requester exchange.
     */
    public static class StbChannel extends Channel2 {
        public final String host;
        public final int port;
        public Socket socket;

        public StbChannel(String host, int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public void open() {
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(host, port), TIMEOUT_MILLIS);
                socket.setSoTimeout(TIMEOUT_MILLIS);
            } catch (IOException | IllegalArgumentException e) {
                Logger.log(TAG, "StbChannel: " + host + " unreachable", e);
                close();
            }
        }

        @Override
        public void close() {
            if (socket == null) {
                return;
            }
            try {
                socket.close();
            } catch (IOException e) {
                Logger.log(TAG, "StbChannel: close", e);
            }
            socket = null;
        }

        @Override
        public InputStream getInputStream() {
            try {
                return socket != null ? socket.getInputStream() : null;
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public OutputStream getOutputStream() {
            try {
                return socket != null ? socket.getOutputStream() : null;
            } catch (IOException e) {
                return null;
            }
        }
    }
}
