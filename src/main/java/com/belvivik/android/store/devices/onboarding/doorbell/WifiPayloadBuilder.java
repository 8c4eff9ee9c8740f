package com.belvivik.android.store.devices.onboarding.doorbell;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public abstract class WifiPayloadBuilder {
    // Header holds up to the first 32 bytes of the encoded message, ending on a character boundary; payload holds the rest.
    public static WifiCredentials buildPayload(String token, String ssid, String password) {
        WifiCredentials wifiCredentials = new WifiCredentials();
        StringBuilder sb = new StringBuilder();
        Charset charset = Charsets.UTF_8;
        // Lengths count encoded bytes, not characters.
        int ssidLength = ssid.getBytes(charset).length;
        int passwordLength = password.getBytes(charset).length;
        sb.append("0");
        sb.append(token);
        // Lengths are zero-padded to two digits; 100 bytes or more print three.
        if (ssidLength < 10) {
            sb.append("0");
        }
        sb.append(ssidLength);
        if (passwordLength < 10) {
            sb.append("0");
        }
        sb.append(passwordLength);
        sb.append(ssid);
        // Only "0", token, lengths and ssid decide the split. Example: token "A", ssid "abc",
        // password "xy" gives header "0A0302abc" and payload "xy".
        if (sb.toString().getBytes(charset).length > 32) {
            sb.append(password);
            byte[] bytes = sb.toString().getBytes(charset);
            int split = 32;
            while (split > 0 && (bytes[split] & 0xC0) == 0x80) {
                split--;
            }
            wifiCredentials.setHeader(new String(bytes, 0, split, charset));
            wifiCredentials.setPayload(new String(bytes, split, bytes.length - split, charset));
        } else {
            wifiCredentials.setHeader(sb.toString());
            wifiCredentials.setPayload(password);
        }
        return wifiCredentials;
    }
}
