/*
 * Mutable holder for two strings, header and payload, both null until set, with plain getters and
 * setters.
 */
package com.belvivik.android.store.devices.onboarding.doorbell;

public class WifiCredentials {
    public String header;
    public String payload;

    public String getPayload() {
        return this.payload;
    }

    public String getHeader() {
        return this.header;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
