/*
 * Writes every message of the legacy camera link to the Android log under one tag, at debug, info
 * or a caller-given priority.
 */
package app.log;

import android.util.Log;

/** Log lines of the legacy camera link. */
public class AppLog {
    private static final String TAG = "AppLog";

    public static void print(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void log(int priority, String message) {
        Log.println(priority, TAG, message);
    }
}
