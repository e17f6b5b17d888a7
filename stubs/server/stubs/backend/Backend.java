/*
 * Loads backend.json once, turns its "start±Nd" dates into times relative to startup, and serves
 * every path from one HttpServer context. Pictures, pages and HLS playlists are written directly.
 * Every other request has its query and form body merged into one map and goes through route while
 * holding the Backend's lock, so the token, OTP and verification maps and the loaded JSON tree
 * change one request at a time. A Fail thrown on the way becomes its HTTP status with an error
 * object, and a null result is sent with no body. Nothing is written back to disk: new accounts,
 * changed passwords, likes and tokens exist only in memory until the process stops, unlike a
 * persistent backend.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

import stubs.ads.AdServer;

/**
 * Stand-in for the app's REST backend (the JDK's HttpServer and Gson): answers every endpoint of
 * stubs/server/ENDPOINTS.md from backend.json beside it and the request, in the field names of the
 * app's models; an error is an ApiError body. It keeps what the requests store (tokens, OTPs,
 * likes, reservations, search history and keyword counts, deleted resumes and watched entries,
 * pairings, purchase statuses) in memory. Sign-in and sign-up are a plain stand-in: the accounts
 * of the data file, tokens it issues, OTPs it issues (kept in `otps`: no SMS exists) that expire
 * after the data's otp_seconds. Billing answers unpaid: a purchase, channel subscription, wallet
 * charge or top-up gets error 402 (P0402) and nothing becomes bought (a top-up by phone, posted
 * under /api1/wallet/, has its OTP from .../otp checked first); purchase and top-up histories and
 * balances come from the data file, and only free content or held purchases stream. The data holds no purchase that is still
 * valid for any account (an expired one shows in the history): only a test adds a held one. The ad decision request is the ad server's
 * (stubs.ads.AdServer, on this same server).
 */
public class Backend {
    public static final File DATA = new File("stubs/server/stubs/backend/backend.json");
    static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final HttpServer server;
    public final JsonObject data;
    /** The ad server's stand-in on this same server; its hits record what it was asked. */
    public final AdServer ads;
    public final Map<String, JsonObject> tokens = new HashMap<>();
    /** phone → [code, expiry millis]: the OTPs issued, as an SMS would carry them. */
    public final Map<String, String[]> otps = new HashMap<>();
    final Map<String, String> verified = new HashMap<>();
    final Map<String, Integer> keywordCounts = new LinkedHashMap<>();
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    final Random random = new Random();

    public Backend(HttpServer server, File data) throws IOException {
        this.server = server;
        try (Reader in = new InputStreamReader(Files.newInputStream(data.toPath()), StandardCharsets.UTF_8)) {
            this.data = JsonParser.parseReader(in).getAsJsonObject();
        }
        relative(this.data, System.currentTimeMillis());
        ads = new AdServer(server, AdServer.DATA);
        server.createContext("/", this::handle);
    }

    /**
     * Dates relative to the start, so that "still valid" and "this month" hold: "start+2d" (days
     * from now) becomes epoch millis, "time start-3d" a time string of TIME_FORMAT.
     */
    public static void relative(JsonElement e, long start) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement v = dated(a.get(i), start);
                if (v != null) a.set(i, v);
                else relative(a.get(i), start);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = dated(entry.getValue(), start);
                if (v != null) entry.setValue(v);
                else relative(entry.getValue(), start);
            }
        }
    }

    static JsonElement dated(JsonElement e, long start) {
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) return null;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(time )?start([+-]\\d+)d").matcher(e.getAsString());
        if (!m.matches()) return null;
        long at = start + Long.parseLong(m.group(2).replace("+", "")) * 86400000L;
        return m.group(1) != null ? new JsonPrimitive(time(at)) : new JsonPrimitive(at);
    }

    /** A server of its own on a free port of 127.0.0.1 (port 0) or on the port given, started. */
    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), DATA);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in at " + backend.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    static class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().startsWith("/api1/contents/pictures/")) {
            picture(ex);
            return;
        }
        if (ex.getRequestURI().getPath().startsWith("/pages/")) {
            page(ex);
            return;
        }
        if (playlist(ex)) return;
        int status = 200;
        JsonElement body;
        try {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if ("PUT".equals(ex.getRequestMethod()) || "POST".equals(ex.getRequestMethod())) {
                try (Scanner s = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A")) {
                    q.putAll(params(s.hasNext() ? s.next() : ""));
                }
            }
            synchronized (this) {
                body = route(ex.getRequestMethod(), ex.getRequestURI().getPath().split("/"), q);
            }
        } catch (Fail f) {
            status = f.status;
            JsonObject e = new JsonObject();
            e.addProperty("status", f.status);
            e.addProperty("code", f.code);
            e.addProperty("message", f.getMessage());
            body = new JsonObject();
            ((JsonObject) body).add("error", e);
        }
        byte[] bytes = body == null ? new byte[0] : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A content's picture (menus, channels, VODs): one solid colour of its id, at the size asked. */
    void picture(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/api1/contents/pictures/".length());
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        int width = q.containsKey("w") ? Integer.parseInt(q.get("w")) : 160;
        int height = q.containsKey("h") ? Integer.parseInt(q.get("h")) : 90;
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        g.fillRect(0, 0, width, height);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /**
     * The HLS playlists of a VOD with renditions: at its url a master playlist of them
     * (BANDWIDTH, RESOLUTION), at "<id>/<name>.m3u8" each one's media playlist, 10 s segments
     * over the program's display_runtime. False for any other path.
     */
    boolean playlist(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        StringBuilder m3u8 = null;
        for (JsonObject v : allVods()) {
            if (!v.has("renditions")) continue;
            if (path.equals(str(v, "url"))) {
                m3u8 = new StringBuilder("#EXTM3U\n");
                for (JsonElement r : v.getAsJsonArray("renditions"))
                    m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(str(o(r), "bandwidth")).append(",RESOLUTION=")
                            .append(str(o(r), "resolution")).append('\n').append(str(v, "id")).append('/').append(str(o(r), "name")).append(".m3u8\n");
            }
            for (JsonElement r : v.getAsJsonArray("renditions")) {
                if (!path.equals(str(v, "id") + "/" + str(o(r), "name") + ".m3u8")) continue;
                long seconds = minutes(str(v.getAsJsonObject("program"), "display_runtime")) / 1000;
                m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
                for (long s = 0; s < seconds; s += 10)
                    m3u8.append(String.format("#EXTINF:%.3f,\n", (double) Math.min(10, seconds - s))).append(str(o(r), "name")).append('/').append(s / 10).append(".ts\n");
                m3u8.append("#EXT-X-ENDLIST\n");
            }
        }
        if (m3u8 == null) return false;
        byte[] bytes = m3u8.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/vnd.apple.mpegurl");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return true;
    }

    /** A plain page of the data's pages (about, policy, the home event): its title and text. */
    void page(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/pages/".length()).replace(".html", "");
        JsonObject page = data.getAsJsonObject("pages").has(name) ? data.getAsJsonObject("pages").getAsJsonObject(name) : null;
        byte[] bytes = (page == null ? "<html><body><h1>Not found</h1></body></html>"
                : "<html><body><h1>" + str(page, "title") + "</h1><p>" + str(page, "text") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(page == null ? 404 : 200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.put(key, map.containsKey(key) ? map.get(key) + "," + value : value);
        }
        return map;
    }

    /** Dispatches on the method and the path's parts ("", "api1", "contents", ...). */
    JsonElement route(String method, String[] p, Map<String, String> q) {
        String path = String.join("/", p);
        String at = method + " " + path;
        if (at.equals("GET /listChannelOnMe1.txt")) {
            JsonArray ids = new JsonArray();
            for (JsonElement c : arr("channels")) ids.add(o(c).getAsJsonObject("channel").get("id"));
            return ids;
        }
        if (p.length > 2 && p[1].equals("track")) {
            events.add(path);
            return null;
        }
        if (p.length < 3 || !(p[1].equals("api1") || p[1].equals("ott"))) throw notFound();
        if (p[1].equals("ott")) return gameInfo(q);
        switch (p[2]) {
            case "users": return users(method, p, q);
            case "contents": return contents(method, p, q);
            case "purchases": return purchases(method, p, q);
            case "wallet": return wallet(method, p, q);
            case "recommendations": return recommendations(p, q);
            case "search": return search(method, p, q);
            case "streams": return streams(p, q);
            case "tracking":
                events.add(q.get("id"));
                return null;
        }
        throw notFound();
    }

    // Accounts, OTP, passwords, pairing and the user's data

    JsonElement users(String method, String[] p, Map<String, String> q) {
        String sub = p.length > 3 ? p[3] : "";
        String at = method + " " + sub + (p.length > 4 ? "/" + p[4] : "");
        switch (at) {
            case "POST login": {
                JsonObject account = findAccount(q.get("id"));
                if (account == null || !str(account, "password").equals(q.get("password")))
                    throw new Fail(401, "F0101", "Wrong id or password");
                return issueLogin(account);
            }
            case "POST login/otp": {
                JsonObject account = findAccount(q.get("phone"));
                checkOtp(q.get("phone"), q.get("code"));
                if (account == null) throw new Fail(404, "F0104", "No such account");
                otps.remove(q.get("phone"));
                return issueLogin(account);
            }
            case "POST login/auto":
                return issueLogin(account(q));
            case "POST logout":
                tokens.remove(q.get("access_token"));
                return null;
            case "GET me":
                return login(account(q), q.get("access_token"));
            case "GET exists":
                return result(findAccount(q.get("id")) != null);
            case "GET validate":
                return result(q.get("id") != null && q.get("id").matches(str(data, "phone_pattern")));
            case "POST otp":
                return issueOtp(q.get("phone"));
        }
        return userData(method, p, q, sub);
    }

    /** Issues an OTP to phone, as the SMS would carry it. */
    JsonObject issueOtp(String phone) {
        if (phone == null || !phone.matches(str(data, "phone_pattern"))) throw new Fail(400, "F0103", "Not a phone number");
        String code = String.format("%06d", random.nextInt(1000000));
        long seconds = data.get("otp_seconds").getAsLong();
        otps.put(phone, new String[]{code, "" + (System.currentTimeMillis() + seconds * 1000)});
        JsonObject res = new JsonObject();
        res.addProperty("timeout", seconds * 1000); // the app counts down from milliseconds
        res.addProperty("created_time", time(System.currentTimeMillis()));
        return res;
    }

    JsonElement userData(String method, String[] p, Map<String, String> q, String sub) {
        String at = method + " " + sub + (p.length > 4 ? "/" + p[4] : "");
        switch (at) {
            case "POST otp/verify": {
                checkOtp(q.get("phone"), q.get("code"));
                otps.remove(q.get("phone"));
                String token = "verify-" + Long.toHexString(random.nextLong());
                verified.put(token, q.get("phone"));
                JsonObject res = new JsonObject();
                res.addProperty("code", token);
                return res;
            }
            case "POST ": {
                String id = q.get("id");
                if (findAccount(id) != null) throw new Fail(409, "F0105", "The account exists");
                proof(id, q.get("code"));
                JsonObject account = new JsonObject();
                account.addProperty("login_id", id);
                account.addProperty("phone_number", id);
                account.addProperty("user_id", "user-" + id);
                account.addProperty("account_name", id);
                account.addProperty("password", q.get("password"));
                account.addProperty("charge_account", "MB");
                arr("accounts").add(account);
                return result(true);
            }
            case "PUT password/reset": {
                JsonObject account = findAccount(q.get("id"));
                if (account == null) throw new Fail(404, "F0104", "No such account");
                proof(q.get("id"), q.get("token"));
                account.addProperty("password", q.get("password"));
                return result(true);
            }
            case "PUT password": {
                JsonObject account = account(q);
                if (!str(account, "password").equals(q.get("current_password")))
                    throw new Fail(401, "F0101", "Wrong password");
                account.addProperty("password", q.get("new_password"));
                return result(true);
            }
            case "POST password/verify":
                // a wrong password is error F0102 (NavigationActivity.showPasswordDialog)
                if (!str(account(q), "password").equals(q.get("password"))) throw new Fail(401, "F0102", "Wrong password");
                return result(true);
            case "PUT me/charge_account":
                account(q).addProperty("charge_account", q.get("charge_account"));
                return result(true);
            case "POST me/employee_code":
                account(q).addProperty("employee_code", q.get("code"));
                return result(true);
            case "POST pairing": {
                JsonObject account = account(q);
                for (JsonElement box : arr("boxes")) {
                    if (!str(o(box), "code").equals(q.get("code"))) continue;
                    String token = "stb-" + Long.toHexString(random.nextLong());
                    tokens.put(token, account);
                    account.addProperty("paired", str(o(box), "code"));
                    JsonObject res = new JsonObject();
                    res.addProperty("access_token", token);
                    res.addProperty("familyName", str(o(box), "familyName"));
                    res.addProperty("token_secret", Long.toHexString(random.nextLong()));
                    return res;
                }
                throw new Fail(404, "F0201", "No set-top box shows this code");
            }
            case "DELETE pairing": {
                JsonObject account = account(q);
                account.remove("paired");
                tokens.entrySet().removeIf(e -> e.getKey().startsWith("stb-") && e.getValue() == account);
                return null;
            }
            case "GET reservations": {
                JsonObject res = new JsonObject();
                res.add("data", account(q).get("reservations"));
                return res;
            }
            case "PUT reservations":
                account(q).addProperty("reservations", q.get("data"));
                return null;
            case "GET favorites/vods":
                return programList(sortVods(inCategory(vods(list(account(q), "favorite_vods")), q.get("category")),
                        q.get("sort")), q, q.get("offset"), null);
            case "POST favorites/vods":
                for (String id : q.get("ids").split(",")) {
                    list(account(q), "favorite_vods").remove(new JsonPrimitive(id));
                    list(account(q), "favorite_vods").add(id);
                }
                return null;
            case "DELETE favorites/vods":
                for (String id : q.get("ids").split(",")) list(account(q), "favorite_vods").remove(new JsonPrimitive(id));
                return null;
            case "GET favorites/channels": {
                JsonArray out = new JsonArray();
                for (JsonElement id : list(account(q), "favorite_channels")) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", "fav-" + id.getAsString());
                    entry.addProperty("type", "channel");
                    entry.add("filter_value", id);
                    entry.add("owner", account(q).get("user_id"));
                    out.add(entry);
                }
                return page(out, q.get("offset"), null);
            }
            case "GET favorites/schedules": {
                JsonArray out = new JsonArray();
                long now = System.currentTimeMillis();
                for (JsonElement id : list(account(q), "favorite_channels"))
                    for (JsonElement s : schedules(id.getAsString(), now, now + 86400000L)) out.add(s);
                return page(out, q.get("offset"), null);
            }
            case "GET resumes": {
                JsonArray out = list(account(q), "resumes");
                return page(out, "0", q.get("limit")).getAsJsonObject().get("data");
            }
            case "GET resumes/programs": {
                // each program with its resume point (seconds), which the resume list plays from
                List<JsonObject> out = new ArrayList<>();
                for (JsonElement r : list(account(q), "resumes")) {
                    for (JsonObject v : vods(Collections.singletonList(str(o(r), "program_id")))) {
                        JsonObject resumed = v.deepCopy();
                        resumed.add("timeOffset", o(r).get("time_offset"));
                        out.add(resumed);
                    }
                }
                return programList(out, q, q.get("offset"), q.get("limit"));
            }
            case "GET playlists":
                return programList(sortVods(inCategory(vods(list(account(q), "playlist")), q.get("category")),
                        q.get("sort")), q, q.get("offset"), null);
        }
        if (method.equals("PUT") && sub.equals("resumes") && p.length > 4) {
            JsonArray resumes = list(account(q), "resumes");
            remove(resumes, "program_id", p[4]);
            JsonObject resume = new JsonObject();
            resume.addProperty("id", "res-" + p[4]);
            resume.addProperty("program_id", p[4]);
            resume.addProperty("time_offset", Integer.parseInt(q.get("time_offset")));
            resumes.add(resume);
            return null;
        }
        if (method.equals("DELETE") && sub.equals("resumes") && p.length > 4) {
            remove(list(account(q), "resumes"), "program_id", p[4]);
            return null;
        }
        if (method.equals("DELETE") && (sub.equals("watched") || sub.equals("stb") && p.length > 5)) {
            String key = sub.equals("stb") ? "stb_watched" : "watched";
            if (!remove(list(account(q), key), "id", p[p.length - 1])) throw notFound();
            return null;
        }
        if (method.equals("GET") && p.length > 4 && p[4].equals("stb")) {
            account(q);
            JsonObject account = findAccountBy("user_id", sub);
            if (account == null || !account.has("paired")) throw notFound();
            JsonObject device = new JsonObject();
            for (JsonElement box : arr("boxes"))
                if (str(o(box), "code").equals(str(account, "paired"))) device.add("ip", o(box).get("ip"));
            JsonObject user = new JsonObject();
            user.add("device", device);
            JsonObject res = new JsonObject();
            res.add("user", user);
            return res;
        }
        throw notFound();
    }

    JsonObject issueLogin(JsonObject account) {
        String token = "user-" + Long.toHexString(random.nextLong());
        tokens.put(token, account);
        return login(account, token);
    }

    JsonObject login(JsonObject account, String token) {
        JsonObject res = new JsonObject();
        for (String key : new String[]{"login_id", "user_id", "account_name", "phone_number", "charge_account"})
            res.add(key, account.get(key));
        res.addProperty("access_token", token);
        return res;
    }

    void checkOtp(String phone, String code) {
        String[] issued = otps.get(phone);
        if (issued == null || !issued[0].equals(code)) throw new Fail(401, "F0102", "Wrong code");
        if (System.currentTimeMillis() > Long.parseLong(issued[1])) throw new Fail(401, "F0102", "The code has expired");
    }

    /** A sign-up or reset is proved by the phone's OTP or the token its verification gave. */
    void proof(String phone, String code) {
        if (code != null && phone != null && phone.equals(verified.get(code))) {
            verified.remove(code);
            return;
        }
        checkOtp(phone, code);
        otps.remove(phone);
    }

    JsonObject findAccount(String id) {
        JsonObject a = findAccountBy("login_id", id);
        return a != null ? a : findAccountBy("phone_number", id);
    }

    JsonObject findAccountBy(String key, String value) {
        for (JsonElement a : arr("accounts")) if (value != null && value.equals(str(o(a), key))) return o(a);
        return null;
    }

    /** The account of the request's token; a guest's or an unknown token is unauthorized. */
    JsonObject account(Map<String, String> q) {
        JsonObject account = tokens.get(q.get("access_token"));
        if (account == null) throw new Fail(401, "C0202", "Unauthorized");
        return account;
    }

    JsonObject accountOrNull(Map<String, String> q) {
        return tokens.get(q.get("access_token"));
    }

    // Content

    JsonElement contents(String method, String[] p, Map<String, String> q) {
        String sub = p.length > 3 ? p[3] : "";
        String id = p.length > 4 ? p[4] : null;
        String tail = p.length > 5 ? p[5] : null;
        switch (sub) {
            case "platform": {
                JsonObject res = new JsonObject();
                // "${base}" in a value (the home event's link, the spotlight's pictures) is this server
                res.add("platform", JsonParser.parseString(GSON.toJson(data.get("platform")).replace("${base}", baseUrl())));
                return res;
            }
            case "configs": {
                JsonArray out = new JsonArray();
                for (JsonElement c : arr("configs"))
                    if (q.get("pid") == null || q.get("pid").equals(str(o(c), "pid"))) out.add(c);
                return page(out, null, null);
            }
            case "mails": {
                if (id != null) return byId(arr("mails"), "id", id);
                JsonArray out = new JsonArray();
                for (JsonElement m : arr("mails")) {
                    if (q.get("type") != null && !java.util.Arrays.asList(q.get("type").split(",")).contains(str(o(m), "type"))) continue;
                    if (q.get("from") != null && !q.get("from").equals(str(o(m), "from"))) continue;
                    out.add(m);
                }
                return page(out, q.get("offset"), q.get("limit"));
            }
            case "menus": {
                if (id != null) {
                    byId(arr("menus"), "id", id);
                    List<String> tabs = q.get("tabs") == null ? null : java.util.Arrays.asList(q.get("tabs").split(","));
                    JsonArray out = new JsonArray();
                    for (JsonElement c : channels(q.get("device_type"), accountOrNull(q))) {
                        JsonArray genres = o(c).getAsJsonObject("channel").getAsJsonArray("genres");
                        boolean hit = tabs == null;
                        for (JsonElement g : genres) hit |= tabs != null && tabs.contains(g.getAsString());
                        if (hit) out.add(c);
                    }
                    return page(out, q.get("offset"), q.get("limit"));
                }
                JsonArray out = new JsonArray();
                for (JsonElement m : arr("menus")) if (forDevice(o(m), q.get("device_type"))) out.add(m);
                return page(out, null, null);
            }
            case "channels": {
                if ("schedules".equals(id)) {
                    JsonArray out = new JsonArray();
                    long now = System.currentTimeMillis();
                    for (JsonElement c : arr("channels"))
                        for (JsonElement s : schedules(str(o(o(c).get("channel")), "id"), now, now)) out.add(s);
                    return page(out, null, null);
                }
                if (id != null && "schedules".equals(tail)) {
                    long since = lng(q.get("since"), System.currentTimeMillis()), until = lng(q.get("until"), System.currentTimeMillis() + 86400000L);
                    // since -1 (a catch-up schedule's All): the latest programmes up to until, as far back as the channel's catch-up days reach
                    long days = since < 0 ? catchUpDays(id) : 0;
                    JsonArray out = since >= 0 ? schedules(id, since, until) : days > 0 ? schedules(id, until - days * 86400000L, until) : new JsonArray();
                    long latest = since >= 0 ? 0 : Math.max(0, out.size() - lng(q.get("limit"), out.size()));
                    return page(out, String.valueOf(latest), q.get("limit"));
                }
                if (id != null) throw notFound();
                return page(channels(q.get("device_type"), accountOrNull(q)), q.get("offset"), q.get("limit"));
            }
            case "categories": {
                JsonObject category = byId(arr("categories"), "categoryId", id);
                if (tail == null) {
                    JsonObject res = new JsonObject();
                    res.add("category", category);
                    return res;
                }
                if (tail.equals("programs")) {
                    List<JsonObject> in = inCategory(allVods(), id);
                    // the resume category holds the caller's resume programs (none for a guest)
                    if (str(category, "type").equals("resume")) {
                        List<String> ids = new ArrayList<>();
                        if (accountOrNull(q) != null) for (JsonElement r : list(accountOrNull(q), "resumes")) ids.add(str(o(r), "program_id"));
                        in = vods(ids);
                    }
                    // a category holds its sub-categories' programs too
                    for (JsonElement c : arr("categories"))
                        if (id.equals(str(o(c), "parent")))
                            for (JsonObject v : inCategory(allVods(), str(o(c), "categoryId"))) if (!in.contains(v)) in.add(v);
                    return programList(sortVods(in, q.get("sort")), q, q.get("offset"), q.get("limit"));
                }
                JsonArray out = new JsonArray();
                for (JsonElement c : arr("categories")) if (id.equals(str(o(c), "parent"))) out.add(c);
                return page(out, q.get("offset"), q.get("limit"));
            }
            case "products": {
                JsonArray out = new JsonArray();
                for (JsonObject v : allVods())
                    for (JsonElement pr : v.getAsJsonArray("product")) if (id.equals(str(o(pr), "id"))) out.add(vod(v, q));
                return page(out, null, null);
            }
            case "campaigns": {
                List<String> ids = java.util.Arrays.asList(String.valueOf(q.get("ids")).split(","));
                JsonArray out = new JsonArray();
                for (JsonElement g : arr("campaign_groups")) if (ids.contains(str(o(g), "pid"))) out.add(g);
                return page(out, null, null);
            }
            case "programs":
                return programs(method, id, tail, q);
        }
        throw notFound();
    }

    JsonElement programs(String method, String id, String tail, Map<String, String> q) {
        if (id == null) {
            List<String> ids = java.util.Arrays.asList(String.valueOf(q.get("ids")).split(","));
            JsonArray out = new JsonArray();
            for (JsonObject v : vods(ids)) out.add(vod(v, q));
            return page(out, null, null);
        }
        JsonObject v = byId(arr("vods"), "id", id);
        JsonObject program = v.getAsJsonObject("program");
        if (tail == null) return vod(v, q);
        switch (tail) {
            case "likes": {
                JsonArray likes = list(account(q), "likes");
                likes.remove(new JsonPrimitive(id));
                if (method.equals("POST")) likes.add(id);
                return null;
            }
            case "series": {
                if (!program.has("series")) throw notFound();
                return program.get("series");
            }
            case "episodes": {
                if (!program.has("series")) throw notFound();
                final String series = str(program.getAsJsonObject("series"), "id");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject e : allVods())
                    if (e.getAsJsonObject("program").has("series")
                            && series.equals(str(e.getAsJsonObject("program").getAsJsonObject("series"), "id"))) out.add(e);
                Collections.sort(out, Comparator.comparingInt(e ->
                        Integer.parseInt(str(e.getAsJsonObject("program").getAsJsonObject("series"), "episode"))));
                return programList(out, q, q.get("offset"), q.get("limit"));
            }
            case "related": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject o : allVods()) {
                    if (o == v) continue;
                    for (JsonElement c : v.getAsJsonArray("categories"))
                        if (o.getAsJsonArray("categories").contains(c) && !out.contains(o)) out.add(o);
                }
                return programList(out, q, "0", q.get("limit"));
            }
            case "photos": {
                JsonArray out = new JsonArray();
                for (JsonElement ph : arr("photos")) if (id.equals(str(o(ph), "program"))) out.add(ph);
                return page(out, null, null);
            }
            case "trailers": {
                JsonArray out = new JsonArray();
                if (v.has("trailers")) for (JsonElement t : v.getAsJsonArray("trailers")) {
                    JsonObject trailer = new JsonObject();
                    trailer.add("pid", t);
                    out.add(trailer);
                }
                return page(out, null, null);
            }
        }
        throw notFound();
    }

    JsonElement gameInfo(Map<String, String> q) {
        JsonObject res = data.getAsJsonObject("game").deepCopy();
        res.addProperty("is_game_tet", q.get("is_game_tet"));
        res.addProperty("deviceUId", q.get("deviceUId"));
        return res;
    }

    JsonElement recommendations(String[] p, Map<String, String> q) {
        if (p.length > 3) {
            List<String> ids = new ArrayList<>();
            for (JsonElement id : arr("recommended")) ids.add(id.getAsString());
            return programList(vods(ids), q, null, null);
        }
        JsonArray items = new JsonArray();
        for (JsonObject v : inCategory(allVods(), q.get("category"))) {
            JsonObject item = new JsonObject();
            item.addProperty("title", title(v));
            item.addProperty("typeRecommend", q.get("type") == null ? 0 : q.get("type").hashCode() & 0xff);
            item.addProperty("clickUrl", "track/recommendation/" + str(v, "id"));
            JsonObject basis = new JsonObject();
            basis.addProperty("ITEM_VALUE", str(v, "id"));
            item.add("basisInfo", basis);
            items.add(item);
        }
        JsonObject list = new JsonObject();
        list.add("items", items);
        JsonObject dp = new JsonObject();
        dp.add("itemList", list);
        JsonObject res = new JsonObject();
        res.addProperty("status", "OK");
        res.add("dp", dp);
        return res;
    }

    // Search

    JsonElement search(String method, String[] p, Map<String, String> q) {
        String sub = p.length > 4 ? p[3] + "/" + p[4] : p.length > 3 ? p[3] : "";
        String keyword = q.get("q") == null ? "" : q.get("q").trim().toLowerCase();
        switch (method + " " + sub) {
            case "GET contents": {
                if (!keyword.isEmpty()) keywordCounts.merge(keyword, 1, Integer::sum);
                List<String> types = java.util.Arrays.asList(String.valueOf(q.get("type") == null
                        ? "movie,tvshow,vgroup,channel,schedule,catchup" : q.get("type")).split(","));
                JsonObject res = new JsonObject();
                JsonObject params = new JsonObject();
                params.addProperty("q", q.get("q"));
                params.addProperty("input_route", q.get("input_route"));
                res.add("params", params);
                JsonArray hitTypes = new JsonArray();
                int total = 0;
                for (String type : types) {
                    JsonArray found = new JsonArray();
                    if (!keyword.isEmpty()) {
                        if (type.equals("movie") || type.equals("tvshow")) {
                            for (JsonObject v : inCategory(allVods(), q.get("category")))
                                if (title(v).toLowerCase().contains(keyword)
                                        && v.getAsJsonObject("program").has("series") == type.equals("tvshow")) found.add(vod(v, q));
                        } else if (type.equals("channel")) {
                            for (JsonElement c : arr("channels"))
                                if (text(o(c).getAsJsonObject("channel").get("name")).toLowerCase().contains(keyword)) found.add(c);
                        } else if (type.equals("vgroup")) {
                            for (JsonElement c : arr("categories"))
                                if (text(o(o(c).get("menu")).get("name")).toLowerCase().contains(keyword)) found.add(c);
                        } else if (type.equals("schedule") || type.equals("catchup")) {
                            long now = System.currentTimeMillis();
                            for (JsonElement c : arr("channels"))
                                for (JsonElement s : schedules(str(o(o(c).get("channel")), "id"),
                                        type.equals("schedule") ? now : now - 86400000L, type.equals("schedule") ? now + 86400000L : now))
                                    if (text(o(s).get("title")).toLowerCase().contains(keyword)) found.add(s);
                        } else continue;
                    }
                    JsonObject category = page(found, q.get("offset"), q.get("limit"));
                    res.add(type, category);
                    if (found.size() > 0) hitTypes.add(type);
                    total += found.size();
                }
                JsonObject hits = new JsonObject();
                hits.addProperty("total", total);
                hits.add("data", hitTypes);
                res.add("hits", hits);
                return res;
            }
            case "GET completions": {
                JsonArray out = new JsonArray();
                Map<String, Integer> counts = new LinkedHashMap<>();
                if (!keyword.isEmpty()) for (JsonObject v : allVods())
                    for (String word : title(v).toLowerCase().split("\\s+"))
                        if (word.startsWith(keyword)) counts.merge(title(v), 1, Integer::sum);
                for (Map.Entry<String, Integer> e : counts.entrySet()) {
                    JsonObject s = new JsonObject();
                    s.addProperty("suggestion", e.getKey());
                    s.addProperty("result_count", e.getValue());
                    out.add(s);
                }
                return page(out, null, null);
            }
            case "GET keywords/history":
                return page(list(account(q), "search_history"), null, null);
            case "POST keywords/history": {
                JsonArray history = list(account(q), "search_history");
                remove(history, "keyword", q.get("q"));
                JsonObject word = new JsonObject();
                word.addProperty("keyword", q.get("q"));
                word.addProperty("create_time", time(System.currentTimeMillis()));
                JsonArray fresh = new JsonArray();
                fresh.add(word);
                fresh.addAll(history);
                account(q).add("search_history", fresh);
                return null;
            }
            case "DELETE keywords/history":
                account(q).add("search_history", new JsonArray());
                return null;
            case "GET keywords/popular": {
                List<Map.Entry<String, Integer>> ranked = new ArrayList<>(keywordCounts.entrySet());
                ranked.sort((a, b) -> b.getValue() - a.getValue());
                JsonArray out = new JsonArray();
                for (int i = 0; i < ranked.size(); i++) {
                    JsonObject w = new JsonObject();
                    w.addProperty("query", ranked.get(i).getKey());
                    w.addProperty("ranking", i + 1);
                    out.add(w);
                }
                return page(out, null, null);
            }
        }
        throw notFound();
    }

    // Streams: free channels and VODs, or those the data's purchases hold, play

    JsonElement streams(String[] p, Map<String, String> q) {
        JsonObject account = accountOrNull(q);
        if (p.length > 3 && p[3].equals("channels")) {
            for (JsonElement c : arr("channels")) {
                if (!str(o(c), "service_id").equals(q.get("service_id"))) continue;
                boolean held = false;
                for (JsonElement pr : o(c).getAsJsonArray("product")) held |= bought(account, str(o(pr), "id"));
                if (o(c).get("paid").getAsBoolean() && !held) throw unpaid();
                JsonObject res = new JsonObject();
                res.addProperty("requestId", "live-" + Long.toHexString(random.nextLong()));
                JsonArray urls = new JsonArray();
                // a GLB address is a host: the app asks it for "<service_id>.m3u8" with its TIMESHIFT
                urls.add("127.0.0.1:" + server.getAddress().getPort());
                res.add("glbAddress", urls);
                res.addProperty("resultCode", "0");
                return res;
            }
            throw notFound();
        }
        if ("1".equals(q.get("type"))) {
            // catch-up: [schedule id, channel id (local) or service id (cast)]; a programme of a catch-up channel that has begun
            for (JsonElement c : arr("channels")) {
                JsonObject channel = o(c).getAsJsonObject("channel");
                if (!str(channel, "id").equals(q.get("product_id")) && !str(o(c), "service_id").equals(q.get("product_id"))) continue;
                if (!channel.get("catch_up").getAsBoolean()) throw notFound();
                if (o(c).get("paid").getAsBoolean() && !bought(account, str(o(c), "id"))) throw unpaid();
                String id = String.valueOf(q.get("content_id"));
                java.util.Date day = new SimpleDateFormat("yyyyMMdd").parse(id.substring(id.lastIndexOf('-') + 1), new ParsePosition(0));
                if (day == null) throw notFound();
                for (JsonElement s : schedules(str(channel, "id"), day.getTime(), day.getTime() + 86399999L)) {
                    long start = new SimpleDateFormat(TIME_FORMAT).parse(str(o(s), "start_time"), new ParsePosition(0)).getTime();
                    if (!id.equals(str(o(s), "id")) || start > System.currentTimeMillis()) continue;
                    JsonObject gsdm = new JsonObject();
                    gsdm.addProperty("vod_request_id", "catchup-" + Long.toHexString(random.nextLong()));
                    JsonArray urls = new JsonArray();
                    // the stream host; the app asks it for "<schedule id>.m3u8"
                    urls.add("127.0.0.1:" + server.getAddress().getPort());
                    gsdm.add("glb_addresses", urls);
                    JsonObject res = new JsonObject();
                    res.add("gsdm", gsdm);
                    return res;
                }
            }
            throw notFound();
        }
        JsonObject v = byId(arr("vods"), "id", q.get("content_id"));
        boolean free = false;
        for (JsonElement pr : v.getAsJsonArray("product")) {
            boolean zero = true;
            for (JsonElement r : o(pr).getAsJsonArray("rental_periods")) zero &= o(r).get("price").getAsFloat() <= 0;
            free |= zero || bought(account, str(o(pr), "id"));
        }
        if (!free) throw unpaid();
        JsonObject gsdm = new JsonObject();
        gsdm.addProperty("vod_request_id", "vod-" + Long.toHexString(random.nextLong()));
        JsonArray urls = new JsonArray();
        // the stream host (an authority); the app appends the product location's locator
        urls.add("127.0.0.1:" + server.getAddress().getPort());
        gsdm.add("glb_addresses", urls);
        JsonObject res = new JsonObject();
        res.add("gsdm", gsdm);
        if (account != null) for (JsonElement r : list(account, "resumes"))
            if (str(v, "id").equals(str(o(r), "program_id"))) res.add("checkpoint", r);
        return res;
    }

    /** The account holds the product (a VOD's or a package that holds a channel): bought and not expired. */
    boolean bought(JsonObject account, String productId) {
        if (account == null) return false;
        for (JsonElement pu : list(account, "purchases"))
            if (productId.equals(str(o(pu), "productId"))
                    && (!o(pu).has("expireDate") || o(pu).get("expireDate").getAsLong() > System.currentTimeMillis())) return true;
        return false;
    }

    /** A copy of the channel or VOD entry whose products say whether the account holds them. */
    JsonObject marked(JsonObject item, JsonObject account) {
        JsonObject copy = item.deepCopy();
        for (JsonElement pr : copy.getAsJsonArray("product")) o(pr).addProperty("purchased", bought(account, str(o(pr), "id")));
        return copy;
    }

    // Billing: answers unpaid; histories from the data

    JsonElement purchases(String method, String[] p, Map<String, String> q) {
        JsonObject account = account(q);
        String sub = p.length > 3 ? p[3] : "";
        if (method.equals("GET") && sub.isEmpty()) {
            // type vod: the single (rented) products' purchases; package: the others (subscription, fpackage)
            JsonArray out = new JsonArray();
            List<String> productIds = new ArrayList<>();
            for (JsonElement pu : list(account, "purchases"))
                if (q.get("type") == null || q.get("type").equals(str(o(pu), "productType").equals("single") ? "vod" : "package")) {
                    out.add(pu);
                    productIds.add(str(o(pu), "productId"));
                }
            JsonObject res = page(out, q.get("offset"), q.get("limit"));
            // the programs the listed products sell (PurchaseListFragment.bindPurchases reads them)
            List<JsonObject> programs = new ArrayList<>();
            for (JsonObject v : allVods())
                for (JsonElement pr : v.getAsJsonArray("product")) if (productIds.contains(str(o(pr), "id")) && !programs.contains(v)) programs.add(v);
            res.add("programList", programList(programs, q, null, null));
            return res;
        }
        if (method.equals("GET") && sub.equals("wallets")) return page(list(account, "wallets"), null, null);
        if (method.equals("GET") && sub.equals("additional")) return page(arr("additional"), null, null);
        if (method.equals("PUT") && p.length > 4) {
            JsonObject purchase = byId(list(account, "purchases"), "id", p[3]);
            if (q.get("password") != null && !q.get("password").equals(str(account, "password")))
                throw new Fail(401, "F0101", "Wrong password");
            // stopping the renewal (F) is kept, the purchase's next change then renews it (T);
            // renewing is billing, answered unpaid
            if (!"F".equals(q.get("status"))) throw unpaid();
            purchase.addProperty("changeStatus", "T");
            purchase.addProperty("canceled", true);
            return purchase;
        }
        if (method.equals("POST")) {
            if (sub.isEmpty()) {
                // any product the data holds: a VOD's or channel's, a wallet's, an additional one
                boolean known = false;
                List<JsonElement> products = new ArrayList<>();
                for (JsonObject v : allVods()) for (JsonElement pr : v.getAsJsonArray("product")) products.add(pr);
                for (JsonElement c : arr("channels")) for (JsonElement pr : o(c).getAsJsonArray("product")) products.add(pr);
                for (JsonElement a : arr("accounts")) for (JsonElement pr : list(o(a), "wallets")) products.add(pr);
                for (JsonElement a : arr("additional")) for (JsonElement pr : o(a).getAsJsonArray("product")) products.add(pr);
                for (JsonElement pr : products) known |= str(o(pr), "id").equals(q.get("product_id"));
                if (!known) throw notFound();
                if (q.get("password") != null && !q.get("password").equals(str(account, "password")))
                    throw new Fail(401, "F0101", "Wrong password");
            }
            throw unpaid();
        }
        throw notFound();
    }

    JsonElement wallet(String method, String[] p, Map<String, String> q) {
        String sub = p.length > 3 ? p[3] : "";
        if (method.equals("POST")) {
            // a top-up by phone asks for an OTP under the wallet first (/api1/wallet/otp); the
            // top-up (/api1/wallet/charges) checks it, then is refused unpaid
            if (p[p.length - 1].equals("otp")) {
                issueOtp(q.get("phone"));
                return null;
            }
            if (q.containsKey("otp")) checkOtp(q.get("phone"), q.get("otp"));
            else if (!q.containsKey("code")) account(q);
            throw unpaid();
        }
        JsonObject account = account(q);
        switch (sub) {
            case "": return account.get("wallet");
            case "methods": {
                JsonObject res = new JsonObject();
                res.add("data", arr("topup_methods"));
                return res;
            }
            case "topups": {
                JsonArray out = new JsonArray();
                for (JsonElement t : list(account, "topups")) {
                    long at = new SimpleDateFormat(TIME_FORMAT).parse(str(o(t), "created_time"), new ParsePosition(0)).getTime();
                    if (at >= lng(q.get("since"), 0) && at <= lng(q.get("until"), Long.MAX_VALUE)) out.add(t);
                }
                JsonObject res = page(out, q.get("offset"), q.get("limit"));
                res.add("wallet", account.get("wallet"));
                return res;
            }
        }
        throw notFound();
    }

    // Helpers

    JsonArray channels(String deviceType, JsonObject account) {
        JsonArray out = new JsonArray();
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement c : arr("channels")) if (forDevice(o(c), deviceType)) sorted.add(o(c));
        sorted.sort(Comparator.comparingInt(c -> c.get("number").getAsInt()));
        for (JsonObject c : sorted) out.add(marked(c, account));
        return out;
    }

    boolean forDevice(JsonObject item, String deviceType) {
        if (deviceType == null || deviceType.isEmpty() || !item.has("devices")) return true;
        for (String type : deviceType.split(",")) if (item.getAsJsonArray("devices").contains(new JsonPrimitive(type))) return true;
        return false;
    }

    /** How many days back a channel's catch-up reaches: its product's catch_up_duration, 0 without catch-up. */
    long catchUpDays(String channelId) {
        for (JsonElement c : arr("channels")) {
            if (channelId.equals(str(o(o(c).get("channel")), "id"))) return o(c).has("catch_up_duration") ? o(c).get("catch_up_duration").getAsLong() : 0;
        }
        throw notFound();
    }

    /** The schedules of a channel overlapping [since, until]: its day of programmes, repeated each day. */
    JsonArray schedules(String channelId, long since, long until) {
        JsonObject channel = null;
        for (JsonElement c : arr("channels")) if (channelId.equals(str(o(o(c).get("channel")), "id"))) channel = o(c).getAsJsonObject("channel");
        if (channel == null) throw notFound();
        JsonArray out = new JsonArray();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(since);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (long midnight = day.getTimeInMillis(); midnight <= until; midnight += 86400000L) {
            for (JsonElement pe : arr("programmes")) {
                JsonObject pr = o(pe);
                if (!channelId.equals(str(pr, "channel"))) continue;
                long start = midnight + minutes(str(pr, "start")), end = midnight + minutes(str(pr, "end"));
                if (end <= start) end += 86400000L;
                if (end <= since || start > until) continue;
                JsonObject s = new JsonObject();
                s.addProperty("id", str(pr, "id") + "-" + new SimpleDateFormat("yyyyMMdd").format(midnight));
                s.add("pid", pr.get("id"));
                s.add("channel", channel);
                s.add("title", pr.get("title"));
                s.addProperty("start_time", time(start));
                s.addProperty("end_time", time(end));
                s.add("rating", pr.get("rating"));
                out.add(s);
            }
        }
        return out;
    }

    static long minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return (Integer.parseInt(parts[0]) * 60L + Integer.parseInt(parts[1])) * 60000L;
    }

    static String time(long millis) {
        return new SimpleDateFormat(TIME_FORMAT).format(millis);
    }

    List<JsonObject> allVods() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement v : arr("vods")) out.add(o(v));
        return out;
    }

    List<JsonObject> vods(Iterable<?> ids) {
        List<JsonObject> out = new ArrayList<>();
        for (Object id : ids) {
            String key = id instanceof JsonElement ? ((JsonElement) id).getAsString() : String.valueOf(id);
            for (JsonObject v : allVods()) if (key.equals(str(v, "id"))) out.add(v);
        }
        return out;
    }

    static List<JsonObject> inCategory(List<JsonObject> vods, String category) {
        if (category == null || category.isEmpty()) return vods;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : vods) if (v.getAsJsonArray("categories").contains(new JsonPrimitive(category))) out.add(v);
        return out;
    }

    /** recent: newest first, pop: most viewed first, abc: by title; oldest: oldest first. */
    static List<JsonObject> sortVods(List<JsonObject> vods, String sort) {
        List<JsonObject> out = new ArrayList<>(vods);
        Comparator<JsonObject> updated = Comparator.comparing(v -> str(v.getAsJsonObject("program"), "updated_time"));
        if ("recent".equals(sort) || "newest".equals(sort)) out.sort(updated.reversed());
        else if ("oldest".equals(sort)) out.sort(updated);
        else if ("pop".equals(sort)) out.sort(Comparator.comparingInt(v -> -v.get("views").getAsInt()));
        else if ("abc".equals(sort)) out.sort(Comparator.comparing(Backend::title));
        return out;
    }

    /** A VOD as its caller sees it: with the likes and whether the caller likes it. */
    JsonObject vod(JsonObject v, Map<String, String> q) {
        JsonObject copy = marked(v, accountOrNull(q));
        String id = str(v, "id");
        int total = 0;
        for (JsonElement a : arr("accounts")) if (list(o(a), "likes").contains(new JsonPrimitive(id))) total++;
        JsonObject likes = new JsonObject();
        likes.addProperty("total", total);
        copy.getAsJsonObject("program").add("likes", likes);
        JsonObject account = accountOrNull(q);
        copy.getAsJsonObject("program").addProperty("liked", account != null
                && list(account, "likes").contains(new JsonPrimitive(id)));
        JsonObject location = new JsonObject();
        location.addProperty("locator", str(v, "url"));
        JsonArray locations = new JsonArray();
        locations.add(location);
        for (JsonElement pr : copy.getAsJsonArray("product")) o(pr).add("locations", locations);
        return copy;
    }

    JsonObject programList(List<JsonObject> vods, Map<String, String> q, String offset, String limit) {
        JsonArray out = new JsonArray();
        for (JsonObject v : vods) out.add(vod(v, q));
        return page(out, offset, limit);
    }

    /** {"total": all, "data": the page of limit from offset}. */
    static JsonObject page(JsonArray all, String offset, String limit) {
        int from = (int) Math.min(all.size(), lng(offset, 0));
        int to = (int) Math.min(all.size(), from + lng(limit, Integer.MAX_VALUE));
        JsonArray data = new JsonArray();
        for (int i = from; i < to; i++) data.add(all.get(i));
        JsonObject res = new JsonObject();
        res.addProperty("total", all.size());
        res.add("data", data);
        return res;
    }

    static JsonObject page(List<JsonObject> all, String offset, String limit) {
        JsonArray array = new JsonArray();
        for (JsonObject o : all) array.add(o);
        return page(array, offset, limit);
    }

    static JsonObject result(boolean value) {
        JsonObject res = new JsonObject();
        res.addProperty("result", value);
        return res;
    }

    static String title(JsonObject vod) {
        return text(vod.getAsJsonObject("program").get("title"));
    }

    /** The first text of a multi-lingual list. */
    static String text(JsonElement texts) {
        return texts == null || texts.getAsJsonArray().size() == 0 ? "" : str(o(texts.getAsJsonArray().get(0)), "text");
    }

    JsonArray arr(String key) {
        return data.getAsJsonArray(key);
    }

    static JsonArray list(JsonObject owner, String key) {
        if (!owner.has(key)) owner.add(key, new JsonArray());
        return owner.getAsJsonArray(key);
    }

    static boolean remove(JsonArray list, String key, String value) {
        for (int i = 0; i < list.size(); i++) {
            JsonElement e = list.get(i);
            if (e.isJsonObject() ? String.valueOf(value).equals(str(o(e), key)) : e.getAsString().equals(value)) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    static JsonObject byId(JsonArray list, String key, String id) {
        for (JsonElement e : list) if (id != null && id.equals(str(o(e), key))) return o(e);
        throw notFound();
    }

    static JsonObject o(JsonElement e) {
        return e.getAsJsonObject();
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static long lng(String value, long otherwise) {
        return value == null || value.isEmpty() ? otherwise : Long.parseLong(value);
    }

    static Fail notFound() {
        return new Fail(404, "C0404", "Not found");
    }

    static Fail unpaid() {
        return new Fail(402, "P0402", "Not paid: the backend stand-in sells nothing");
    }
}
