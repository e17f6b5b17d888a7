package stubs.stb;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the set-top box (a device, not rebuilt): a small socket server on 127.0.0.1 that
 * answers the IETP frames the app's client writes (app.garvetec: IetpClient, its events and
 * Requester) from a plain box state: power, the live channel, the VOD or catch-up playing and its
 * position. It authenticates the app with the app's key, hands out client ids and session keys,
 * records every key and text it gets, and lets keys change its state.
 *
 * Frames to the box: an 8-byte header (client id, version, length of the rest), 7 check bytes
 * (client id, time, type) and the payload; all but the header are XOR-encrypted with the client's
 * session key, except authentication and key requests (client id -1), which carry the app id twice,
 * plain and encrypted with the app's key. Replies: a 2-byte length, the type and the payload,
 * encrypted after the type with the session key.
 */
public class SetTopBox {
    public static final byte TYPE_FAILURE = 0x01;
    public static final byte TYPE_KEY = 0x03;
    public static final byte TYPE_CONFIG = 0x04;
    public static final byte TYPE_AUTH = 0x05;
    public static final byte TYPE_SESSION_KEY = 0x06;
    public static final byte TYPE_STATUS = 0x07;
    public static final byte TYPE_ERROR = 0x3F;
    public static final byte TYPE_TEXT = 0x40;
    public static final byte TYPE_DATA = 0x41;
    public static final byte ACK_OK = 0x00;
    public static final byte ACK_FAILED = 0x01;
    public static final byte STATUS_DENIED = 0x7F;
    public static final byte MODULE_ACCESS = 1;

    public static final int KEY_POWER = 409;
    public static final int KEY_CHANNEL_UP = 427;
    public static final int KEY_CHANNEL_DOWN = 428;
    public static final int KEY_REWIND = 412;
    public static final int KEY_FAST_FORWARD = 417;
    public static final int SEEK_SECONDS = 10;

    public static final String STATE_LIVE = "STATE_AV_WATCHING";
    public static final String STATE_VOD = "STATE_VOD_WATCHING";
    public static final String STATE_CATCHUP = "STATE_CATCHUP_WATCHING";
    public static final String STATE_STANDBY = "STATE_STANDBY";

    private final byte[] appKey;
    private final List<String> channels;
    private final Map<Integer, byte[]> sessionKeys = new HashMap<>();
    private final Random random = new Random();
    private int nextClientId = 1;
    private ServerSocket server;
    private final List<Socket> connections = new ArrayList<>();

    private boolean power = true;
    private String state = STATE_LIVE;
    private String channelId;
    private String programId;
    private String productId;
    private int position;
    private final List<Integer> keys = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();

    /**
     * @param appKey   the key the app authenticates with
     * @param channels the box's channel ids; it starts on the first
     */
    public SetTopBox(byte[] appKey, List<String> channels) {
        this.appKey = appKey;
        this.channels = channels;
        this.channelId = channels.get(0);
    }

    /** Listens on 127.0.0.1 at the given port (0: any free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "SetTopBox");
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    /** Closes the server and every open connection. */
    public void stop() throws IOException {
        server.close();
        synchronized (connections) {
            for (Socket socket : connections) {
                socket.close();
            }
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                synchronized (connections) {
                    connections.add(socket);
                }
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "SetTopBox-connection");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers the frames of one connection until the client closes it. */
    private void serve(Socket socket) {
        int authenticated = 0;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] header = new byte[8];
                in.readFully(header);
                int clientId = readInt(header, 0);
                byte[] rest = new byte[readShort(header, 6)];
                in.readFully(rest);
                byte[] key = null;
                if (clientId != -1) {
                    synchronized (this) {
                        key = sessionKeys.get(clientId);
                    }
                    if (key == null) {
                        reply(out, null, TYPE_ERROR, TYPE_FAILURE);
                        continue;
                    }
                    xor(rest, 0, rest.length, key);
                }
                byte type = rest[6];
                int p = 7;
                if (type == TYPE_AUTH || type == TYPE_SESSION_KEY) {
                    boolean known = knowsApp(rest, p);
                    int value = 0;
                    if (known && type == TYPE_AUTH) {
                        synchronized (this) {
                            authenticated = nextClientId++;
                        }
                        value = authenticated;
                    } else if (known && authenticated != 0) {
                        value = random.nextInt();
                        synchronized (this) {
                            sessionKeys.put(authenticated, toBytes(value));
                        }
                    } else {
                        known = false;
                    }
                    byte[] v = toBytes(value);
                    if (known) {
                        xor(v, 0, 4, appKey);
                    }
                    reply(out, null, type, known ? ACK_OK : ACK_FAILED, known ? ACK_OK : STATUS_DENIED,
                            v[0], v[1], v[2], v[3]);
                } else if (type == TYPE_STATUS) {
                    byte module = rest[p];
                    reply(out, key, TYPE_STATUS, module == MODULE_ACCESS ? ACK_OK : ACK_FAILED, module);
                } else if (type == TYPE_KEY) {
                    pressKey(readInt(rest, p));
                    reply(out, key, TYPE_KEY);
                } else if (type == TYPE_TEXT) {
                    String text = new String(rest, p + 2, readShort(rest, p), StandardCharsets.UTF_8);
                    synchronized (this) {
                        texts.add(text);
                        notifyAll();
                    }
                    reply(out, key, TYPE_TEXT);
                } else if (type == TYPE_DATA) {
                    String message = new String(rest, p + 4, readShort(rest, p + 2), StandardCharsets.UTF_8);
                    byte[] answer = answer(message).toString().getBytes(StandardCharsets.UTF_8);
                    byte[] payload = new byte[5 + answer.length];
                    payload[0] = TYPE_DATA;
                    payload[1] = rest[p];
                    payload[2] = rest[p + 1];
                    payload[3] = (byte) (answer.length >> 8);
                    payload[4] = (byte) answer.length;
                    System.arraycopy(answer, 0, payload, 5, answer.length);
                    reply(out, key, payload);
                } else if (type != TYPE_CONFIG) {
                    reply(out, null, TYPE_ERROR, TYPE_FAILURE);
                }
            }
        } catch (IOException e) {
            // the client closed the connection
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** The request carries the app id plain and encrypted with the app's key. */
    private boolean knowsApp(byte[] rest, int p) {
        int length = readShort(rest, p);
        byte[] plain = new byte[length];
        System.arraycopy(rest, p + 2, plain, 0, length);
        byte[] encrypted = new byte[readShort(rest, p + 2 + length)];
        System.arraycopy(rest, p + 4 + length, encrypted, 0, encrypted.length);
        xor(encrypted, 0, encrypted.length, appKey);
        return java.util.Arrays.equals(plain, encrypted);
    }

    private synchronized JsonObject answer(String message) {
        JsonObject request = JsonParser.parseString(message).getAsJsonObject();
        String command = request.has("command") ? request.get("command").getAsString() : "";
        JsonObject answer = new JsonObject();
        answer.addProperty("resultMsg", "OK");
        if (command.equals("stbStatus")) {
            answer.addProperty("stbStatus", power ? state : STATE_STANDBY);
        } else if (!power && (command.equals("liveInfo") || command.equals("contentInfo")
                || command.equals("pushLive") || command.equals("pushVod"))) {
            fail(answer, "standby");
        } else if (command.equals("liveInfo")) {
            if (state.equals(STATE_LIVE)) {
                answer.addProperty("channelId", channelId);
            } else {
                fail(answer, "not watching a channel");
            }
        } else if (command.equals("contentInfo")) {
            if (state.equals(STATE_VOD)) {
                answer.addProperty("programId", programId);
                answer.addProperty("productId", productId);
                answer.addProperty("time_offset", String.valueOf(position));
            } else if (state.equals(STATE_CATCHUP)) {
                answer.addProperty("productId", productId);
                answer.addProperty("time_offset", String.valueOf(position));
            } else {
                fail(answer, "not playing content");
            }
        } else if (command.equals("pushLive")) {
            watchLive(request.get("channelId").getAsString());
        } else if (command.equals("pushVod")) {
            String program = request.get("programId").getAsString();
            String product = request.get("productId").getAsString();
            if (program.equals("CATCH_UP")) {
                watchCatchup(product, 0);
            } else {
                watchVod(program, product, 0);
            }
        } else {
            answer.addProperty("resultMsg", "FAIL");
        }
        return answer;
    }

    private static void fail(JsonObject answer, String detail) {
        answer.addProperty("resultMsg", "FAIL");
        answer.addProperty("resultDetail", detail);
    }

    private synchronized void pressKey(int code) {
        keys.add(code);
        if (code == KEY_POWER) {
            power = !power;
        } else if (power && (code == KEY_CHANNEL_UP || code == KEY_CHANNEL_DOWN)) {
            int step = code == KEY_CHANNEL_UP ? 1 : channels.size() - 1;
            int index = state.equals(STATE_LIVE) ? channels.indexOf(channelId) : 0;
            watchLive(channels.get((index + step) % channels.size()));
        } else if (power && !state.equals(STATE_LIVE) && (code == KEY_FAST_FORWARD || code == KEY_REWIND)) {
            position = Math.max(0, position + (code == KEY_FAST_FORWARD ? SEEK_SECONDS : -SEEK_SECONDS));
        }
        notifyAll();
    }

    public synchronized void watchLive(String channel) {
        state = STATE_LIVE;
        channelId = channel;
    }

    public synchronized void watchVod(String program, String product, int offset) {
        state = STATE_VOD;
        programId = program;
        productId = product;
        position = offset;
    }

    /** @param product the catch-up's id: its start time yyyyMMddHHmmss, "_" and the channel id */
    public synchronized void watchCatchup(String product, int offset) {
        state = STATE_CATCHUP;
        programId = null;
        productId = product;
        position = offset;
    }

    public synchronized boolean isPowerOn() {
        return power;
    }

    public synchronized String getState() {
        return state;
    }

    public synchronized String getChannelId() {
        return channelId;
    }

    public synchronized String getProgramId() {
        return programId;
    }

    public synchronized String getProductId() {
        return productId;
    }

    public synchronized int getPosition() {
        return position;
    }

    /** Waits until the box has received count keys, and returns those it has. */
    public synchronized List<Integer> awaitKeys(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (keys.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return new ArrayList<>(keys);
    }

    public synchronized List<String> getTexts() {
        return new ArrayList<>(texts);
    }

    private static void reply(OutputStream out, byte[] key, byte... payload) throws IOException {
        if (key != null) {
            xor(payload, 1, payload.length - 1, key);
        }
        byte[] frame = new byte[2 + payload.length];
        frame[0] = (byte) (payload.length >> 8);
        frame[1] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        // one write, so that the client's single read gets the whole reply
        out.write(frame);
        out.flush();
    }

    private static void xor(byte[] b, int offset, int length, byte[] key) {
        for (int i = 0; i < length; i++) {
            b[offset + i] ^= key[i % key.length];
        }
    }

    private static int readInt(byte[] b, int offset) {
        return (b[offset] & 0xFF) << 24 | (b[offset + 1] & 0xFF) << 16 | (b[offset + 2] & 0xFF) << 8
                | (b[offset + 3] & 0xFF);
    }

    private static int readShort(byte[] b, int offset) {
        return (b[offset] & 0xFF) << 8 | (b[offset + 1] & 0xFF);
    }

    private static byte[] toBytes(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
