/*
 * Serves the app's cloud calls from in-memory State on the loopback address only. All data is lost
 * when the process stops, and apart from the optional MQTT publisher, nothing reaches a real
 * device, app store, mail service or storage bucket.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stubs.server.State.Device;
import stubs.server.State.Event;
import stubs.server.State.FaceImage;
import stubs.server.State.FaceProfile;
import stubs.server.State.Mode;
import stubs.server.State.PairToken;
import stubs.server.State.Purchase;
import stubs.server.State.QuickReply;
import stubs.server.State.Share;
import stubs.server.State.Token;
import stubs.server.State.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import static stubs.server.Json.obj;

/**
 * Stand-in for the product's cloud API (the HTTP API behind the app's Retrofit interface
 * store/api/StoreApi.kt): a JDK HTTP server on 127.0.0.1 with in-memory state (State) that does the
 * work of the endpoints the app calls: accounts, verification and two-factor codes, expiring
 * tokens, devices and pairing, sharing, events, security modes, subscriptions and trials, purchases,
 * quick replies, faces, support. Answers use the app's envelope
 * {"status_code": n, "data": T|null, "error": {"code", "message"}|null}, always with HTTP 200 (the
 * app reads the error codes from the body: 1004 unverified, 1008 signed out, 1033, 1034 ...).
 * No e-mail is sent: verification, two-factor and reset codes are printed to the log and readable
 * through State.
 *
 * Tests: {@code CloudApi api = CloudApi.start(0); api.url(); api.state().addUser(...); api.stop();}
 * As a program: java -cp stubs/server/target/classes stubs.server.CloudApi [flags]
 *   --port N               (or -Dstub.port=N) port on 127.0.0.1, default 8080, 0 for any free port
 *   --demo                 (or -Dstub.demo=true) seed demo@example.com / password123 with three devices
 *   --token-lifetime SECS  (or -Dstub.tokenLifetime=SECS) sign-in token lifetime, default 30 days
 *   --mqtt HOST:PORT       (or -Dstub.mqtt=HOST:PORT) publish the account events (device_sn, device_share,
 *                          remove_share, stop_call) to that MQTT broker, logging in with -Dstub.mqtt.user
 *                          and -Dstub.mqtt.password when set
 */
public final class CloudApi {
    private final HttpServer http;
    private final State state = new State();
    private final Map<String, Handler> routes = new HashMap<>();

    interface Handler { Object handle(Req r); }

    /** An error answered in the envelope: code for error.code, status for status_code, optional data. */
    static final class Err extends RuntimeException {
        final int code, status;
        final Object data;

        Err(int code, String message) { this(code, 400, message, null); }

        Err(int code, int status, String message, Object data) {
            super(message);
            this.code = code;
            this.status = status;
            this.data = data;
        }
    }

    /** One request: its form and query parameters (a repeated key gives a list), the signed-in user. */
    static final class Req {
        final Map<String, List<String>> p;
        final HttpExchange x;
        User user;
        Token token;

        Req(Map<String, List<String>> p, HttpExchange x) { this.p = p; this.x = x; }

        List<String> list(String k) {
            List<String> l = new ArrayList<>(p.getOrDefault(k, List.of()));
            l.addAll(p.getOrDefault(k + "[]", List.of()));
            return l;
        }

        String s(String k) { List<String> l = list(k); return l.isEmpty() ? null : l.get(0); }

        String need(String k) {
            String v = s(k);
            if (v == null || v.isEmpty()) throw new Err(1013, "Missing parameter " + k);
            return v;
        }

        long num(String k, long def) {
            String v = s(k);
            if (v == null || v.isEmpty()) return def;
            try {
                return Long.parseLong(v);
            } catch (NumberFormatException e) {
                throw new Err(1013, "Bad number " + k);
            }
        }

        boolean bool(String k) { return Boolean.parseBoolean(s(k)); }

        /** The form fields that are not named in skip (the app's @FieldMap maps). */
        Map<String, Object> rest(String... skip) {
            Map<String, Object> m = new LinkedHashMap<>();
            p.forEach((k, v) -> { if (!List.of(skip).contains(k)) m.put(k, v.size() == 1 ? v.get(0) : v); });
            return m;
        }
    }

    private CloudApi(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "cloud-api"); t.setDaemon(true); return t; }));
        http.createContext("/", x -> {
            try {
                serve(x);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                reply(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                x.close();
            }
        });
        state.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        accounts();
        devices();
        eventsAndModes();
        rest();
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static CloudApi start(int port) throws IOException {
        CloudApi api = new CloudApi(port);
        api.http.start();
        return api;
    }

    /** The base URL the app's Retrofit client takes, e.g. http://127.0.0.1:8080/ (with the trailing slash). */
    public String url() { return state.baseUrl; }

    public int port() { return http.getAddress().getPort(); }

    public State state() { return state; }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("stub.port", 8080);
        boolean demo = Boolean.getBoolean("stub.demo");
        String mqtt = System.getProperty("stub.mqtt");
        Long lifetime = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[++i]);
                case "--demo" -> demo = true;
                case "--token-lifetime" -> lifetime = Long.parseLong(args[++i]);
                case "--mqtt" -> mqtt = args[++i];
                default -> throw new IllegalArgumentException("usage: [--port N] [--demo] [--token-lifetime SECS] [--mqtt HOST:PORT]");
            }
        }
        CloudApi api = start(port);
        if (lifetime != null) api.state.tokenLifetime = lifetime;
        if (mqtt != null) api.state.publisher = new Mqtt(mqtt, System.getProperty("stub.mqtt.user"), System.getProperty("stub.mqtt.password"));
        if (demo) seedDemo(api.state);
        System.out.println("[cloud] listening on " + api.url());
    }

    /** demo@example.com / password123: a wired camera on a trial, a doorbell, a baby monitor, some events and a face. */
    static void seedDemo(State s) {
        synchronized (s) {
            User u = s.addUser("demo@example.com", "password123", true);
            u.username = "Demo";
            long now = s.now();
            Device cam = s.addDevice(u.email, "Y0310DEMO0001", 4, "Backyard");
            cam.subStatus = 2;
            cam.subEnd = now + 20 * State.DAY;
            cam.trialUsed = true;
            s.addDevice(u.email, "Y0210DEMO0002", 6, "Front Door");
            s.addDevice(u.email, "BA530DEMO0003", 10, "Nursery");
            FaceProfile face = s.addFace(cam.sn, "Alex", now - 3600);
            for (int i = 0; i < 6; i++) {
                s.addEvent(cam.sn, i % 2 == 0 ? 2 : 4, now - i * 5400L - 600).profileId = i == 1 ? face.id : null;
                s.addEvent("Y0210DEMO0002", i % 3 == 0 ? 1 : 2, now - i * 7200L - 300);
            }
            s.addEvent("BA530DEMO0003", 5, now - 1800);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // plumbing

    private void on(String method, String path, Handler h) { routes.put(method + " " + path, h); }

    /** A route whose answer carries no data (the app's Unit): data is then {}. */
    private void does(String method, String path, Consumer<Req> c) { on(method, path, r -> { c.accept(r); return null; }); }

    private void serve(HttpExchange x) throws IOException {
        String method = x.getRequestMethod();
        String path = x.getRequestURI().getRawPath().replaceAll("^/+", "");
        Map<String, List<String>> params = new LinkedHashMap<>();
        parse(x.getRequestURI().getRawQuery(), params);
        byte[] body = x.getRequestBody().readAllBytes();
        if (raw(x, method, path, body)) return;
        String type = x.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(new String(body, StandardCharsets.UTF_8), params);

        String[] seg = path.split("/");
        int idAt = seg.length > 3 && seg[0].equals("v2") && seg[1].equals("user") ? 2
            : seg.length > 2 && (seg[0].equals("user") || seg[0].equals("rule")) ? 1 : -1;
        String pathUser = idAt > 0 ? URLDecoder.decode(seg[idAt], StandardCharsets.UTF_8) : null;
        if (idAt > 0) seg[idAt] = ":id";
        Handler h = routes.get(method + " " + String.join("/", seg));
        Map<String, Object> answer;
        if (h == null) {
            answer = obj("status_code", 404, "data", null, "error", obj("code", 100, "message", "No such endpoint: " + method + " " + path));
        } else {
            Req r = new Req(params, x);
            try {
                synchronized (state) {
                    if (pathUser != null) signedIn(r, pathUser);
                    Object data = h.handle(r);
                    answer = obj("status_code", 200, "data", data == null ? obj() : data, "error", null);
                }
            } catch (Err e) {
                answer = obj("status_code", e.status, "data", e.data, "error", obj("code", e.code, "message", e.getMessage()));
            }
        }
        reply(x, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void parse(String s, Map<String, List<String>> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, key -> new ArrayList<>()).add(v);
        }
    }

    private static void reply(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream o = x.getResponseBody()) { o.write(body); }
    }

    /** The token of "Authorization: Bearer <token>" (null when absent or unknown). */
    private Token bearer(Req r) {
        String a = r.x.getRequestHeaders().getFirst("Authorization");
        return a == null ? null : state.tokens.get(a.replaceFirst("^Bearer\\s+", "").trim());
    }

    /** Authenticated calls: a known, unexpired sign-in token of the user named in the path, else 1008. */
    private void signedIn(Req r, String pathUser) {
        Token t = bearer(r);
        if (t == null || !t.full || t.expires < state.now() || !t.user.id.equals(pathUser)) throw new Err(1008, 401, "Please sign in again", null);
        t.lastActive = state.now();
        r.token = t;
        r.user = t.user;
    }

    private Token issue(User u, boolean full, Req r) {
        Token t = new Token(UUID.randomUUID().toString().replace("-", "") + Long.toHexString(state.random.nextLong()), u, full);
        t.expires = state.now() + state.tokenLifetime;
        t.lastActive = state.now();
        String model = r.x.getRequestHeaders().getFirst("X-App-Model");
        t.model = model == null ? "Android" : model;
        state.tokens.put(t.value, t);
        return t;
    }

    private Map<String, Object> signIn(User u, Token t) {
        return obj("user_id", u.id, "token", t.value, "username", u.username, "email", u.email, "enable_two_factor_login", u.twoFactor,
            "mqtt", t.full ? obj("client_id", u.mqttClientId, "username", u.mqttUsername, "password", u.mqttPassword) : null);
    }

    private String abs(String url) { return url == null || url.startsWith("http") ? url : state.baseUrl + url; }

    private static <T> List<Object> map(List<T> l, Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (T t : l) out.add(f.apply(t));
        return out;
    }

    private static List<String> jsonList(String s) {
        try {
            return ((List<?>) Json.parse(s)).stream().map(String::valueOf).toList();
        } catch (RuntimeException e) {
            throw new Err(1013, "Expected a JSON list");
        }
    }

    private static Object jsonObject(String s) {
        try {
            Object o = Json.parse(s);
            if (o instanceof Map) return o;
        } catch (IllegalArgumentException ignored) {
        }
        throw new Err(1013, "Expected a JSON object");
    }

    /** A form value as JSON would type it: true/false, an integer, or the string. */
    private static Object typed(Object v) {
        if (!(v instanceof String s)) return v;
        if (s.equals("true") || s.equals("false")) return Boolean.valueOf(s);
        return s.matches("-?\\d{1,18}") ? (Object) Long.valueOf(s) : s;
    }

    // ---------------------------------------------------------------------------------------------
    // non-envelope paths: ping, uploads to the presigned URLs, downloads, the device side of pairing

    private boolean raw(HttpExchange x, String method, String path, byte[] body) throws IOException {
        byte[] out;
        String type = "application/octet-stream";
        if (path.equals("ping")) {
            out = "pong".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        } else if (path.startsWith("upload/") && (method.equals("PUT") || method.equals("POST"))) {
            // Any key after upload/ is stored as sent, with no signature, expiry or content check.
            // A real presigned S3 URL refuses a request that lacks a valid signature.
            synchronized (state) { state.files.put(path.substring(7), body); }
            out = new byte[0];
        } else if (path.startsWith("files/")) {
            synchronized (state) { out = state.files.get(path.substring(6)); }
            if (out == null) { reply(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return true; }
        } else if (path.startsWith("media/")) {
            out = media(path);
        } else if (path.endsWith("uploads.json") && method.equals("POST")) {
            String token = UUID.randomUUID().toString();
            synchronized (state) { state.files.put("support/" + token, body); }
            out = Json.write(obj("upload", obj("token", token))).getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (path.startsWith("store/") || path.startsWith("alexa/")) {
            // Every store/ and alexa/ path gets a page that only shows the path, so no shop,
            // account link or Login with Amazon flow takes place here.
            out = ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html";
        } else {
            return false;
        }
        reply(x, 200, type, out);
        return true;
    }

    /** Placeholder media: a 1x1 PNG for images, a short silent WAV for sounds, a few bytes otherwise. */
    private static byte[] media(String path) {
        // A .jpg path also gets these PNG bytes, so a client that checks the image format sees PNG
        // rather than JPEG.
        if (path.endsWith(".png") || path.endsWith(".jpg")) {
            return java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        }
        if (path.endsWith(".wav")) {
            // n counts bytes, not samples. At 16-bit mono and 8000 Hz (16000 bytes per second),
            // 1600 bytes of zeros is 800 samples, a tenth of a second of silence.
            int n = 1600;
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n);
            return b.array();
        }
        // Videos (.mp4) and any other media also end here, as a line of text rather than playable
        // content.
        return ("stand-in media " + path).getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------------------------------------
    // accounts

    private void accounts() {
        on("POST", "user/register", r -> {
            String email = r.need("email").trim(), password = r.need("password");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Err(1012, "Invalid email address");
            if (password.length() < 8) throw new Err(1011, "Password must be at least 8 characters");
            if (state.user(email) != null) throw new Err(1014, "This email is already registered");
            User u = state.addUser(email, password, false);
            return signIn(u, issue(u, false, r));
        });
        on("POST", "user/login", r -> {
            User u = state.user(r.need("email").trim());
            if (u == null || !u.password.equals(r.need("password"))) throw new Err(1003, "Incorrect email or password");
            if (!u.verified) {
                if (u.verificationCode == null) u.verificationCode = state.newCode("verification", u.email);
                throw new Err(1004, 403, "Please verify your email first", signIn(u, issue(u, false, r)));
            }
            if (u.twoFactor) {
                u.twoFactorCode = state.newCode("two-factor", u.email);
                return signIn(u, issue(u, false, r));
            }
            return signIn(u, issue(u, true, r));
        });
        on("POST", "user/login_2fc", r -> {
            User u = codeUser(r);
            if (u.twoFactorCode == null || !u.twoFactorCode.equals(r.need("code"))) throw new Err(1002, "Incorrect verification code");
            u.twoFactorCode = null;
            state.tokens.values().removeIf(t -> t.user == u && !t.full);
            return signIn(u, issue(u, true, r));
        });
        on("POST", "user/verify", r -> {
            User u = codeUser(r);
            if (u.verificationCode == null || !u.verificationCode.equals(r.need("code"))) throw new Err(1002, "Incorrect verification code");
            u.verificationCode = null;
            u.verified = true;
            state.tokens.values().removeIf(t -> t.user == u && !t.full);
            return signIn(u, issue(u, true, r));
        });
        does("POST", "user/resend_verification_email", r -> {
            User u = codeUser(r);
            switch (r.need("kind")) {
                case "verify" -> {
                    if (u.verified) throw new Err(1000, "This account is already verified");
                    u.verificationCode = state.newCode("verification", u.email);
                }
                case "twofactor" -> u.twoFactorCode = state.newCode("two-factor", u.email);
                default -> throw new Err(1013, "Unknown kind");
            }
        });
        does("POST", "user/forget_password", r -> {
            User u = state.user(r.need("email").trim());
            if (u == null) throw new Err(1023, "No account with this email");
            u.resetCode = state.newCode("password reset", u.email);
        });
        on("POST", "user/:id/refresh_token", r -> {
            state.tokens.remove(r.token.value);
            return signIn(r.user, issue(r.user, true, r));
        });
        on("GET", "user/:id/profile", r -> profile(r.user));
        does("POST", "user/:id/profile/update", r -> {
            User u = r.user;
            if (r.s("username") != null) u.username = r.s("username");
            if (r.s("name") != null) u.username = r.s("name"); // the key the app sends (Create/ModifyUsernameFragment)
            if (r.s("allow_push_notification") != null) u.allowPush = r.bool("allow_push_notification");
            if (r.s("allow_call_notification") != null) u.allowCall = r.bool("allow_call_notification");
            if (r.s("enable_two_factor_login") != null) u.twoFactor = r.bool("enable_two_factor_login");
            if (r.s("enable_cloud") != null) u.enableCloud = r.bool("enable_cloud");
            if (r.s("policy_read") != null) u.policyRead = r.bool("policy_read");
        });
        does("POST", "user/:id/change_password", r -> {
            if (!r.user.password.equals(r.need("current_password"))) throw new Err(1010, "The current password is incorrect");
            String next = r.need("new_password");
            if (next.length() < 8) throw new Err(1011, "Password must be at least 8 characters");
            r.user.password = next;
        });
        on("GET", "user/:id/logins", r -> {
            List<Token> list = new ArrayList<>(state.tokens.values());
            list.removeIf(t -> t.user != r.user || !t.full || t.expires < state.now());
            list.sort(Comparator.comparingLong((Token t) -> t.lastActive).reversed());
            return map(list, t -> obj("model", t.model, "last_active", t.lastActive));
        });
        does("POST", "user/:id/logout", r -> state.tokens.remove(r.token.value));
        does("POST", "user/:id/logout_all", r -> state.tokens.values().removeIf(t -> t.user == r.user));
        does("POST", "user/:id/delete", r -> {
            User u = r.user;
            if (!u.password.equals(r.need("password"))) throw new Err(1003, "Incorrect password");
            for (Device d : new ArrayList<>(state.devices.values())) if (d.ownerId.equals(u.id) && d.parentSn == null) state.removeDevice(d);
            state.shares.removeIf(s -> s.toId.equals(u.id));
            state.tokens.values().removeIf(t -> t.user == u);
            state.modes.values().removeIf(m -> m.userId.equals(u.id));
            state.replies.removeIf(q -> q.userId.equals(u.id));
            state.purchases.removeIf(p -> p.userId.equals(u.id));
            state.users.remove(u.id);
        });
        does("POST", "user/:id/push_token/update", r -> {
            r.user.pushToken = r.need("token");
            r.user.pushLanguage = r.s("language");
        });
    }

    /** verify, login_2fc and resend: the account of "email", with a token (sign-in or pending) of that account. */
    private User codeUser(Req r) {
        User u = state.user(r.need("email").trim());
        Token t = bearer(r);
        if (u == null) throw new Err(1023, "No account with this email");
        if (t == null || t.user != u || t.expires < state.now()) throw new Err(1008, 401, "Please sign in again", null);
        return u;
    }

    private Map<String, Object> profile(User u) {
        return obj("email", u.email, "username", u.username, "allow_push_notification", u.allowPush,
            "allow_call_notification", u.allowCall, "enable_two_factor_login", u.twoFactor, "enable_cloud", u.enableCloud,
            "policy_read", u.policyRead);
    }

    // ---------------------------------------------------------------------------------------------
    // devices, pairing, sharing, subscriptions

    /** A device the user sees (owned or shared with them), else 1024. */
    private Device seen(Req r, String sn) {
        Device d = state.devices.get(sn);
        if (d == null || !state.sees(r.user, d)) throw new Err(1024, 404, "Device not found: " + sn, null);
        return d;
    }

    /** A device the user owns, else 1024 (unknown) or 101 (someone else's). */
    private Device owned(Req r, String sn) {
        Device d = seen(r, sn);
        if (!d.ownerId.equals(r.user.id)) throw new Err(101, 403, "Only the owner may do this", null);
        return d;
    }

    private Map<String, Object> deviceJson(Device d, User viewer) {
        User owner = state.users.get(d.ownerId);
        Mode mode = state.modes.get(d.modeUuid);
        List<Device> children = new ArrayList<>();
        for (Device c : state.devices.values()) if (d.sn.equals(c.parentSn)) children.add(c);
        children.sort(Comparator.comparingInt(c -> d.pairedOrder.indexOf(c.sn) < 0 ? Integer.MAX_VALUE : d.pairedOrder.indexOf(c.sn)));
        return obj("sn", d.sn, "name", d.name, "kind", d.kind, "owner", owner == null ? "" : owner.email,
            "category", d.ownerId.equals(viewer.id) ? "owned" : "shared", "subscription_info", subscription(d),
            "settings", d.settings, "paired_devices", map(children, c -> deviceJson(c, viewer)), "model", d.model,
            "rule_name", mode == null ? null : mode.name, "base_version", d.baseVersion, "did", d.did, "dsk", d.dsk,
            "init_string", d.initString);
    }

    private Map<String, Object> subscription(Device d) {
        return obj("subscription_id", "sub_" + d.sn, "status", state.status(d), "end", d.subEnd);
    }

    private PairToken pairToken(Req r) {
        PairToken pt = state.pairTokens.get(r.need("token"));
        if (pt == null || !pt.userId.equals(r.user.id)) throw new Err(1013, "Unknown pairing token");
        if (pt.rejected) throw new Err(1034, 409, "This device is bound to another account", null);
        if (pt.boundSn == null) throw new Err(1024, 404, "The device has not reported yet", null);
        return pt;
    }

    private Map<String, Object> newPairToken(Req r, String baseSn) {
        // The token is 48 random bits written in hex, so it has at most 12 digits. A fresh token
        // replaces the newest one for the same base station (or for none), which is what
        // device/pairing_token hands out.
        String token = Long.toHexString(state.random.nextLong() & 0xffffffffffffL);
        state.pairTokens.put(token, new PairToken(token, r.user.id, baseSn));
        state.newestPairToken.put(baseSn == null ? "" : baseSn, token);
        return obj("device_token", token);
    }

    private List<Object> daily(Function<Long, Object> f) {
        List<Object> l = new ArrayList<>();
        long today = state.now() / State.DAY * State.DAY;
        for (int i = 6; i >= 0; i--) l.add(f.apply(today - i * State.DAY));
        return l;
    }

    private void devices() {
        on("GET", "v2/user/:id/device/all", r -> map(state.visibleDevices(r.user), d -> deviceJson(d, r.user)));
        does("POST", "user/:id/device_order/update", r -> r.user.order = new ArrayList<>(jsonList(r.need("order"))));
        does("POST", "user/:id/device_order/paired/update", r -> {
            owned(r, r.need("sn")).pairedOrder = new ArrayList<>(jsonList(r.need("order")));
        });
        does("POST", "user/:id/add_order", r -> state.logs.add(obj("user_uuid", r.user.id, "order", r.need("order"))));
        on("POST", "user/:id/device/create_token", r -> newPairToken(r, null));
        on("POST", "user/:id/device/generate_token", r -> newPairToken(r, owned(r, r.need("sn")).sn));
        on("GET", "user/:id/device/bound", r -> state.boundInfo(pairToken(r)));
        on("GET", "user/:id/device/paired_bound", r -> {
            PairToken pt = pairToken(r);
            if (!r.need("sn").equals(pt.baseSn)) throw new Err(1013, "The token is not for this base station");
            return state.boundInfo(pt);
        });
        // the camera's side of pairing, for a stand-in device that runs out of process
        on("POST", "device/bind", r -> {
            if (!state.pairTokens.containsKey(r.need("token"))) throw new Err(1013, "Unknown pairing token");
            Map<String, Object> info = state.bindDevice(r.need("token"), r.need("sn"), (int) r.num("kind", 1), r.s("name"));
            if (info == null) throw new Err(1034, 409, "This device is bound to another account", null);
            return info;
        });
        // the token a device in pairing mode takes: the one made last for its parent (did), or without one
        on("GET", "device/pairing_token", r -> {
            String did = r.s("did"), parent = "";
            for (Device d : state.devices.values()) if (did != null && did.equals(d.did)) parent = d.sn;
            String token = did != null && parent.isEmpty() ? null : state.newestPairToken.get(parent);
            if (token == null) throw new Err(1024, 404, "No pairing token waits for this device", null);
            return obj("device_token", token);
        });
        does("POST", "user/:id/device/release", r -> {
            Device d = state.devices.get(r.need("sn"));
            if (d == null || !state.sees(r.user, d)) throw new Err(1033, 404, "The device has already been removed", null);
            if (d.ownerId.equals(r.user.id)) state.removeDevice(d);
            else state.shares.removeIf(s -> s.sn.equals(d.sn) && s.toId.equals(r.user.id));
        });
        on("GET", "user/:id/device/firmware_version", r -> seen(r, r.need("sn")).firmware);
        does("POST", "user/:id/device/update_firmware_versions", r -> {
            Device d = seen(r, r.need("sn"));
            d.firmware.putAll(r.rest("sn"));
            if (r.s("base_version") != null) d.baseVersion = r.s("base_version");
        });
        on("GET", "user/:id/firmware/latest_version", r -> state.latestFirmware);
        on("GET", "user/:id/remind_pir", r -> {
            List<Object> l = new ArrayList<>();
            for (Device d : state.visibleDevices(r.user)) if (d.remindPir && d.ownerId.equals(r.user.id)) l.add(d.sn);
            return l;
        });
        on("GET", "user/:id/device_settings/get", r -> seen(r, r.need("sn")).settings);
        does("POST", "user/:id/device_settings/update", r -> {
            Device d = seen(r, r.need("sn"));
            r.rest("sn").forEach((k, v) -> d.settings.put(k, typed(v)));
            if (r.s("device_name") != null) d.name = r.s("device_name"); // the name the list shows
        });
        on("GET", "user/:id/device_signal", r -> {
            Device d = seen(r, r.need("sn"));
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // hourly readings in dBm of the last 30 days, newest first, as the app's chart reads them
            List<Object> l = new ArrayList<>();
            for (long i = 0, hour = state.now() / 3600 * 3600; i <= 720; i++) {
                // These readings come from a hash of the sn and the hour, not from a device.
                // floorMod gives 0 to 34, so every value lies between -35 and -69 dBm, and the
                // same sn and hour always give the same value. The loop runs 721 times, i = 0 to
                // 720, covering the current hour and the 720 before it.
                l.add(obj("time", f.format(new Date((hour - i * 3600) * 1000)), "signal", -35 - Math.floorMod((d.sn + (hour - i * 3600)).hashCode(), 35)));
            }
            return l;
        });
        on("GET", "user/:id/device_dsk", r -> {
            Device d = seen(r, r.need("sn"));
            return obj(d.sn, d.dsk);
        });
        on("GET", "user/:id/power_management", r -> {
            Device d = seen(r, r.need("sn"));
            int[] day = {0};
            // The figures are made up, not reported by a device. daily calls the function oldest
            // day first, so day[0] counts up from 0: battery is 100 six days ago and falls by 3 a
            // day to 82 today. The other fields come from hashes of the sn and the day.
            return daily(t -> obj("timestamp", t, "battery", 100 - 3 * day[0]++, "pir_trigger", Math.floorMod((d.sn + t).hashCode(), 40),
                "human_detection", Math.floorMod((t + d.sn).hashCode(), 15), "live_view_duration", 60L * Math.floorMod(t.hashCode(), 30)));
        });
        // without sn: the built-in tones (the W0001 volume screen asks so)
        on("GET", "user/:id/ringtones/get_all", r -> map(r.s("sn") == null ? State.builtInRingtones() : seen(r, r.need("sn")).ringtones, t -> {
            Map<String, Object> m = new LinkedHashMap<>(t);
            m.put("url", abs((String) t.get("url")));
            return m;
        }));
        on("POST", "user/:id/ringtones/create", r -> {
            Device d = owned(r, r.need("sn"));
            int index = 1;
            for (Map<String, Object> t : d.ringtones) index = Math.max(index, ((Number) t.get("id")).intValue() + 1);
            // No sound is stored for a new tone: its duration is 0 and its url points at the
            // placeholder media path, which answers with the short silent WAV. The index is one
            // above the highest id in the list, or 1 when the list is empty.
            d.ringtones.add(obj("id", index, "name", r.need("name"), "duration", 0, "url", "media/ringtone/" + index + ".wav", "type", 2));
            return obj("index", index);
        });
        does("POST", "user/:id/ringtones/delete", r -> {
            long index = r.num("index", -1);
            if (!owned(r, r.need("sn")).ringtones.removeIf(t -> ((Number) t.get("id")).longValue() == index && t.get("type").equals(2))) {
                throw new Err(1013, "No such custom ringtone");
            }
        });
        on("POST", "rule/:id/snooze/get", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String sn : r.list("sn")) m.put(sn, state.snoozes.getOrDefault(r.user.id + "|" + sn, 0L) > state.now());
            return m;
        });
        does("POST", "rule/:id/snooze/create", r -> {
            Device d = seen(r, r.need("sn"));
            if (r.list("snooze_type").isEmpty()) throw new Err(1013, "Missing parameter snooze_type");
            // snooze_type is only checked for presence; its value changes nothing. The snooze ends
            // duration seconds after now, and the default of 0 makes a snooze that has already
            // ended.
            state.snoozes.put(r.user.id + "|" + d.sn, state.now() + r.num("duration", 0));
        });
        does("POST", "rule/:id/snooze/delete", r -> state.snoozes.remove(r.user.id + "|" + r.need("sn")));
        on("GET", "user/:id/light_bulb_rule/get", r -> {
            Device d = seen(r, r.need("device_sn"));
            return state.bulbRules.getOrDefault(d.sn, obj("device_sn", d.sn, "tz", "", "condition", null));
        });
        does("POST", "user/:id/light_bulb_rule/create", r -> {
            Device d = owned(r, r.need("device_sn"));
            state.bulbRules.put(d.sn, obj("device_sn", d.sn, "tz", r.need("tz"), "condition", jsonObject(r.need("condition"))));
        });
        does("POST", "user/:id/light_bulb_rule/delete", r -> state.bulbRules.remove(owned(r, r.need("device_sn")).sn));
        does("POST", "user/:id/accept_call", r -> {
            Device d = seen(r, r.need("sn"));
            List<String> accounts = new ArrayList<>(List.of(d.ownerId));
            for (Share s : state.shares) if (s.sn.equals(d.sn) && s.status.equals("accepted")) accounts.add(s.toId);
            // The answering account too: its other phones, which share its topic, stop ringing (the
            // answering one no longer rings for this sn).
            for (String id : accounts) state.publish(id, "stop_call", obj("sn", d.sn));
        });

        on("GET", "user/:id/device/all_share", r -> {
            List<Object> l = new ArrayList<>();
            for (Share s : state.shares) if (s.toId.equals(r.user.id)) l.add(obj("sn", s.sn, "status", s.status, "email", state.users.get(s.fromId).email));
            return l;
        });
        does("POST", "user/:id/device/share", r -> {
            Device d = owned(r, r.need("sn"));
            User to = state.user(r.need("to_email").trim());
            if (to == null) throw new Err(1023, "No account with this email");
            if (to == r.user) throw new Err(1013, "You cannot share a device with yourself");
            long count = state.shares.stream().filter(s -> s.sn.equals(d.sn)).count();
            if (state.shares.stream().anyMatch(s -> s.sn.equals(d.sn) && s.toId.equals(to.id))) return;
            if (count >= 10) throw new Err(1025, "This device is shared with too many people");
            state.shares.add(new Share(d.sn, r.user.id, to.id));
            state.publish(to.id, "device_share", obj("sn", d.sn, "did", d.did, "from_email", r.user.email));
        });
        does("POST", "user/:id/device/respond_share", r -> {
            String sn = r.need("sn");
            Share share = state.shares.stream().filter(s -> s.sn.equals(sn) && s.toId.equals(r.user.id) && s.status.equals("pending"))
                .findFirst().orElseThrow(() -> new Err(1024, 404, "No pending share of " + sn, null));
            if (r.bool("accepted")) share.status = "accepted";
            else state.shares.remove(share);
        });
        does("POST", "user/:id/device/remove_user", r -> {
            String sn = r.need("sn"), target = r.need("target_user_uuid");
            Device d = target.equals(r.user.id) ? seen(r, sn) : owned(r, sn);
            if (!state.shares.removeIf(s -> s.sn.equals(d.sn) && s.toId.equals(target))) throw new Err(1023, "The device is not shared with this user");
            state.publish(target, "remove_share", obj("sn", d.sn));
        });
        on("GET", "v2/user/:id/device/shared_to_users", r -> {
            Device d = owned(r, r.need("sn"));
            List<Object> l = new ArrayList<>();
            for (Share s : state.shares) {
                User u = state.users.get(s.toId);
                if (s.sn.equals(d.sn)) l.add(obj("uuid", u.id, "email", u.email, "username", u.username, "status", s.status));
            }
            return l;
        });

        on("POST", "user/:id/subscription/activate_trial", r -> {
            Device d = owned(r, r.need("sn"));
            int status = state.status(d);
            if (d.trialUsed || status == 2 || status == 4) throw new Err(1013, "This device is not eligible for a free trial");
            d.trialUsed = true;
            d.subStatus = 2;
            // A trial always runs exactly 30 days from activation. Its start is never stored,
            // which is why payments derives it as end minus 30 days.
            d.subEnd = state.now() + 30 * State.DAY;
            return subscription(d);
        });
        on("GET", "user/:id/payments", r -> {
            List<Object> l = new ArrayList<>();
            for (Device d : state.visibleDevices(r.user)) {
                if (d.ownerId.equals(r.user.id) && state.status(d) == 4) l.add(obj("subscription_id", "sub_" + d.sn, "subscription_end", d.subEnd, "sn", d.sn, "name", d.name));
            }
            return l;
        });
        on("GET", "v2/user/:id/payments", r -> payments(r.user));
        does("POST", "user/:id/payment/cancel", r -> {
            String id = r.need("subscription_id");
            Purchase p = purchase(r.user, id);
            if (p != null) {
                p.end = state.now() - 1;
                for (String sn : p.selected) if (state.devices.containsKey(sn)) state.devices.get(sn).subEnd = p.end;
                return;
            }
            Device d = id.startsWith("sub_") ? state.devices.get(id.substring(4)) : null;
            if (d == null || !d.ownerId.equals(r.user.id) || state.status(d) != 4) throw new Err(1013, "No active subscription " + id);
            d.subEnd = state.now() - 1;
        });
        does("POST", "user/:id/app_purchase/create_intent", r -> state.intents.add(r.user.id + "|" + r.need("product_id")));
        does("POST", "user/:id/app_purchase/create", r -> {
            String product = r.need("product_id"), purchaseToken = r.need("purchase_token");
            for (Purchase p : state.purchases) if (p.purchaseToken.equals(purchaseToken) && p.userId.equals(r.user.id)) return;
            // No app store is asked: a matching create_intent from the same user is all a purchase
            // needs, and each intent allows only one purchase.
            if (!state.intents.remove(r.user.id + "|" + product)) throw new Err(1013, "No purchase intent for " + product);
            // The plan's device limit is read from the last run of digits in the product id. For
            // example, "cloud_plus_4" and "family5yearly" give 4 and 5. With no digits, replaceAll
            // leaves the whole id, which fails the digit check, so the limit is 1.
            String digits = product.replaceAll("^.*?(\\d+)\\D*$", "$1");
            Purchase p = new Purchase(r.user.id, r.need("order_id"), product, r.need("platform"), purchaseToken, state.now(),
                digits.matches("\\d+") ? Integer.parseInt(digits) : 1);
            Purchase old = active(r.user);
            state.purchases.add(p);
            if (old != null) {
                state.purchases.remove(old);
                select(p, old.selected.subList(0, Math.min(p.limit, old.selected.size())), old.selected);
            }
        });
        does("POST", "user/:id/app_purchase/update_sns", r -> {
            Purchase p = purchase(r.user, r.need("transaction_id"));
            if (p == null || p.end < state.now()) throw new Err(1013, "No active plan " + r.s("transaction_id"));
            List<String> sns = new ArrayList<>(new LinkedHashSet<>(r.list("sn")));
            for (String sn : sns) owned(r, sn);
            if (sns.size() > p.limit) throw new Err(1025, "This plan covers " + p.limit + " devices");
            select(p, sns, p.selected);
        });
        on("GET", "user/:id/shopify/product/get", r -> map(state.products, m -> {
            Map<String, Object> c = new LinkedHashMap<>(m);
            c.put("online_store_url", abs((String) m.get("online_store_url")));
            c.put("image", abs((String) m.get("image")));
            return c;
        }));
    }

    private Purchase purchase(User u, String transactionId) {
        for (Purchase p : state.purchases) if (p.userId.equals(u.id) && p.transactionId.equals(transactionId)) return p;
        return null;
    }

    private Purchase active(User u) {
        for (Purchase p : state.purchases) if (p.userId.equals(u.id) && p.end >= state.now()) return p;
        return null;
    }

    /** The plan now covers sns (active until its end); devices it covered before and no longer do become inactive. */
    private void select(Purchase p, List<String> sns, List<String> before) {
        for (String sn : before) {
            Device d = state.devices.get(sn);
            if (d != null && !sns.contains(sn)) { d.subStatus = 1; d.subEnd = 0; }
        }
        for (String sn : sns) {
            Device d = state.devices.get(sn);
            if (d != null) { d.subStatus = 4; d.subEnd = p.end; }
        }
        p.selected = new ArrayList<>(sns);
    }

    private Map<String, Object> payments(User u) {
        List<Device> owned = new ArrayList<>();
        for (Device d : state.devices.values()) if (d.ownerId.equals(u.id)) owned.add(d);
        Purchase p = active(u);
        List<Object> storage = new ArrayList<>(), eligible = new ArrayList<>(), inTrial = new ArrayList<>();
        long now = state.now();
        for (Device d : owned) {
            int status = state.status(d);
            // start is not stored. It is taken as 30 days before the end, so a plan bought or
            // changed mid-term shows a start that never happened.
            if (status == 4) storage.add(obj("end", d.subEnd, "name", d.name, "sn", d.sn, "start", d.subEnd - 30 * State.DAY));
            if (status == 2) inTrial.add(obj("name", d.name, "sn", d.sn, "start", d.subEnd - 30 * State.DAY, "end", d.subEnd, "kind", d.kind));
            if (status == 1 && !d.trialUsed) eligible.add(obj("name", d.name, "sn", d.sn, "start", now, "kind", d.kind)); // no end: not in trial yet
        }
        Map<String, Object> service = obj("device_limit", p == null ? 0 : p.limit,
            "device_records", map(owned, d -> obj("kind", d.kind, "name", d.name, "sn", d.sn)), "end", p == null ? 0 : p.end,
            "platform", p == null ? "android" : p.platform, "product_id", p == null ? null : p.productId,
            "selected_sns", p == null ? List.of() : p.selected, "start", p == null ? 0 : p.start,
            "transaction_id", p == null ? null : p.transactionId, "name", p == null ? "" : p.productId);
        return obj("cloud_service", service, "cloud_storage", storage, "trials", obj("eligible", eligible, "in_trial", inTrial));
    }

    // ---------------------------------------------------------------------------------------------
    // events, security modes and rules

    private static int version(int kind) {
        return switch (kind) {
            case 3, 12, 6 -> 3;
            case 4, 5 -> 4;
            case 8 -> 5;
            case 9 -> 6;
            case 10, 14 -> 7;
            case 13 -> 8;
            default -> 2;
        };
    }

    private boolean cloud(Device d) {
        int s = state.status(d);
        return s == 2 || s == 4;
    }

    private Map<String, Object> eventJson(Event e, User viewer) {
        Device d = state.devices.get(e.sn);
        boolean cloud = cloud(d);
        return obj("event_uuid", e.uuid, "kind", e.kind, "thumbnail", obj("thumbnail_url", abs("media/thumb/" + e.uuid + ".jpg")),
            "video_urls", cloud ? List.of(abs("media/video/" + e.uuid + ".mp4")) : List.of(),
            "srs_cookies", cloud ? obj("srs_token", e.uuid) : obj(), "duration", e.duration, "filename", e.filename,
            "timestamp", String.valueOf(e.timestamp), "db_timestamp", String.valueOf(e.timestamp), "timezone", e.timezone,
            "device_sn", e.sn, "device_name", d.name, "did", d.did, "dsk", d.dsk, "init_string", d.initString,
            "ownership", d.ownerId.equals(viewer.id) ? 1 : 0, "storage", e.storage, "version", version(d.kind), "profile_id", e.profileId);
    }

    /** Events of the devices the user sees (all of them, or those of sns), newest first. */
    private List<Event> events(Req r, List<String> sns) {
        List<Event> l = new ArrayList<>();
        for (Event e : state.events) {
            Device d = state.devices.get(e.sn);
            if (d != null && state.sees(r.user, d) && (sns.isEmpty() || sns.contains(e.sn))) l.add(e);
        }
        l.sort(Comparator.comparingLong((Event e) -> e.timestamp).reversed());
        return l;
    }

    private Map<String, Object> modeJson(Mode m) {
        return obj("uuid", m.uuid, "kind", m.kind, "name", m.name, "description", m.description,
            "notification_condition", m.notification, "record_condition", m.record);
    }

    private Mode mode(Req r, String uuid) {
        Mode m = state.modes.get(uuid);
        if (m == null || !m.userId.equals(r.user.id)) throw new Err(1013, "No such security mode");
        return m;
    }

    private void editMode(Mode m, Req r) {
        m.notification = jsonObject(r.need("notification_condition"));
        m.record = jsonObject(r.need("record_condition"));
        m.name = r.need("name");
        m.description = r.s("description") == null ? "" : r.s("description");
        m.timeDiff = r.s("time_diff");
        m.tz = r.s("tz");
    }

    private void eventsAndModes() {
        on("GET", "v2/user/:id/event/all", r -> {
            long kind = r.num("kind", -1), before = r.num("before", Long.MAX_VALUE), limit = r.num("limit", 20);
            String profile = r.s("profile_id");
            List<Object> l = new ArrayList<>();
            for (Event e : events(r, r.list("sn"))) {
                if (l.size() >= limit) break;
                if ((kind < 0 || e.kind == kind) && e.timestamp < before && (profile == null || profile.isEmpty() || profile.equals(e.profileId))) {
                    l.add(eventJson(e, r.user));
                }
            }
            return l;
        });
        on("GET", "v2/user/:id/event/range", r -> {
            Device d = seen(r, r.need("sn"));
            long start = r.num("start", 0), end = r.num("end", Long.MAX_VALUE), kind = r.num("kind", -1);
            List<Event> l = events(r, List.of(d.sn));
            l.removeIf(e -> e.timestamp < start || e.timestamp > end || (kind >= 0 && e.kind != kind));
            l.sort(Comparator.comparingLong(e -> e.timestamp));
            return map(l, e -> obj("profile_id", e.profileId, "timestamp", e.timestamp, "kind", e.kind, "duration", e.duration,
                "filename", e.filename, "thumbnail", obj("thumbnail_url", abs("media/thumb/" + e.uuid + ".jpg"))));
        });
        on("GET", "user/:id/notification/event", r -> {
            Device d = seen(r, r.need("sn"));
            long ts = r.num("timestamp", 0);
            Event e = events(r, List.of(d.sn)).stream().filter(x -> Math.abs(x.timestamp - ts) <= 300)
                .min(Comparator.comparingLong(x -> Math.abs(x.timestamp - ts))).orElseThrow(() -> new Err(1013, "No event at this time"));
            Map<String, Object> j = eventJson(e, r.user);
            return obj("uuid", e.uuid, "video_urls", j.get("video_urls"), "timestamp", e.timestamp, "timezone", e.timezone,
                "version", j.get("version"), "filename", e.filename, "storage", e.storage, "sn", d.sn, "did", d.did, "dsk", d.dsk,
                "initString", d.initString, "srs_cookies", j.get("srs_cookies"));
        });
        does("POST", "user/:id/event/remove", r -> {
            List<String> ids = r.list("event_ids");
            state.events.removeAll(events(r, List.of()).stream().filter(e -> ids.contains(e.uuid)).toList());
        });
        does("POST", "user/:id/event/remove_by_date", r -> {
            Device d = seen(r, r.need("sn"));
            String date = r.need("date").replace("-", "").replace("/", "");
            long diff = r.num("time_diff", 0);
            // time_diff is taken as seconds, but a magnitude over 50,400 (14 hours) is read as
            // milliseconds. For example, 3600000 becomes 3600 seconds, and -25200 stays as -7
            // hours.
            long offset = Math.abs(diff) > 50_400 ? diff / 1000 : diff;
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            state.events.removeIf(e -> e.sn.equals(d.sn) && f.format(new Date((e.timestamp + offset) * 1000)).equals(date));
        });
        does("POST", "user/:id/report_detection", r -> {
            Map<String, Object> m = r.rest();
            m.put("user_uuid", r.user.id);
            state.reports.add(m);
        });
        on("GET", "user/:id/sentry/sound", r -> List.of(obj("name", "Siren", "url", abs("media/sound/siren.wav")),
            obj("name", "Alarm", "url", abs("media/sound/alarm.wav")), obj("name", "Dog bark", "url", abs("media/sound/dog.wav"))));

        on("GET", "v2/user/:id/security_mode/get", r -> {
            List<Object> l = new ArrayList<>();
            for (Mode m : state.modes.values()) if (m.userId.equals(r.user.id)) l.add(modeJson(m));
            return l;
        });
        does("POST", "v2/user/:id/security_mode/create", r -> {
            Mode m = new Mode(r.user.id, 3, r.need("name"), "");
            editMode(m, r);
            state.modes.put(m.uuid, m);
        });
        does("POST", "v2/user/:id/security_mode/update", r -> editMode(mode(r, r.need("uuid")), r));
        does("POST", "user/:id/security_mode/delete", r -> {
            Mode m = mode(r, r.need("uuid"));
            if (m.kind != 3) throw new Err(101, 403, "Built-in modes cannot be deleted", null);
            state.modes.remove(m.uuid);
            for (Device d : state.devices.values()) if (d.modeUuid.equals(m.uuid)) d.modeUuid = "";
        });
        on("GET", "user/:id/rule/get", r -> {
            List<Object> l = new ArrayList<>();
            for (Device d : state.visibleDevices(r.user)) {
                if (!d.ownerId.equals(r.user.id)) continue;
                Mode m = state.modes.get(d.modeUuid);
                l.add(obj("sn", d.sn, "device_name", d.name, "device_kind", d.kind, "mode_uuid", d.modeUuid,
                    "mode_name", m == null ? null : m.name, "supported", d.kind != 2 && d.kind != 7));
            }
            return l;
        });
        does("POST", "user/:id/rule/create", r -> {
            String uuid = r.s("uuid") == null || r.s("uuid").isEmpty() ? "" : mode(r, r.s("uuid")).uuid;
            List<Device> list = new ArrayList<>();
            for (String sn : r.list("sn")) list.add(owned(r, sn));
            for (Device d : list) d.modeUuid = uuid;
        });
    }

    // ---------------------------------------------------------------------------------------------
    // quick replies, faces, support, configuration

    private FaceProfile face(Req r, String sn, String id) {
        for (FaceProfile p : state.faces) if (p.sn.equals(sn) && p.id.equals(id)) return p;
        throw new Err(1013, "No such face profile");
    }

    private FaceImage faceImage(String sn, String faceId) {
        for (FaceImage i : state.faceImages) if (i.sn.equals(sn) && i.faceId.equals(faceId)) return i;
        throw new Err(1013, "No such face image");
    }

    /** Moves a face image to another profile; an unlabeled profile left without images goes away. */
    private void moveImage(FaceImage img, String profileId) {
        String old = img.profileId;
        img.profileId = profileId;
        boolean left = state.faceImages.stream().anyMatch(i -> i.profileId.equals(old));
        if (!left) state.faces.removeIf(p -> p.id.equals(old) && p.name == null);
    }

    private Map<String, Object> upload(String key) {
        // The bucket name is fixed, and the upload URL points back at this server's upload/ path,
        // where raw stores the body under the same key that files/ serves.
        return obj("uuid", UUID.randomUUID().toString(), "upload_url", abs("upload/" + key), "s3_bucket", "stand-in", "s3_key", key);
    }

    private void rest() {
        on("GET", "user/:id/quick_reply/get", r -> {
            List<Object> l = new ArrayList<>();
            for (QuickReply q : state.replies) {
                if (q.userId.equals(r.user.id)) l.add(obj("reply_uuid", q.uuid, "name", q.name, "download_url", abs("files/" + q.key)));
            }
            return l;
        });
        on("POST", "user/:id/quick_reply/upload", r -> {
            QuickReply q = new QuickReply(r.user.id, r.need("name"), "quick_reply/" + UUID.randomUUID() + ".wav");
            state.replies.add(q);
            Map<String, Object> u = upload(q.key);
            u.put("uuid", q.uuid);
            return u;
        });
        on("POST", "user/:id/quick_reply/delete", r -> {
            String uuid = r.need("uuid");
            for (QuickReply q : state.replies) {
                if (q.uuid.equals(uuid) && q.userId.equals(r.user.id)) {
                    state.replies.remove(q);
                    state.files.remove(q.key);
                    return null;
                }
            }
            throw new Err(1013, "No such quick reply");
        });

        on("GET", "user/:id/face/profiles", r -> {
            Device d = seen(r, r.need("sn"));
            String label = r.s("label");
            long before = r.num("before", Long.MAX_VALUE), limit = r.num("limit", 20);
            List<FaceProfile> l = new ArrayList<>();
            for (FaceProfile p : state.faces) {
                boolean labeled = p.name != null;
                if (p.sn.equals(d.sn) && p.timestamp < before && (label == null || label.isEmpty() || label.equals(labeled ? "labeled" : "unlabeled"))) l.add(p);
            }
            l.sort(Comparator.comparingLong((FaceProfile p) -> p.timestamp).reversed());
            return map(l.subList(0, (int) Math.min(limit, l.size())), p -> obj("name", p.name, "timestamp", p.timestamp, "tags", p.tags,
                "image_url", abs(p.imageUrl), "profile_id", p.id));
        });
        on("GET", "user/:id/face/images", r -> {
            Device d = seen(r, r.need("sn"));
            String profile = r.s("profile_id");
            long before = r.num("before", Long.MAX_VALUE), limit = r.num("limit", 20);
            List<FaceImage> l = new ArrayList<>();
            for (FaceImage i : state.faceImages) {
                if (i.sn.equals(d.sn) && i.timestamp < before && (profile == null || profile.isEmpty() || profile.equals(i.profileId))) l.add(i);
            }
            l.sort(Comparator.comparingLong((FaceImage i) -> i.timestamp).reversed());
            return map(l.subList(0, (int) Math.min(limit, l.size())), i -> obj("face_id", i.faceId, "image_url", abs("media/face/" + i.faceId + ".jpg"),
                "profile_id", i.profileId, "video_url_v2", cloud(d) ? abs("media/video/" + i.eventUuid + ".mp4") : null, "event_uuid", i.eventUuid,
                "event_filename", d.sn + "_" + i.timestamp + ".mp4", "event_version", version(d.kind), "event_timezone", "UTC",
                "event_timestamp", i.timestamp, "did", d.did, "dsk", d.dsk, "init_string", d.initString, "timestamp", i.timestamp));
        });
        on("GET", "user/:id/face/tags", r -> {
            // These four tags are always offered, followed by any tags on profiles of devices the
            // user sees, with duplicates dropped in first-seen order.
            LinkedHashSet<String> tags = new LinkedHashSet<>(List.of("Family", "Friend", "Neighbor", "Delivery"));
            for (FaceProfile p : state.faces) if (state.devices.containsKey(p.sn) && state.sees(r.user, state.devices.get(p.sn))) tags.addAll(p.tags);
            return new ArrayList<>(tags);
        });
        on("GET", "user/:id/face/profile_picture_upload_url", r -> {
            FaceProfile p = face(r, seen(r, r.need("sn")).sn, r.need("profile_id"));
            String key = "face/" + p.id + "-" + System.nanoTime() + ".jpg";
            p.imageUrl = "files/" + key;
            return upload(key);
        });
        does("POST", "user/:id/face/add_profile", r -> {
            Device d = owned(r, r.need("sn"));
            FaceImage img = faceImage(d.sn, r.need("face_id"));
            FaceProfile p = new FaceProfile(d.sn);
            p.name = r.need("name");
            p.tags = r.list("tags");
            p.timestamp = img.timestamp;
            p.imageUrl = "media/face/" + img.faceId + ".jpg";
            state.faces.add(p);
            moveImage(img, p.id);
        });
        does("POST", "user/:id/face/update_profile", r -> {
            FaceProfile p = face(r, owned(r, r.need("sn")).sn, r.need("profile_id"));
            p.name = r.need("name");
            p.tags = r.list("tags");
        });
        does("POST", "user/:id/face/change_profile", r -> {
            Device d = owned(r, r.need("sn"));
            moveImage(faceImage(d.sn, r.need("face_id")), face(r, d.sn, r.need("new_profile_id")).id);
        });
        does("POST", "user/:id/face/remove_profile", r -> {
            Device d = owned(r, r.need("sn"));
            List<String> ids = r.list("profile_ids");
            state.faces.removeIf(p -> p.sn.equals(d.sn) && ids.contains(p.id));
            state.faceImages.removeIf(i -> i.sn.equals(d.sn) && ids.contains(i.profileId));
        });
        does("POST", "user/:id/face/remove_image", r -> {
            Device d = owned(r, r.need("sn"));
            FaceImage img = faceImage(d.sn, r.need("face_id"));
            state.faceImages.remove(img);
            if (state.faceImages.stream().noneMatch(i -> i.profileId.equals(img.profileId))) state.faces.removeIf(p -> p.id.equals(img.profileId) && p.name == null);
        });

        on("GET", "mobile/initialize", r -> state.config);
        does("POST", "logging", r -> state.logs.add(obj("user_uuid", r.s("user_uuid"), "payload", r.s("payload"))));
        // The token is a fixed hash of the user id, not one issued by Zendesk, so the same user
        // always gets the same value.
        on("GET", "user/:id/support/zendesk_token", r -> "zd-" + Integer.toHexString(r.user.id.hashCode()));
        on("POST", "user/:id/support/send_message", r -> {
            Map<String, Object> m = r.rest();
            m.put("user_uuid", r.user.id);
            // Ticket names count up from T1000 over all users, in the order messages arrive. No
            // ticket is opened anywhere else.
            m.put("ticket", "T" + (1000 + state.messages.size()));
            state.messages.add(m);
            return List.of((String) m.get("ticket"));
        });
        on("GET", "user/:id/ad/get", r -> state.ads);
        on("GET", "user/:id/alexa/account_link", r -> alexa(r.user));
        on("POST", "user/:id/alexa/enable_skill", r -> {
            r.user.alexaLinked = true;
            Map<String, Object> m = r.rest();
            m.put("alexa_skill_linked", r.user.id);
            state.logs.add(m);
            return alexa(r.user);
        });
    }

    private Map<String, Object> alexa(User u) {
        return obj("alexa_url", abs("alexa/app-link?user=" + u.id), "lwa_url", abs("alexa/lwa?user=" + u.id));
    }

    // ---------------------------------------------------------------------------------------------

    /** Publishes each account event to an MQTT 3.1.1 broker (QoS 0, one short connection per event). */
    public static final class Mqtt implements BiConsumer<String, String> {
        private final String host, user, password;
        private final int port;
        private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r, "cloud-mqtt"); t.setDaemon(true); return t; });

        public Mqtt(String hostPort, String user, String password) {
            host = hostPort.substring(0, hostPort.lastIndexOf(':'));
            port = Integer.parseInt(hostPort.substring(hostPort.lastIndexOf(':') + 1));
            this.user = user;
            this.password = password;
        }

        @Override
        public void accept(String topic, String message) { worker.submit(() -> send(topic, message)); }

        private void send(String topic, String message) {
            try (Socket s = new Socket(host, port)) {
                s.setSoTimeout(5000);
                OutputStream out = s.getOutputStream();
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                str(b, "MQTT");
                b.write(4);
                b.write(0x02 | (user != null ? 0x80 : 0) | (password != null ? 0x40 : 0));
                b.write(0);
                // The keep-alive is 30 seconds. 0x02 asks for a clean session, and the user and
                // password flags are set only for values that are present, so a broker that
                // requires a login refuses the connection when the stub.mqtt properties are unset.
                b.write(30);
                str(b, "stub-cloud-" + Long.toHexString(System.nanoTime()));
                if (user != null) str(b, user);
                if (password != null) str(b, password);
                packet(out, 0x10, b.toByteArray());
                // CONNACK is four bytes, and its last byte is the return code, 0 meaning accepted.
                // Only this refusal, or a socket error, is logged: a QoS 0 publish gets no
                // acknowledgement, so a message the broker drops after this point goes unnoticed.
                byte[] ack = s.getInputStream().readNBytes(4);
                if (ack.length < 4 || ack[3] != 0) throw new IOException("broker refused the connection");
                b.reset();
                str(b, topic);
                b.write(message.getBytes(StandardCharsets.UTF_8));
                packet(out, 0x30, b.toByteArray());
                packet(out, 0xE0, new byte[0]);
            } catch (IOException e) {
                System.out.println("[cloud] MQTT publish to " + topic + " failed: " + e);
            }
        }

        private static void str(ByteArrayOutputStream b, String s) {
            byte[] d = s.getBytes(StandardCharsets.UTF_8);
            b.write(d.length >> 8);
            b.write(d.length & 0xff);
            b.write(d, 0, d.length);
        }

        private static void packet(OutputStream out, int type, byte[] body) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(type);
            int n = body.length;
            do {
                int digit = n % 128;
                n /= 128;
                b.write(n > 0 ? digit | 128 : digit);
            } while (n > 0);
            b.write(body);
            out.write(b.toByteArray());
            out.flush();
        }
    }
}
