package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.BiConsumer;

import static stubs.server.Json.obj;

/**
 * The in-memory state of the stand-in cloud API (accounts, tokens, devices, shares, events, security
 * modes, subscriptions ...) and the Java API that tests and the start command seed it with. Every
 * public method is synchronized on this object, as are the HTTP handlers.
 */
public final class State {
    public static final long DAY = 86_400;
    /** kind (the app's DeviceType value) -> model name, as the firmware list keys them. */
    static final Map<Integer, String> MODELS = new LinkedHashMap<>();
    static {
        String[] m = {"1:W0001", "2:B0210", "3:Y0410", "4:Y0310", "5:Y0510", "6:Y0210", "7:B0110", "8:Y0110",
            "9:Y0910", "10:BA530", "12:Y0420", "13:BA540", "14:BA531"};
        for (String s : m) MODELS.put(Integer.valueOf(s.split(":")[0]), s.split(":")[1]);
    }

    /** Lifetime of a new sign-in token, in seconds (system property stub.tokenLifetime, default 30 days). */
    public long tokenLifetime = Long.getLong("stub.tokenLifetime", 30 * DAY);
    /** Added to the wall clock (seconds): lets a test move time forward, e.g. past a trial's end. */
    public long clockOffset;
    /** Receives (topic, JSON message) for each MQTT event the cloud sends; every one is also kept in published. */
    public BiConsumer<String, String> publisher;
    public final List<Map<String, Object>> published = new ArrayList<>();
    /** mobile/initialize answer; tests may change any key (e.g. put "startup_dialog"). */
    public final Map<String, Object> config = obj("sentry_dsn", "", "enable_zendesk_live_chat", true,
        "aes_whitelist", new ArrayList<>(), "new_player_whitelist", new ArrayList<>(), "old_player_blacklist", new ArrayList<>(),
        "enable_b0210", true, "enable_y0410", true, "enable_y0310", true, "enable_ba530", true, "enable_ba540", true,
        "enable_y0210", true, "enable_y0510", true, "enable_y0110", true, "enable_b0110", true, "enable_y0910", true,
        "enable_store", true, "p2p_server_use", new ArrayList<>(), "p2p_server_usw", new ArrayList<>(),
        "p2p_server_eu", new ArrayList<>(), "p2p_server_au", new ArrayList<>(), "startup_dialog", null,
        "latest_android_version", null);
    /** Latest firmware per model name ("doorbell" for W0001), answered by firmware/latest_version. */
    public final Map<String, Map<String, Object>> latestFirmware = new LinkedHashMap<>();
    public final List<Map<String, Object>> ads = new ArrayList<>();
    public final List<Map<String, Object>> products = new ArrayList<>(List.of(
        obj("title", "Indoor Camera", "online_store_url", "store/indoor-camera", "min_price", 39.99, "max_price", 39.99, "image", "media/store/indoor.png"),
        obj("title", "Chime", "online_store_url", "store/chime", "min_price", 19.99, "max_price", 24.99, "image", "media/store/chime.png")));
    /** What the app sent that has no other effect: analytics payloads, detection reports, support messages, alexa skill links. */
    public final List<Map<String, Object>> logs = new ArrayList<>(), reports = new ArrayList<>(), messages = new ArrayList<>();

    String baseUrl = "http://127.0.0.1/";
    final Random random = new Random();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final List<Share> shares = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    final Map<String, Mode> modes = new LinkedHashMap<>();
    final Map<String, PairToken> pairTokens = new HashMap<>();
    /** The pairing token made last for each parent sn ("" for a device without one), which a device in pairing mode takes. */
    final Map<String, String> newestPairToken = new HashMap<>();
    final Map<String, Long> snoozes = new HashMap<>();
    final List<QuickReply> replies = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<FaceProfile> faces = new ArrayList<>();
    final List<FaceImage> faceImages = new ArrayList<>();
    final Map<String, Map<String, Object>> bulbRules = new HashMap<>();
    final List<Purchase> purchases = new ArrayList<>();
    final List<String> intents = new ArrayList<>();

    public State() {
        for (String model : MODELS.values()) {
            latestFirmware.put(model.equals("W0001") ? "doorbell" : model, obj("firmware_version", "1.2.0", "base_version", "1.2.0",
                "871_version", "1.2.0", "t30_version", "1.2.0", "mc_version", "1.2.0", "minimum_firmware_version", "1.0.0",
                "minimum_base_version", "1.0.0", "minimum_871_version", "1.0.0", "minimum_t30_version", "1.0.0", "minimum_mc_version", "1.0.0"));
        }
    }

    // ---- entities (public fields: tests may read and change them) ----

    public static final class User {
        public final String id = UUID.randomUUID().toString(), email;
        public String password, username, verificationCode, twoFactorCode, resetCode, pushToken, pushLanguage;
        public boolean verified, allowPush = true, allowCall = true, twoFactor, enableCloud = true, policyRead, alexaLinked;
        public final String mqttClientId, mqttUsername, mqttPassword;
        /** Device order set by device_order/update (serial numbers). */
        public List<String> order = new ArrayList<>();

        User(String email, String password, boolean verified, Random r) {
            this.email = email;
            this.password = password;
            this.verified = verified;
            mqttClientId = "android-" + id.substring(0, 8) + "-" + Long.toHexString(r.nextLong());
            mqttUsername = "u-" + id;
            mqttPassword = Long.toHexString(r.nextLong()) + Long.toHexString(r.nextLong());
        }
    }

    static final class Token {
        final String value;
        final User user;
        final boolean full;
        long expires, lastActive;
        String model;

        Token(String value, User user, boolean full) { this.value = value; this.user = user; this.full = full; }
    }

    public static final class Device {
        public final String sn;
        public int kind;
        public String name, ownerId, did, dsk, initString, model, parentSn, baseVersion = "1.0.0", modeUuid = "";
        /** Subscription: 1 inactive, 2 trial, 4 active, 3/5/6 expired; end in seconds. */
        public int subStatus = 1;
        public long subEnd, created;
        public boolean trialUsed, remindPir;
        public final Map<String, Object> settings = obj("live_channel", 0, "notification_sound", "default",
            "allow_ring_notification", true, "allow_motion_notification", true, "allow_human_notification", true,
            "allow_pet_notification", true, "allow_vehicle_notification", true, "allow_volume_notification", true,
            "allow_baby_cry", true, "with_image_notification", true, "allow_facial_recognition", false);
        public final Map<String, Object> firmware = obj("firmware_version", "1.0.0", "base_version", "1.0.0",
            "871_version", "1.0.0", "t30_version", "1.0.0", "mc_version", "1.0.0");
        public List<String> pairedOrder = new ArrayList<>();
        public final List<Map<String, Object>> ringtones = new ArrayList<>();

        Device(String sn) { this.sn = sn; }
    }

    public static final class Event {
        public final String uuid = UUID.randomUUID().toString(), sn;
        public int kind, duration = 15;
        public long timestamp;
        public String filename, timezone = "UTC", profileId;
        public boolean storage = true;

        Event(String sn) { this.sn = sn; }
    }

    static final class Share {
        final String sn, fromId, toId;
        String status = "pending";

        Share(String sn, String fromId, String toId) { this.sn = sn; this.fromId = fromId; this.toId = toId; }
    }

    static final class Mode {
        final String uuid = UUID.randomUUID().toString(), userId;
        final int kind;
        String name, description, tz = "UTC", timeDiff = "0";
        Object notification, record;

        Mode(String userId, int kind, String name, String description) {
            this.userId = userId; this.kind = kind; this.name = name; this.description = description;
            notification = obj("condition", new ArrayList<>(), "default_allow", kind != 1);
            record = obj("condition", new ArrayList<>(), "default_allow", true);
        }
    }

    static final class PairToken {
        final String token, userId, baseSn;
        String boundSn;
        boolean rejected, firstTime;

        PairToken(String token, String userId, String baseSn) { this.token = token; this.userId = userId; this.baseSn = baseSn; }
    }

    static final class QuickReply {
        final String uuid = UUID.randomUUID().toString(), userId, name, key;

        QuickReply(String userId, String name, String key) { this.userId = userId; this.name = name; this.key = key; }
    }

    public static final class FaceProfile {
        public final String id = UUID.randomUUID().toString(), sn;
        /** null: an unlabeled face the camera grouped by itself. */
        public String name, imageUrl;
        public List<String> tags = new ArrayList<>();
        public long timestamp;

        FaceProfile(String sn) { this.sn = sn; }
    }

    static final class FaceImage {
        final String faceId = UUID.randomUUID().toString(), sn;
        String profileId, eventUuid = "";
        long timestamp;

        FaceImage(String sn, String profileId, long timestamp) { this.sn = sn; this.profileId = profileId; this.timestamp = timestamp; }
    }

    static final class Purchase {
        final String userId, transactionId, productId, platform, purchaseToken;
        final long start;
        long end;
        final int limit;
        List<String> selected = new ArrayList<>();

        Purchase(String userId, String transactionId, String productId, String platform, String purchaseToken, long start, int limit) {
            this.userId = userId; this.transactionId = transactionId; this.productId = productId; this.platform = platform;
            this.purchaseToken = purchaseToken; this.start = start; this.end = start + 30 * DAY; this.limit = limit;
        }
    }

    // ---- the Java seeding API ----

    public synchronized long now() { return System.currentTimeMillis() / 1000 + clockOffset; }

    /** A new account (with the two built-in security modes, Home and Away); an unverified one gets a verification code. */
    public synchronized User addUser(String email, String password, boolean verified) {
        User u = new User(email, password, verified, random);
        users.put(u.id, u);
        if (!verified) u.verificationCode = newCode("verification", email);
        Mode home = new Mode(u.id, 1, "Home", "Record events; notifications are off");
        Mode away = new Mode(u.id, 2, "Away", "Record events and notify");
        modes.put(home.uuid, home);
        modes.put(away.uuid, away);
        return u;
    }

    public synchronized User user(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    public synchronized String verificationCode(String email) { return need(email).verificationCode; }

    public synchronized String twoFactorCode(String email) { return need(email).twoFactorCode; }

    public synchronized String resetCode(String email) { return need(email).resetCode; }

    /** Adds a device owned by the account email (did, dsk and init_string derive from sn; change them on the result). */
    public synchronized Device addDevice(String email, String sn, int kind, String name) {
        return newDevice(need(email).id, sn, kind, name, null);
    }

    /** Adds a device paired to the base station baseSn (listed in its paired_devices). */
    public synchronized Device addPairedDevice(String baseSn, String sn, int kind, String name) {
        Device base = devices.get(baseSn);
        Device d = newDevice(base.ownerId, sn, kind, name, baseSn);
        base.pairedOrder.add(sn);
        return d;
    }

    public synchronized Device device(String sn) { return devices.get(sn); }

    /** A base station reports a camera it unbound: the camera leaves the account. */
    public synchronized void unbind(String sn) {
        Device d = devices.get(sn);
        if (d == null) return;
        if (d.parentSn != null && devices.containsKey(d.parentSn)) devices.get(d.parentSn).pairedOrder.remove(sn);
        removeDevice(d);
    }

    /** Shares sn with the account toEmail, already accepted or still pending. */
    public synchronized void share(String sn, String toEmail, boolean accepted) {
        Share s = new Share(sn, devices.get(sn).ownerId, need(toEmail).id);
        if (accepted) s.status = "accepted";
        shares.add(s);
    }

    /** The owner takes the share of sn with toEmail back; the account gets remove_share, as from device/remove_user. */
    public synchronized void unshare(String sn, String toEmail) {
        String to = need(toEmail).id;
        if (shares.removeIf(s -> s.sn.equals(sn) && s.toId.equals(to))) publish(to, "remove_share", obj("sn", sn));
    }

    /** Adds an event (kind 1 ring, 2 motion, 4 human ...) of device sn at timestamp (seconds). */
    public synchronized Event addEvent(String sn, int kind, long timestamp) {
        Event e = new Event(sn);
        e.kind = kind;
        e.timestamp = timestamp;
        e.filename = sn + "_" + timestamp + ".mp4";
        events.add(e);
        return e;
    }

    /** Adds a face the camera sn saw, labeled with name (or unlabeled for null), with one face image. */
    public synchronized FaceProfile addFace(String sn, String name, long timestamp) {
        FaceProfile p = new FaceProfile(sn);
        p.name = name;
        p.timestamp = timestamp;
        p.imageUrl = baseUrl + "media/face/" + p.id + ".png";
        faces.add(p);
        faceImages.add(new FaceImage(sn, p.id, timestamp));
        return p;
    }

    /** Makes every sign-in token expired: the next authenticated call answers 1008. */
    public synchronized void expireTokens() {
        for (Token t : tokens.values()) t.expires = now() - 1;
    }

    /**
     * The device side of pairing: the camera reports the pairing token the app got from
     * device/create_token. Binds sn to the token's account (a new device, or the same one again), or
     * marks the token rejected (1034) when another account owns sn. Returns the DeviceBoundInfo the
     * app then reads from device/bound, and sends the MQTT event device_sn / device_already_paired.
     */
    public synchronized Map<String, Object> bindDevice(String token, String sn, int kind, String name) {
        PairToken pt = pairTokens.get(token);
        if (pt == null) throw new IllegalArgumentException("unknown pairing token " + token);
        Device d = devices.get(sn);
        if (d != null && !d.ownerId.equals(pt.userId)) {
            pt.rejected = true;
            return null;
        }
        pt.firstTime = d == null;
        if (d == null) d = newDevice(pt.userId, sn, kind, name, pt.baseSn);
        if (pt.baseSn != null && !devices.get(pt.baseSn).pairedOrder.contains(sn)) devices.get(pt.baseSn).pairedOrder.add(sn);
        pt.boundSn = sn;
        Map<String, Object> info = boundInfo(pt);
        publish(pt.userId, pt.firstTime ? "device_sn" : "device_already_paired", info);
        return info;
    }

    public synchronized Map<String, Object> config() { return config; }

    // ---- helpers for the handlers ----

    User need(String email) {
        User u = user(email);
        if (u == null) throw new IllegalArgumentException("no account " + email);
        return u;
    }

    String newCode(String what, String email) {
        String code = String.format("%04d", random.nextInt(10_000)); // 4 digits, as the app's code field (CustomInputView) holds
        System.out.println("[cloud] " + what + " code for " + email + ": " + code);
        return code;
    }

    Device newDevice(String ownerId, String sn, int kind, String name, String parentSn) {
        Device d = new Device(sn);
        d.kind = kind;
        d.name = name;
        d.ownerId = ownerId;
        d.parentSn = parentSn;
        d.model = MODELS.getOrDefault(kind, "W0001");
        d.did = "USE-" + sn;
        d.dsk = "dsk-" + sn;
        d.initString = "127.0.0.1";
        d.created = now();
        d.ringtones.addAll(builtInRingtones());
        devices.put(sn, d);
        return d;
    }

    /** The built-in tones (type 1; an uploaded one is type 2, as the app's ringtone lists read them). */
    static List<Map<String, Object>> builtInRingtones() {
        List<Map<String, Object>> l = new ArrayList<>();
        for (int i = 1; i <= 3; i++) l.add(obj("id", i, "name", "Tone " + i, "duration", 3, "url", "media/ringtone/" + i + ".wav", "type", 1));
        return l;
    }

    Map<String, Object> boundInfo(PairToken pt) {
        Device d = devices.get(pt.boundSn);
        return obj("sn", d.sn, "did", d.did, "dsk", d.dsk, "token", pt.token, "init_string", d.initString,
            "device_name", d.name, "first_time_pairing", pt.firstTime);
    }

    /** Sends {"event": event, "data": data} to the user's MQTT topic user/<id>/event. */
    void publish(String userId, String event, Map<String, Object> data) {
        Map<String, Object> msg = obj("topic", "user/" + userId + "/event", "event", event, "data", data);
        published.add(msg);
        if (publisher != null) publisher.accept((String) msg.get("topic"), Json.write(obj("event", event, "data", data)));
    }

    /** The subscription status as of now: a trial or plan past its end has expired (3 / 5). */
    int status(Device d) {
        if (d.subStatus == 2 && d.subEnd < now()) return 3;
        if (d.subStatus == 4 && d.subEnd < now()) return 5;
        return d.subStatus;
    }

    /** The account that may see sn: its owner, or one it is shared with and accepted (null: neither). */
    boolean sees(User u, Device d) {
        Device top = d.parentSn == null ? d : devices.get(d.parentSn);
        if (top == null) return false;
        if (top.ownerId.equals(u.id)) return true;
        for (Share s : shares) if (s.sn.equals(top.sn) && s.toId.equals(u.id) && s.status.equals("accepted")) return true;
        return false;
    }

    List<Device> visibleDevices(User u) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) if (d.parentSn == null && sees(u, d)) list.add(d);
        List<String> order = u.order;
        list.sort((a, b) -> {
            int ia = order.indexOf(a.sn), ib = order.indexOf(b.sn);
            if (ia < 0 && ib < 0) return 0;
            return ia < 0 ? 1 : ib < 0 ? -1 : Integer.compare(ia, ib);
        });
        return list;
    }

    void removeDevice(Device d) {
        for (Device child : new ArrayList<>(devices.values())) if (d.sn.equals(child.parentSn)) removeDevice(child);
        devices.remove(d.sn);
        for (Share s : new ArrayList<>(shares)) {
            if (!s.sn.equals(d.sn)) continue;
            shares.remove(s);
            if (s.status.equals("accepted")) publish(s.toId, "remove_share", obj("sn", d.sn));
        }
        events.removeIf(e -> e.sn.equals(d.sn));
        faces.removeIf(f -> f.sn.equals(d.sn));
        faceImages.removeIf(f -> f.sn.equals(d.sn));
        bulbRules.remove(d.sn);
        snoozes.keySet().removeIf(k -> k.endsWith("|" + d.sn));
    }
}
