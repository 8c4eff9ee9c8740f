/*
 * Namespace with two nested holders of static mutable strings, the current SSID and a device
 * token. Both start null and are shared across the process with no synchronization; the INSTANCE
 * fields and private constructors keep each holder to the single object created here.
 */
package com.belvivik.android.store.model.bean;

public final class Store {
    public static final Store INSTANCE = new Store();

    public static final class Dashboard {
        public static final Dashboard INSTANCE = new Dashboard();
        public static String currentSSID;

        private Dashboard() {
        }

        public static String getCurrentSSID() {
            return currentSSID;
        }

        public static void setCurrentSSID(String ssid) {
            currentSSID = ssid;
        }
    }

    public static final class Doorbell {
        public static final Doorbell INSTANCE = new Doorbell();
        public static String deviceToken;

        private Doorbell() {
        }

        public static String getDeviceToken() {
            return deviceToken;
        }

        public static void setDeviceToken(String token) {
            deviceToken = token;
        }
    }

    private Store() {
    }
}
