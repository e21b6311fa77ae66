/*
 * Stand-in for the cloud-printing app's print service HTTP API (the hosts in API.java), for tests
 * and local runs. Plain in-memory stand-in: it sends no SMS (issued codes are read with codeFor)
 * and drives no device. Paths served here: sign-in (send code, code login, token refresh), user
 * info and version check; MessageRoutes: messages; SquareRoutes: the square and the web list;
 * DeviceRoutes: devices, areas and schools; AccountRoutes: new phone binding; WalletRoutes: wallet,
 * recharge (never paid), balance log and its details, transfers; PrintRoutes: the print list,
 * print rules, orders, payment and printing; AuthRoutes: real name, student authentication, user
 * edits (computer code, nickname) and the avatar; FileRoutes: cloud folders and files, the cloud
 * library; HistoryRoutes: the print history, fault reports and print tickets; UploadRoutes:
 * uploads and their storage. Add a path with one route(...) line in the constructor or a route
 * file.
 *
 * Point the app here by setting the system property fastprint.server to baseUrl() before the
 * app's API class loads (startForApp() does both).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * An HttpServer on the loopback address hands every request to serve. serve merges the query
 * string with the JSON, form or multipart body into one param map, then, under the stub's own
 * lock, looks up "METHOD path" in routes. When there is no exact match, it retries the path cut
 * back to each earlier "/", so a route ending in "/" catches longer paths and the cut-off tail
 * becomes rest; for example, GET /api/biz/app/mobile/code/13800000000 reaches the ".../code/"
 * route with rest "13800000000". The reply goes out as the JSON envelope, or as raw bytes for a
 * file reply, and any runtime exception becomes a 500 envelope. Sign-in state lives in codes,
 * users, accessTokens, refreshTokens and latestAccess; newTokens uses latestAccess to end a
 * phone's earlier access and refresh tokens whenever it issues new ones.
 */
public class PrintServiceStub {

    /** System property API.java reads its server address from. */
    public static final String PROPERTY = "fastprint.server";

    /** Path prefix of API.BASIC_URL (release build). */
    static final String BIZ = "/api/biz";

    /** Values of the JSON "code" field: 401 is API.TOKEN_EXPIRE; 222, API.RESPONSE_TOKEN_EXPIRE, is its HTTP status. */
    public static final int OK = 0, FAIL = 1, TOKEN_EXPIRED = 401, TOKEN_EXPIRED_STATUS = 222;

    /** Handles one request; returns the reply. */
    public interface Handler {
        Reply handle(Request req);
    }

    /** What a handler sees: method, path, path rest after a "/"-ending route, headers, params. */
    public static final class Request {
        public final String method, path, rest;
        public final Headers headers;
        /** Query string, form body and top-level JSON body fields, merged. */
        public final Map<String, String> params;
        /** JSON body, or null. */
        public final JsonElement json;
        /** The body as sent (e.g. an object's bytes in a PUT). */
        public final byte[] body;

        Request(String method, String path, String rest, Headers headers, Map<String, String> params,
                JsonElement json, byte[] body) {
            this.method = method;
            this.path = path;
            this.rest = rest;
            this.headers = headers;
            this.params = params;
            this.json = json;
            this.body = body;
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The token of an "Authorization: <type> <token>" header, or null. */
        public String bearer() {
            String h = header("Authorization");
            if (h == null) return null;
            int sp = h.indexOf(' ');
            return sp < 0 ? h.trim() : h.substring(sp + 1).trim();
        }
    }

    /** HTTP status plus the JSON envelope {code, msg, data}. */
    public static final class Reply {
        final int status;
        final Map<String, Object> body = new LinkedHashMap<>();
        /** A file's bytes, sent as they are instead of the envelope. */
        byte[] file;

        Reply(int status, int code, String msg, Object data) {
            this.status = status;
            body.put("code", code);
            body.put("msg", msg);
            if (data != null) body.put("data", data);
        }

        public static Reply ok(Object data) {
            return new Reply(200, OK, "success", data);
        }

        public static Reply file(byte[] bytes) {
            Reply r = new Reply(200, OK, "success", null);
            r.file = bytes;
            return r;
        }

        public static Reply fail(String msg) {
            return new Reply(200, FAIL, msg, null);
        }

        /** HTTP status 222, which the app's RefreshTokenInterceptor refreshes on, and code 401, on which its screens log out. */
        public static Reply tokenExpired() {
            return new Reply(TOKEN_EXPIRED_STATUS, TOKEN_EXPIRED, "登录已过期，请重新登录", null);
        }
    }

    private static final class Issued {
        final String code, smsType;

        Issued(String code, String smsType) {
            this.code = code;
            this.smsType = smsType;
        }
    }

    private static final class User {
        final int uuid;
        String mobile;
        String nickname;

        User(int uuid, String mobile) {
            this.uuid = uuid;
            this.mobile = mobile;
            this.nickname = "用户" + mobile.substring(mobile.length() - 4);
        }
    }

    private static final class Session {
        final String phone;
        boolean expired;

        Session(String phone) {
            this.phone = phone;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Issued> codes = new HashMap<>();        // phone -> last issued code
    private final Map<String, User> users = new HashMap<>();          // phone -> user
    private final Map<String, Session> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>(); // refresh token -> phone
    private final Map<String, String> latestAccess = new HashMap<>();  // phone -> access token
    private final Map<String, Object> version = new LinkedHashMap<>();
    private HttpServer server;

    public PrintServiceStub() {
        route("GET", BIZ + "/app/mobile/code/", this::sendCode);          // SEND_VERIFICATION_CODE + phone
        route("POST", BIZ + "/app/mobile/oauth/code", this::codeLogin);   // VERIFICATION_CODE_LOGIN
        route("POST", BIZ + "/auth/mobile/refresh", this::refresh);       // REFRESH_TOKEN
        route("GET", BIZ + "/app/user/info", this::userInfo);             // USER_INFO
        route("GET", BIZ + "/version/app", this::checkVersion);           // CHECK_VERSION
        MessageRoutes.install(this);                                      // MESSAGE_*
        SquareRoutes.install(this);                                       // SQUARE, WEB_LIST
        setVersion(1, "1.0.0", "", false);
        DeviceRoutes.install(this);
        AccountRoutes.install(this);
        WalletRoutes.install(this);
        PrintRoutes.install(this);
        AuthRoutes.install(this);                                         // ID card, student card, eduauth
        FileRoutes.install(this);                                         // GET_USER_FILE, CREATE_FOLDER, RENAME/DELETE/REMOVE_FILE
        HistoryRoutes.install(this);                                      // print history, fault reports, tickets
        UploadRoutes.install(this);                                       // md5 check, storage credentials and PUT, uploads
    }

    /** Registers a handler. A path ending in "/" also matches longer paths (the nearest such route); the tail is req.rest. */
    public synchronized void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    // ---- lifecycle ----

    /** Starts on a free port of 127.0.0.1. */
    public PrintServiceStub start() throws IOException {
        return start(0);
    }

    /** Starts on the given port of 127.0.0.1 (0: a free one). */
    public PrintServiceStub start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    /**
     * Starts and points the app here. API reads fastprint.server once per class loader (a reused
     * Robolectric sandbox keeps it), so if the property already names a 127.0.0.1 port, this
     * starts on that same port (stop the earlier stub first); else on a free port, then sets it.
     */
    public PrintServiceStub startForApp() throws IOException {
        String prev = System.getProperty(PROPERTY);
        String prefix = "http://127.0.0.1:";
        if (prev != null && prev.startsWith(prefix)) {
            start(Integer.parseInt(prev.substring(prefix.length()).replaceAll("/.*", "")));
        } else {
            start(0);
            System.setProperty(PROPERTY, baseUrl());
        }
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** e.g. http://127.0.0.1:41234 — the value for the fastprint.server property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- for tests ----

    /** The last code issued to phone, or null. */
    public synchronized String codeFor(String phone) {
        Issued i = codes.get(phone);
        return i == null ? null : i.code;
    }

    /** Issues a login code without a request (e.g. for a number the app sends no code for). */
    public synchronized String issueCode(String phone) {
        return issue(phone, "userLogin");
    }

    /** Marks phone's current access token expired; its refresh token stays valid. */
    public synchronized void expireAccessToken(String phone) {
        String token = latestAccess.get(phone);
        if (token != null) accessTokens.get(token).expired = true;
    }

    /** Sets what CHECK_VERSION answers. */
    public synchronized void setVersion(int versionCode, String versionName, String changeLog,
                                        boolean force) {
        version.put("verdionCode", versionCode);
        version.put("versionName", versionName);
        version.put("changeLog", changeLog);
        version.put("isForce", force);
        version.put("apkUrl", "/download/app.apk"); // made absolute per request; not served
    }

    /** The phone signed in with the request's access token; null when none, unknown or expired. */
    public synchronized String signedInPhone(Request req) {
        Session s = accessTokens.get(String.valueOf(req.bearer()));
        return s == null || s.expired ? null : s.phone;
    }

    // ---- for route files ----

    /** One page (current from 1) of rows, as the app's paged beans read it. */
    static <T> Map<String, Object> page(List<T> rows, int current, int size, Function<T, Object> json) {
        List<Object> records = new ArrayList<>();
        for (int i = (current - 1) * size; i < Math.min(rows.size(), current * size); i++) {
            records.add(json.apply(rows.get(i)));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("records", records);
        data.put("total", rows.size());
        data.put("size", size);
        data.put("current", current);
        data.put("pages", (rows.size() + size - 1) / size);
        return data;
    }

    /** uuid, mobile and nickname of phone's user, or null when phone has none. */
    public synchronized Map<String, Object> account(String phone) {
        User u = users.get(phone);
        if (u == null) return null;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uuid", u.uuid);
        data.put("mobile", u.mobile);
        data.put("nickname", u.nickname);
        return data;
    }

    /** The phone of the user with this uuid, or null. */
    synchronized String phoneOfUser(int uuid) {
        for (User u : users.values()) {
            if (u.uuid == uuid) return u.mobile;
        }
        return null;
    }

    synchronized void setNickname(String phone, String nickname) {
        users.get(phone).nickname = nickname;
    }

    /** Uses up phone's code if it is the one issued for smsType. */
    synchronized boolean takeCode(String phone, String smsType, String code) {
        Issued issued = codes.get(phone);
        if (code == null || issued == null || !issued.code.equals(code) || !smsType.equals(issued.smsType)) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    /** Moves the user of oldPhone, with its sessions, to newPhone; false if newPhone has a user. */
    synchronized boolean changeMobile(String oldPhone, String newPhone) {
        if (users.containsKey(newPhone)) return false;
        User u = users.remove(oldPhone);
        u.mobile = newPhone;
        users.put(newPhone, u);
        Session s = accessTokens.get(latestAccess.get(oldPhone));
        Session moved = new Session(newPhone);
        moved.expired = s.expired;
        accessTokens.put(latestAccess.get(oldPhone), moved);
        latestAccess.put(newPhone, latestAccess.remove(oldPhone));
        refreshTokens.replaceAll((token, phone) -> phone.equals(oldPhone) ? newPhone : phone);
        return true;
    }

    // ---- handlers ----

    private String issue(String phone, String smsType) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, new Issued(code, smsType));
        return code;
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("\\d{11}");
    }

    /** GET .../app/mobile/code/{phone}, header x-sms-type (userLogin, userModify). */
    private Reply sendCode(Request req) {
        String phone = req.rest;
        if (!validPhone(phone)) return Reply.fail("手机号码格式不正确");
        String type = req.header("x-sms-type");
        if (type == null || type.isEmpty()) return Reply.fail("短信类型不能为空");
        issue(phone, type);
        return Reply.ok(null);
    }

    /** POST form mobile, code. Gives tokens for a right userLogin code; the code is used up. */
    private Reply codeLogin(Request req) {
        String phone = req.param("mobile"), code = req.param("code");
        if (!validPhone(phone)) return Reply.fail("手机号码格式不正确");
        Issued issued = codes.get(phone);
        if (code == null || issued == null || !issued.code.equals(code)
                || !"userLogin".equals(issued.smsType)) {
            return Reply.fail("验证码错误");
        }
        codes.remove(phone);
        if (!users.containsKey(phone)) users.put(phone, new User(users.size() + 1, phone));
        return Reply.ok(newTokens(phone));
    }

    /** POST form refreshToken. Swaps a valid refresh token for new tokens (old ones end). */
    private Reply refresh(Request req) {
        String phone = refreshTokens.remove(String.valueOf(req.param("refreshToken")));
        if (phone == null) return Reply.tokenExpired();
        return Reply.ok(newTokens(phone));
    }

    private Map<String, Object> newTokens(String phone) {
        String old = latestAccess.get(phone);
        if (old != null) accessTokens.remove(old);
        refreshTokens.values().remove(phone);
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, new Session(phone));
        latestAccess.put(phone, access);
        refreshTokens.put(refresh, phone);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token_type", "bearer");
        data.put("access_token", access);
        data.put("refresh_token", refresh);
        return data;
    }

    /** GET, header Authorization: "<type> <access token>". */
    private Reply userInfo(Request req) {
        Session s = accessTokens.get(String.valueOf(req.bearer()));
        if (s == null || s.expired) return Reply.tokenExpired();
        User u = users.get(s.phone);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uuid", u.uuid);
        data.put("mobile", u.mobile);
        data.put("nickname", u.nickname);
        data.put("balance", WalletRoutes.of(this).balance(u.mobile));
        data.put("isAuth", 0);
        data.put("status", 0);
        data.put("messageNum", MessageRoutes.of(this).unread(u.mobile));
        data.put("notUseQuantity", HistoryRoutes.of(this).unusedTickets(u.mobile));
        AuthRoutes.of(this).fill(u.mobile, data);
        return Reply.ok(data);
    }

    /** The phone of the live session an "Authorization: <type> <access token>" header names, or null. */
    synchronized String phoneOf(Request req) {
        Session s = accessTokens.get(String.valueOf(req.bearer()));
        return s == null || s.expired ? null : s.phone;
    }

    /** GET, no parameters. */
    private Reply checkVersion(Request req) {
        Map<String, Object> data = new LinkedHashMap<>(version);
        data.put("apkUrl", baseUrl() + data.get("apkUrl"));
        return Reply.ok(data);
    }

    // ---- plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] raw = ex.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            JsonElement json = null;
            if (type.contains("json") && !body.isEmpty()) {
                json = JsonParser.parseString(body);
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet()) {
                        if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } else if (type.contains("x-www-form-urlencoded")) {
                parseForm(body, params);
            } else if (type.contains("multipart/form-data")) {
                parseMultipart(new String(raw, StandardCharsets.ISO_8859_1), type, params);
            }
            Reply reply;
            synchronized (this) {
                String rest = null;
                Handler h = routes.get(method + " " + path);
                for (int cut = path.lastIndexOf('/') + 1; h == null && cut > 0; cut = path.lastIndexOf('/', cut - 2) + 1) {
                    h = routes.get(method + " " + path.substring(0, cut));
                    rest = path.substring(cut);
                }
                reply = h == null
                        ? new Reply(404, 404, "no stub for " + method + " " + path, null)
                        : h.handle(new Request(method, path, rest, ex.getRequestHeaders(), params, json, raw));
            }
            if (reply.file != null) {
                ex.sendResponseHeaders(200, reply.file.length);
                ex.getResponseBody().write(reply.file);
            } else {
                send(ex, reply.status, gson.toJson(reply.body));
            }
        } catch (RuntimeException e) {
            send(ex, 500, gson.toJson(new Reply(500, 500, String.valueOf(e), null).body));
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Text parts become params; a file part gives its file name, name + ".size" its length in bytes and name + ".bytes" its bytes (as ISO-8859-1). */
    private static void parseMultipart(String body, String type, Map<String, String> into) { // body: bytes as ISO-8859-1
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = utf8(part.substring(0, split)), content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile(" name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (file.find()) {
                into.put(name.group(1), file.group(1));
                into.put(name.group(1) + ".size", String.valueOf(content.length()));
                into.put(name.group(1) + ".bytes", content);
            } else {
                into.put(name.group(1), utf8(content));
            }
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
