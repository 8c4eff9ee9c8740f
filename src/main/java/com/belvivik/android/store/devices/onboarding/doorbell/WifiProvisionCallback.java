/*
 * Callback interface with one method, onError(boolean, boolean), plus a static helper that fills
 * in default flag values picked by a bit mask before calling it.
 */
package com.belvivik.android.store.devices.onboarding.doorbell;

public interface WifiProvisionCallback {
    void onError(boolean firstFlag, boolean secondFlag);

    abstract class ProvisionCallbackDefaults {
        // Applies the default arguments selected by the bit mask before calling onError.
        public static void onError(WifiProvisionCallback wifiProvisionCallback, boolean firstFlag, boolean secondFlag, int mask, Object marker) {
            // Any non-null marker throws UnsupportedOperationException, so only a null marker lets
            // the call through.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onError");
            } else {
                // Bit 1 forces firstFlag to true and bit 2 forces secondFlag to false; for example
                // mask 3 calls onError(true, false) whatever flags were passed.
                if ((mask & 1) != 0) {
                    firstFlag = true;
                }
                if ((mask & 2) != 0) {
                    secondFlag = false;
                }
                wifiProvisionCallback.onError(firstFlag, secondFlag);
            }
        }
    }
}
