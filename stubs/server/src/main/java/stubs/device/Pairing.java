package stubs.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * The device's side of pairing, shared by the stand-in devices. A device that got the pairing token
 * the app made (by UDP, Bluetooth, a QR code, a sound, or from its parent) binds with it through the
 * cloud stand-in's device/bind, as the device itself calls the cloud, and from then on answers P2P on
 * the stand-in link under the did and dsk the cloud gave it. A parent (a B0210 base station, a Y0110
 * doorbell) that the app sends bindCamera / bindB0110 takes the token the cloud made for it and
 * registers the child device that is in pairing mode ({@link #childPairingMode}), in either order.
 */
public final class Pairing {
    private final String cloud;
    private final StandInDevice link;
    private int childKind;
    private String parentToken;

    /** cloudUrl: the cloud stand-in's base URL (with the trailing slash); link: where bound devices answer P2P. */
    public Pairing(String cloudUrl, StandInDevice link) {
        this.cloud = cloudUrl;
        this.link = link;
        link.bindChild = parent -> {
            String token = token(parent.did);
            if (token == null) return 1;
            synchronized (this) {
                parentToken = token;
            }
            bindChild();
            return 0;
        };
    }

    /** A serial number for a new device of the model kind. */
    public static String newSn(int kind) {
        return "K" + kind + UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
    }

    /** Puts a child device of kind (Y0410, Y0420, Y0210, B0110) in pairing mode beside its parent. */
    public void childPairingMode(int kind) {
        synchronized (this) {
            childKind = kind;
        }
        bindChild();
    }

    private void bindChild() {
        String token;
        int kind;
        synchronized (this) {
            if (parentToken == null || childKind == 0) return;
            token = parentToken;
            kind = childKind;
            parentToken = null;
            childKind = 0;
        }
        bind(token, newSn(kind), kind);
    }

    /** The token the cloud made last for the parent did, or for a device without one (did null); null if none. */
    public String token(String did) {
        Map<?, ?> data = call("GET", "device/pairing_token" + (did == null ? "" : "?did=" + encode(did)), null);
        return data == null ? null : (String) data.get("device_token");
    }

    /**
     * Binds the device sn of kind with token (device/bind) and puts it on the link; the cloud sends
     * the account device_sn. Returns the bound info, or null when the cloud refuses (another account's device).
     */
    public Map<?, ?> bind(String token, String sn, int kind) {
        Map<?, ?> info = call("POST", "device/bind", "token=" + encode(token) + "&sn=" + encode(sn) + "&kind=" + kind);
        if (info != null) link.addDevice((String) info.get("did"), (String) info.get("dsk"));
        System.out.println("[device] " + sn + " (kind " + kind + ") " + (info == null ? "refused" : "bound") + " with token " + token);
        return info;
    }

    /** One cloud call; the data of its envelope, or null on an error answer. */
    private Map<?, ?> call(String method, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(cloud + path).openConnection();
            c.setRequestMethod(method);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                Map<?, ?> answer = (Map<?, ?>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                return answer.get("error") == null ? (Map<?, ?>) answer.get("data") : null;
            }
        } catch (IOException e) {
            throw new IllegalStateException("cloud stand-in unreachable: " + e, e);
        }
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
