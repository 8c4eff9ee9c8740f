package stubs.device;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToIntFunction;
import java.util.function.Consumer;

/**
 * Stands in for the cameras the app reaches over P2P. It listens on 127.0.0.1 for the links of the
 * native stand-in (stubs/native/libp2p.c): "HELLO did[:dsk] server" answered by "OK 2" (tcp) or
 * "ERR code", then the app's frames: magic 0x0A0D0B09, version 1, method (1 byte, the table in
 * {@link Commands}), length, id, payload. Each command is answered from the device's own state with
 * {"r":0,"d":...} under the same id and method; a live start is followed by a short stream. A
 * link of the legacy SDK (PPCS_APIs, "HELLO ... PPCS") speaks the W0001 packets instead.
 */
public final class StandInDevice {
    static final int MAGIC = 0x0A0D0B09;

    /** One camera: its key, model family and settings. A muted camera reads but never answers. */
    public static final class Device {
        public final String did;
        public volatile String dsk;
        public volatile boolean muted;
        /** The id of the live request whose picture is streaming (0: none). */
        volatile int live;
        public final Map<String, Object> state = new ConcurrentHashMap<>();
        /** The recordings on its SD card: start (s), duration (s), type, index. */
        public final List<int[]> records = new ArrayList<>();

        Device(String did, String dsk) {
            this.did = did;
            this.dsk = dsk;
            Object[] defaults = {"signal", 80, "battery", 100, "usb_state", 1, "timezone", "UTC",
                    "recording_mode", 2, "inversion", 0, "ir_mode", 1, "wifi", "HomeWiFi", "volume", 60,
                    "watermark_mode", 1, "total_size", 32000L, "free_size", 30000L, "base_version", "1.2.3",
                    "wifi_version", "1.0.0", "mac", "00:11:22:33:44:55", "need_format", 0, "motion", 1,
                    "human", 1, "md_sense", 50, "human_sensitivity", 2, "breath_light", 1,
                    "record_sound", 1, "volume_detect", 0, "open", 1, "sensitivity", 50,
                    "human_detection", 1, "led", 0, "light_status", 1, "switch_status", 1,
                    "delay_time", 10, "duration", 15, "tone", 1, "light", 1, "resolution", 1,
                    "t30_version", "1.0.0", "mc_version", "1.0.0", "human_option", "1", "codec", 0,
                    "bulb_connect", 1, "motion_bulb_mode", 1, "human_bulb_mode", 1, "bulb_timer", 60,
                    "dismount", 0, "dismount_sense", 2, "connection_mode", 0, "temperature", 23, "humidity", 45,
                    "pet", 0, "vehicle", 0, "cry", 0, "vd_threshold", 2, "update_version", "1.2.0",
                    "htalarm_info", Map.of("enable", false, "low_temp_thd", 10, "high_temp_thd", 30,
                            "low_humidity_thd", 20, "high_humidity_thd", 80),
                    "face", 1, "sentry", 0, "sentry_sound", 0, "face_sense", 2,
                    "sound", List.of(Map.of("index", 1, "name", "Ding Dong.mp3"), Map.of("index", 2, "name", "Chime.mp3"))};
            for (int i = 0; i < defaults.length; i += 2) state.put((String) defaults[i], defaults[i + 1]);
            // The faces the camera knows (on-device facial recognition): ids of 12 characters, the
            // name field of a face picture upload
            List<Map<String, Object>> profiles = new ArrayList<>();
            profiles.add(new LinkedHashMap<>(Map.of("id", "profile-0001", "name", "Alice", "sound_mode", 0, "sound", 0,
                    "features", new ArrayList<>(List.of("feature-0001")))));
            state.put("profiles", profiles);
            int now = (int) (System.currentTimeMillis() / 1000);
            records.add(new int[]{now - 7200, 60, 1, 1});
            records.add(new int[]{now - 3600, 30, 1, 2});
        }
    }

    // Setters by name (or holder.name where a family keeps it elsewhere) -> the state key they change (value taken from "value" of the payload).
    private static final Map<String, String> SETTERS = new LinkedHashMap<>();

    static {
        String[] pairs = {"setCameraLightStatus", "light_status", "setCameraSwitchStatus", "switch_status",
                "humanSensibility", "human_sensitivity", "humanStatus", "human", "lightEnabled", "light",
                "setMotionStatus", "motion", "setNightVision", "ir_mode", "setPIRSensibility", "md_sense",
                "setRecordingDuration", "duration", "setResolution", "resolution", "setVolume", "volume",
                "setTimeZone", "timezone", "setWatermarkMode", "watermark_mode", "setCryDetection", "cry",
                "setVolumeDetection", "volume_detect", "setDismountAlertEnabled", "dismount",
                "setRecordSound", "record_sound", "setRecordingMode", "recording_mode",
                "humanDetectionMode", "human_detection", "toggleWhiteLight", "white_light",
                "lightsMotionStatus", "motion_bulb_mode", "lightsHumanStatus", "human_bulb_mode", "lightsTime", "bulb_timer",
                "setPIREnabled", "open", "setPIRDelayTime", "delay_time", "SET_DISMOUNT_SENSITIVITY", "dismount_sense",
                "setScreenFlip", "inversion", "setTracking", "tracking", "setVehicleStatus", "vehicle",
                "faceOpen", "face", "sentryModeOpen", "sentry", "nightVision", "led", "nightVisionLegacy", "led",
                "setPetStatus", "pet", "SET_FACE_SENSIBILITY", "face_sense", "setVdThreshold", "vd_threshold",
                "setTemHumDetection", "htalarm_info", "setRingtone", "tone",
                "Json.lightEnabled", "breath_light"}; // the Y0110's ring light, as its device info reports it
        for (int i = 0; i < pairs.length; i += 2) SETTERS.put(pairs[i], pairs[i + 1]);
    }

    // Queries by name -> the state key whose value is the reply's data, or {field: value} when a field is named
    private static final String[][] QUERIES = {{"getBulbConnectState", "bulb_connect"},
            {"isDismountAlertEnabled", "dismount", "mode"}, {"isLightEnabled", "light", "mode"},
            {"getDismountSensitivity", "dismount_sense", "sense"}, {"getWiFiInfo", "wifi", "ssid"},
            {"getWatermarkMode", "watermark_mode", "osd"}};

    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    /** Told the sn of each camera a base station unbinds (Hub.unbindCamera), as the cloud hears it from the station. */
    public volatile Consumer<String> unbound = sn -> { };
    private final List<Socket> links = new ArrayList<>();
    private ServerSocket server;
    /** Answers bindCamera / bindB0110 on a parent (r of the reply; null: accepted); set by {@link Pairing}. */
    public volatile ToIntFunction<Device> bindChild;

    public Device addDevice(String did, String dsk) {
        Device device = new Device(did, dsk);
        devices.put(did, device);
        return device;
    }

    /** Listens on 127.0.0.1:port (0: a free port) and answers in background threads. */
    public StandInDevice start(int port) throws IOException {
        server = new ServerSocket(port, 16, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    synchronized (links) {
                        links.add(socket);
                    }
                    Thread t = new Thread(() -> serve(socket), "stand-in-device-link");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in-device");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        synchronized (links) {
            for (Socket s : links) s.close();
            links.clear();
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            String[] hello = readLine(in).split(" ");
            String[] did = hello.length > 1 ? hello[1].split(":", 2) : new String[]{""};
            Device device = devices.get(did[0]);
            if (device == null) {
                out.write("ERR -6\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                return;
            }
            if (!device.dsk.isEmpty() && (did.length < 2 || !did[1].equals(device.dsk))) {
                out.write("ERR -23\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                return;
            }
            out.write("OK 2\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            if (hello.length > 3 && hello[3].equals("PPCS")) {
                legacy(device, in, out);
                return;
            }
            while (true) {
                int magic = in.readInt();
                in.readByte();
                int method = in.readByte() & 0xFF;
                int length = in.readInt();
                int id = in.readInt();
                byte[] payload = new byte[length];
                in.readFully(payload);
                if (magic != MAGIC) return;
                if (device.muted) continue;
                String name = Commands.BY_CODE.getOrDefault(method, "?");
                synchronized (out) {
                    answer(device, name, method, id, payload, out);
                }
            }
        } catch (IOException e) {
            // link closed
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("closed");
            line.write(c);
        }
        return line.toString(StandardCharsets.US_ASCII);
    }

    static void frame(DataOutputStream out, int method, int id, byte[] payload) throws IOException {
        out.writeInt(MAGIC);
        out.writeByte(1);
        out.writeByte(method);
        out.writeInt(payload.length);
        out.writeInt(id);
        out.write(payload);
        out.flush();
    }

    private static void reply(DataOutputStream out, int method, int id, int r, Object d) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("r", r);
        if (d != null) body.put("d", d);
        frame(out, method, id, Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> pick(Device device, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, device.state.get(k));
        return m;
    }

    private void answer(Device device, String holderAndName, int method, int id, byte[] payload, DataOutputStream out)
            throws IOException {
        String holder = holderAndName.contains(".") ? holderAndName.substring(0, holderAndName.lastIndexOf('.')) : "";
        String name = holderAndName.substring(holderAndName.lastIndexOf('.') + 1);
        Object parsed = payload.length > 0 && payload[0] == '{' ? Json.parse(new String(payload, StandardCharsets.UTF_8)) : null;
        Map<?, ?> args = parsed instanceof Map ? (Map<?, ?>) parsed : Map.of();
        Map<String, Object> s = device.state;
        if (args.get("sn") instanceof String) s.putIfAbsent("sn", args.get("sn")); // its own serial, as the app names it
        switch (name) {
            case "getDeviceInfo":
            case "getDeviceInfoBySn":
            case "versionInfo":
                reply(out, method, id, 0, new LinkedHashMap<>(s));
                return;
            case "getPIRInfo":
                Map<String, Object> pir = pick(device, "open", "sensitivity", "human_detection");
                pir.put("rect", s.getOrDefault("rect", List.of()));
                reply(out, method, id, 0, pir);
                return;
            case "getNightVision":
            case "getNightVisionY0210":
                reply(out, method, id, 0, pick(device, "led"));
                return;
            case "getCameraLightStatus":
                reply(out, method, id, 0, s.get("light_status"));
                return;
            case "getCameraSwitchStatus":
                reply(out, method, id, 0, s.get("switch_status"));
                return;
            case "getRecordingDuration":
                reply(out, method, id, 0, s.get("duration"));
                return;
            case "getPIRDelayTime":
                reply(out, method, id, 0, pick(device, "delay_time"));
                return;
            case "getVolume":
                reply(out, method, id, 0, Map.of("value", s.get("volume")));
                return;
            case "sdCardInfo":
                reply(out, method, id, 0, pick(device, "total_size", "free_size"));
                return;
            case "formatSdCard":
                s.put("free_size", s.get("total_size"));
                reply(out, method, id, 0, null);
                return;
            case "signal":
                reply(out, method, id, 0, pick(device, "signal"));
                return;
            case "getTimeZone": // the base station's zone as the app reads it: whole hours from UTC
                reply(out, method, id, 0, TimeZone.getTimeZone(String.valueOf(s.get("timezone"))).getRawOffset() / 3600000);
                return;
            case "GET_RINGTONE_INFO":
                Map<String, Object> ringtone = pick(device, "tone", "volume");
                ringtone.put("sound", s.get("tone"));
                reply(out, method, id, 0, ringtone);
                return;
            case "getVideoQuality":
            case "checkTemperature":
                reply(out, method, id, 0, name.equals("checkTemperature") ? pick(device, "temperature", "humidity") : pick(device, "resolution", "codec"));
                return;
            case "setVideoQuality":
                s.put("resolution", args.get("res"));
                s.put("codec", args.get("codec"));
                reply(out, method, id, 0, null);
                return;
            case "ringtoneList":
                reply(out, method, id, 0, Map.of("volume", s.get("volume"), "index", s.get("tone"), "sound", s.get("sound")));
                return;
            case "uploadRing": {
                // B0110: serial and name in 48 zero-padded bytes, the slot and the length (little-endian), the file
                String label = new String(payload, 0, 48, StandardCharsets.UTF_8).replace("\0", "");
                String own = String.valueOf(s.get("sn"));
                int slot = (payload[48] & 0xFF) | (payload[49] & 0xFF) << 8;
                List<Map<String, Object>> sound = new ArrayList<>();
                for (Object t : (List<?>) s.get("sound")) sound.add(new LinkedHashMap<>((Map<String, Object>) t));
                for (Map<String, Object> t : sound) {
                    if (((Number) t.get("index")).intValue() == slot) t.put("name", label.startsWith(own) ? label.substring(own.length()) : label);
                }
                s.put("sound", sound);
                reply(out, method, id, 0, null);
                return;
            }
            case "setDetectionZone":
                if (args.get("mdinfo") instanceof List) s.put("rect", args.get("mdinfo"));
                reply(out, method, id, 0, null);
                return;
            case "setWifi":
                // the base station joins the network and leaves the wired link
                s.put("wifi", args.get("s"));
                s.put("connection_mode", 0);
                reply(out, method, id, 0, null);
                return;
            case "getConnectionMode":
                reply(out, method, id, 0, String.valueOf(s.get("connection_mode")));
                return;
            case "uploadFacePic": {
                // The payload starts with the profile id, zero-padded to 12 bytes (none: a new face)
                String profile = new String(payload, 0, Math.min(12, payload.length), StandardCharsets.UTF_8).replace("\0", "");
                if (profile.isEmpty()) profile = String.format("profile-%04d", id % 10000);
                String feature = "feature-" + id;
                synchronized (s) {
                    Map<String, Object> face = face(s, profile);
                    if (face == null) {
                        face = new LinkedHashMap<>(Map.of("id", profile, "name", "", "sound_mode", 0, "sound", 0, "features", new ArrayList<>()));
                        profiles(s).add(face);
                    }
                    features(face).add(feature);
                }
                reply(out, method, id, 0, Map.of("feature_id", feature, "profile_id", profile));
                return;
            }
            case "getAllFacialData":
                synchronized (s) {
                    reply(out, method, id, 0, Map.of("facerec", s.get("face"), "sentry_mode", s.get("sentry"),
                            "has_sentry_sound", s.get("sentry_sound"), "sensitivity", s.get("face_sense"), "profiles", profiles(s)));
                }
                return;
            case "faceUpdateName":
            case "openPersonalized":
            case "delFacialData":
            case "delAllFacialData":
            case "moveFacialData":
            case "clearAllData":
            case "thoroughClearFaceData":
            case "SET_FACE_SOUND":
            case "setSentrySound":
                synchronized (s) {
                    faces(s, name, args, payload);
                }
                reply(out, method, id, 0, null);
                return;
            case "getSoundDetection":
                // The camera reports cry detection on as 0
                reply(out, method, id, 0, 1 - ((Number) s.get("cry")).intValue());
                return;
            case "updateFirmware":
            case "upgradeFirmware":
                upgrade(s, holder + "." + name, method, id, out);
                return;
            case "unbindCamera":
                if (args.get("sn") != null) unbound.accept((String) args.get("sn"));
                reply(out, method, id, 0, null);
                return;
            case "GET_RECORDS": {
                // The recordings that start within the range asked ("start" to "end", s), in time order
                long from = ((Number) args.get("start")).longValue(), to = ((Number) args.get("end")).longValue();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream records = new DataOutputStream(bytes);
                for (int[] r : device.records.stream().filter(r -> r[0] >= from && r[0] < to)
                        .sorted(java.util.Comparator.comparingInt(r -> r[0])).toArray(int[][]::new)) {
                    records.writeInt(r[0]);
                    records.writeInt(r[1]);
                    records.writeByte(r[2]);
                    records.writeByte(r[3]);
                }
                frame(out, method, id, bytes.toByteArray());
                return;
            }
            case "imageValue":
            case "snapshot":
            case "faceProfile":
            case "faceFeature":
            case "faceSearch":
            case "imageFile":
            case "videoFile":
            case "startRecording":
                transfer(holder, name, method, id, out);
                return;
            case "bindCamera":
            case "bindB0110":
                reply(out, method, id, bindChild == null ? 0 : bindChild.applyAsInt(device), null);
                return;
            case "PLAYBACK_START":
            case "PLAYBACK_STOP":
            case "PLAYBACK_SPEED":
                playback(device, name, method, id, args, out);
                return;
            case "deleteVideo":
            case "removeDeviceSDAllDay":
                deleteRecords(device, name, args);
                reply(out, method, id, 0, null);
                return;
            case "openCommand":
                // A camera in sleep mode (switched off) refuses the live with 14
                if (Integer.valueOf(0).equals(s.get("switch_status"))) {
                    reply(out, method, id, 14, null);
                    return;
                }
                reply(out, method, id, 0, pick(device, "resolution"));
                if (!args.containsKey("open") || ((Number) args.get("open")).intValue() == 1) stream(holder, id, out);
                video(device, holder, id, args, payload, out);
                return;
            default:
                break;
        }
        for (String[] query : QUERIES) {
            if (query[0].equals(name)) {
                reply(out, method, id, 0, query.length > 2 ? Map.of(query[2], s.get(query[1])) : s.get(query[1]));
                return;
            }
        }
        String key = SETTERS.getOrDefault(holderAndName, SETTERS.get(name));
        if (key != null) {
            Object value = args.containsKey("value") ? args.get("value")
                    : args.containsKey(key) ? args.get(key)
                    : args.containsKey("mdinfo") ? ((Map<?, ?>) args.get("mdinfo")).get("open")
                    : payload.length == 1 ? (int) payload[0]
                    : parsed == null && payload.length > 1 ? new String(payload, StandardCharsets.UTF_8) : null;
            if (value instanceof String && !key.equals("timezone") && ((String) value).matches("-?\\d+")) {
                value = Integer.valueOf((String) value);
            }
            if (value != null) s.put(key, value);
            if (key.equals("md_sense")) s.put("sensitivity", value);
            reply(out, method, id, 0, name.equals("setDismountAlertEnabled") ? Map.of("mode", 0) : null);
            return;
        }
        // Other actions (reboot, sync, delete, unbind ...) are accepted; unknown queries are not.
        reply(out, method, id, name.startsWith("get") || name.equals("?") ? 11 : 0, null);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> profiles(Map<String, Object> s) {
        return (List<Map<String, Object>>) s.get("profiles");
    }

    @SuppressWarnings("unchecked")
    private static List<Object> features(Map<String, Object> face) {
        return (List<Object>) face.get("features");
    }

    private static Map<String, Object> face(Map<String, Object> s, Object profileId) {
        for (Map<String, Object> face : profiles(s)) if (face.get("id").equals(profileId)) return face;
        return null;
    }

    /** The face commands: each changes the faces the camera knows (getAllFacialData) as named. */
    private static void faces(Map<String, Object> s, String name, Map<?, ?> args, byte[] payload) {
        List<Map<String, Object>> profiles = profiles(s);
        Map<String, Object> face = face(s, args.get("profile_id"));
        switch (name) {
            case "faceUpdateName":
                if (face != null) face.put("name", args.get("name"));
                break;
            case "openPersonalized":
                if (face != null) face.put("sound_mode", ((Number) args.get("mode")).intValue());
                break;
            case "delFacialData":
                if (face != null) features(face).removeAll((List<?>) args.get("features"));
                break;
            case "delAllFacialData":
                profiles.removeIf(f -> ((List<?>) args.get("value")).contains(f.get("id")));
                break;
            case "moveFacialData":
                Map<String, Object> from = face(s, args.get("old_profile_id")), to = face(s, args.get("new_profile_id"));
                if (from != null && to != null) {
                    features(from).removeAll((List<?>) args.get("features"));
                    features(to).addAll((List<?>) args.get("features"));
                }
                break;
            case "SET_FACE_SOUND":
                // The payload starts with the profile id, zero-padded to 12 bytes, then the sound
                Map<String, Object> target = face(s, new String(payload, 0, Math.min(12, payload.length), StandardCharsets.UTF_8).replace("\0", ""));
                if (target != null) target.put("sound", 1);
                break;
            case "setSentrySound":
                s.put("sentry_sound", 1);
                break;
            default: // clearAllData, thoroughClearFaceData
                profiles.clear();
        }
    }

    /**
     * A firmware update: the camera takes its update_version (base and module versions) and reports
     * the steps the screens wait for. The Y0310 series: downloading (8), applying (7) and progress
     * frames (method 0x20, "state" in percent); the base station: downloading (61) and applying (50);
     * the doorbell: accepted (61).
     */
    private static void upgrade(Map<String, Object> s, String command, int method, int id, DataOutputStream out) throws IOException {
        boolean camera = command.equals("P2PMethodCodes.updateFirmware");
        reply(out, method, id, camera ? 8 : 61, null);
        for (String key : new String[]{"base_version", "wifi_version", "t30_version", "mc_version"}) s.put(key, s.get("update_version"));
        if (camera) {
            reply(out, method, id, 7, null);
            for (int percent = 50; percent <= 100; percent += 50) {
                frame(out, 0x20, id, Json.write(Map.of("state", percent)).getBytes(StandardCharsets.UTF_8));
            }
        } else if (command.equals("P2PMethodCodes.upgradeFirmware")) {
            reply(out, method, id, 50, null);
        }
    }

    // The legacy link (W0001 firmware): command code -> reply fields (legacy name, state key)
    private static final Object[][] LEGACY_REPLIES = {
            {302, "softver", "base_version", "wifisoftver", "wifi_version", "dspsoftver", "t30_version",
                    "mcusoftver", "mc_version", "signal", "signal", "timezone", "timezone"},
            {358, "usb_battery", "battery", "usb_status", "usb_state"},
            {371, "totolsize", "total_size", "freesize", "free_size"},
            {303, "ctrl", "open"}, {304, "sensitivity", "sensitivity"}, {306, "option", "human_option"},
            {361, "volume", "volume"}, {359, "toneid", "tone"}, {374, "ctrl", "dismount"}, {376, "ctrl", "light"},
            {381, "currentWifi", "wifi"}};
    // ... and command code -> the field it sets (legacy name, state key)
    private static final Object[][] LEGACY_SETTERS = {
            {326, "volume", "volume"}, {309, "sensitivity", "sensitivity"}, {373, "toneid", "tone"},
            {377, "ctrl", "light"}, {124, "res", "resolution"}, {310, "zone", "timezone"},
            {375, "ctrl", "dismount"}};

    /**
     * The legacy link: [channel][length][bytes] both ways; on channel 0 the app's packets (24-byte
     * little-endian header, command at 14..15, JSON body), answered by a packet of the same
     * command with {"result":"ok", ...}. A live start (100) is followed by a few video and audio
     * packets on channels 1 and 2.
     */
    private void legacy(Device device, DataInputStream in, DataOutputStream out) throws IOException {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        while (true) {
            int channel = in.readUnsignedByte();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            if (channel != 0 || device.muted) continue;
            pending.write(data);
            byte[] buf = pending.toByteArray();
            int at = 0;
            while (buf.length - at >= 24) {
                int length = (buf[at + 12] & 0xFF) | (buf[at + 13] & 0xFF) << 8;
                int command = (buf[at + 14] & 0xFF) | (buf[at + 15] & 0xFF) << 8;
                if (buf.length - at < 24 + length) break;
                String body = new String(buf, at + 24, length, StandardCharsets.UTF_8);
                at += 24 + length;
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("result", "ok");
                Object parsed = body.startsWith("{") ? Json.parse(body) : null;
                Map<?, ?> args = parsed instanceof Map ? (Map<?, ?>) parsed : Map.of();
                for (Object[] setter : LEGACY_SETTERS) {
                    if ((int) setter[0] == command && args.containsKey(setter[1])) device.state.put((String) setter[2], args.get(setter[1]));
                }
                if (command == 372) device.state.put("free_size", device.state.get("total_size")); // the SD card formatted
                if (command == 380) { // the firmware update: the device comes back on its update version
                    for (String key : new String[]{"base_version", "wifi_version", "t30_version", "mc_version"}) device.state.put(key, device.state.get("update_version"));
                }
                for (Object[] fields : LEGACY_REPLIES) {
                    if ((int) fields[0] != command) continue;
                    for (int i = 1; i < fields.length; i += 2) reply.put((String) fields[i], device.state.get((String) fields[i + 1]));
                }
                synchronized (out) {
                    legacyPacket(out, 0, command, Json.write(reply).getBytes(StandardCharsets.UTF_8));
                    if (command == 100) {
                        for (int i = 0; i < 3; i++) {
                            legacyPacket(out, 1, 0, new byte[]{0, 0, 0, 1, 0x65, (byte) i});
                            legacyPacket(out, 2, 0, new byte[160]);
                        }
                    }
                }
            }
            pending.reset();
            pending.write(buf, at, buf.length - at);
        }
    }

    private static void legacyPacket(DataOutputStream out, int channel, int command, byte[] body) throws IOException {
        byte[] packet = new byte[24 + body.length];
        int magic = 0x55AA55AA;
        for (int i = 0; i < 4; i++) packet[i] = (byte) (magic >> (8 * i));
        packet[4] = 0x10;
        packet[12] = (byte) body.length;
        packet[13] = (byte) (body.length >> 8);
        packet[14] = (byte) command;
        packet[15] = (byte) (command >> 8);
        System.arraycopy(body, 0, packet, 24, body.length);
        out.writeByte(channel);
        out.writeInt(packet.length);
        out.write(packet);
        out.flush();
    }

    /**
     * A file the app downloads (P2PDownloader): "started" (r 5, or 3 for the Modern commands), the
     * bytes in data frames of the same request id, then "done" (r 6 or 4). A recording sends its
     * size first and then video and audio packets, each an 8-byte timestamp and the packet.
     */
    private static void transfer(String holder, String name, int method, int id, DataOutputStream out) throws IOException {
        boolean modern = holder.endsWith("Modern");
        String prefix = "P2PCommand." + (modern ? "Modern" : "Extended") + ".";
        if (name.equals("startRecording")) {
            reply(out, method, id, 5, Map.of("width", 640, "height", 360, "fps", 15));
            for (int i = 0; i < 3; i++) {
                byte[] packet = new byte[8 + 4];
                packet[7] = (byte) (i * 66);
                packet[11] = (byte) i;
                frame(out, Commands.BY_NAME.get(prefix + "video"), id, packet);
                frame(out, Commands.BY_NAME.get(prefix + "audio"), id, packet);
            }
            reply(out, method, id, 6, null);
            return;
        }
        reply(out, method, id, modern ? 3 : 5, null);
        byte[] file = ("stand-in " + name + " of request " + id).getBytes(StandardCharsets.UTF_8);
        frame(out, Commands.BY_NAME.get(prefix + "data"), id, file);
        reply(out, method, id, modern ? 4 : 6, null);
    }

    /** The path the app names a recording by (VideoRecord.getFilePath). */
    public static String path(int[] record) {
        return "/mnt/" + record[0] + "_" + record[1] + "_" + record[2] + "_" + record[3] + ".mov";
    }

    /**
     * SD-card playback (the app's PlaybackPlayer codes): a start streams the named recording from
     * "start" on, status 5 first, then one video (a picture) and one audio packet (8-byte little-endian time in
     * the file, ms) per second of the recording at the camera's pace (1.5x at speed 2, 2x at 3), and
     * status 6 at its end; a stop or the next start ends the stream before.
     */
    private static void playback(Device device, String name, int method, int id, Map<?, ?> args, DataOutputStream out)
            throws IOException {
        if (!name.equals("PLAYBACK_START")) {
            if (name.equals("PLAYBACK_SPEED")) device.state.put("playback_speed", args.get("value"));
            else device.state.put("playback_id", -1);
            reply(out, method, id, 0, null);
            return;
        }
        int[] record = device.records.stream().filter(r -> path(r).equals(args.get("file"))).findFirst().orElse(null);
        if (record == null) {
            reply(out, method, id, 1, null);
            return;
        }
        device.state.put("playback_id", id);
        device.state.put("playback_speed", args.get("speed"));
        reply(out, method, id, 5, null);
        int start = ((Number) args.get("start")).intValue();
        Thread stream = new Thread(() -> {
            try {
                for (int second = Math.max(0, start); second < record[1]; second++) {
                    Thread.sleep(second == start ? 0 : 2000 / (1 + ((Number) device.state.get("playback_speed")).intValue()));
                    synchronized (out) {
                        if (!device.state.get("playback_id").equals(id)) return;
                        byte[] packet = new byte[8 + 16];
                        for (int i = 0; i < 8; i++) packet[i] = (byte) ((second * 1000L) >> (8 * i));
                        packet[8] = (byte) record[0];
                        packet[9] = (byte) second;
                        frame(out, Commands.BY_NAME.get("PlaybackPlayer.PLAYBACK_VIDEO"), id, picture(Arrays.copyOf(packet, 8), 320, 180, java.awt.Color.DARK_GRAY, 320 * (second + 1) / record[1]));
                        frame(out, Commands.BY_NAME.get("PlaybackPlayer.PLAYBACK_AUDIO"), id, packet);
                    }
                }
                synchronized (out) {
                    if (device.state.get("playback_id").equals(id)) reply(out, Commands.BY_NAME.get("PlaybackPlayer.PLAYBACK_STATUS"), id, 6, null);
                }
            } catch (IOException | InterruptedException e) {
                // link closed
            }
        }, "stand-in-device-playback");
        stream.setDaemon(true);
        stream.start();
    }

    /** A picture the camera sends: the prefix, then a JPEG in the colour with a light bar [bar] wide along its foot (0: none). */
    private static byte[] picture(byte[] prefix, int width, int height, java.awt.Color colour, int bar) throws IOException {
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = picture.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.setColor(java.awt.Color.LIGHT_GRAY);
        g.fillRect(0, height - 10, bar, 10);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        jpeg.write(prefix);
        javax.imageio.ImageIO.write(picture, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    /** Deletes from the SD card the recordings named in "value" (deleteVideo) or those of a day, "yyyy-MM-dd" in the camera's time zone. */
    private static void deleteRecords(Device device, String name, Map<?, ?> args) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone(String.valueOf(device.state.get("timezone"))));
        Object value = args.get("value");
        device.records.removeIf(r -> name.equals("deleteVideo") ? ((List<?>) value).contains(path(r))
                : day.format(new Date(r[0] * 1000L)).equals(value));
    }

    /** A short live stream after a live start: audio frames of the family, 8-byte prefix each. */
    private static void stream(String holder, int id, DataOutputStream out) throws IOException {
        Integer audio = Commands.BY_NAME.get(holder + ".audioData");
        if (audio == null) return;
        for (int i = 0; i < 5; i++) {
            byte[] packet = new byte[8 + 160];
            for (int j = 8; j < packet.length; j++) packet[j] = (byte) (i + j);
            frame(out, audio, id, packet);
        }
    }

    /**
     * The picture of a live stream: while this live request stays open, a frame every 200 ms on the
     * family's picture channel (talkbackData), each a JPEG drawn from the device's state (its size
     * follows the resolution, 0 HD, its brightness the white light) after the family's 8-byte prefix
     * (none for W0001). A live stop ("open" or "value" 0, or the byte 0), another live or a closed
     * link ends it.
     */
    private static void video(Device device, String holder, int id, Map<?, ?> args, byte[] payload, DataOutputStream out) {
        Integer method = Commands.BY_NAME.get(holder + ".talkbackData");
        Object open = args.containsKey("open") ? args.get("open") : args.containsKey("value") ? args.get("value")
                : payload.length == 1 ? (int) payload[0] : 1;
        device.live = method != null && ((Number) open).intValue() == 1 ? id : 0;
        if (device.live == 0) return;
        int prefix = holder.endsWith("Codes2") ? 0 : 8;
        Thread t = new Thread(() -> {
            try {
                while (device.live == id && !device.muted) {
                    boolean hd = Integer.valueOf(0).equals(device.state.get("resolution"));
                    byte[] jpeg = picture(new byte[prefix], hd ? 640 : 320, hd ? 360 : 180,
                            Integer.valueOf(1).equals(device.state.get("white_light")) ? java.awt.Color.LIGHT_GRAY : java.awt.Color.DARK_GRAY, 0);
                    synchronized (out) {
                        frame(out, method, id, jpeg);
                    }
                    Thread.sleep(200);
                }
            } catch (IOException | InterruptedException e) {
                // link closed
            }
        }, "stand-in-device-live");
        t.setDaemon(true);
        t.start();
    }

    /**
     * For the start command: java stubs.device.StandInDevice [port] [did[:dsk] ...]. Defaults: port
     * 32110 (the app's p2p.device.port default) and one camera, p2p.device.did (DEMO-000001-ABCDE).
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 32110;
        StandInDevice device = new StandInDevice().start(port);
        List<String> dids = new ArrayList<>();
        for (int i = 1; i < args.length; i++) dids.add(args[i]);
        if (dids.isEmpty()) dids.add(System.getProperty("p2p.device.did", "DEMO-000001-ABCDE"));
        for (String d : dids) {
            String[] parts = d.split(":", 2);
            device.addDevice(parts[0], parts.length > 1 ? parts[1] : "");
        }
        System.out.println("stand-in device on 127.0.0.1:" + device.port() + " " + dids);
        Thread.currentThread().join();
    }
}
