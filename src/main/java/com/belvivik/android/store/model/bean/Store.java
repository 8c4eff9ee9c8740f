package com.belvivik.android.store.model.bean;

public final class Store {
    public static final Store INSTANCE = new Store();

    public static final class Dashboard {
        public static final Dashboard INSTANCE = new Dashboard();
        /**
         * Static, so all users of INSTANCE share one value; null until set.
         */
        private static String currentSSID;

        private Dashboard() {
        }

        public final String getCurrentSSID() {
            return currentSSID;
        }

        public final void setCurrentSSID(String str) {
            currentSSID = str;
        }
    }

    public static final class Doorbell {
        public static final Doorbell INSTANCE = new Doorbell();
        /**
         * Static, so all users of INSTANCE share one value; null until set.
         */
        private static String deviceToken;

        private Doorbell() {
        }

        public final String getDeviceToken() {
            return deviceToken;
        }

        public final void setDeviceToken(String str) {
            deviceToken = str;
        }
    }

    private Store() {
    }
}
