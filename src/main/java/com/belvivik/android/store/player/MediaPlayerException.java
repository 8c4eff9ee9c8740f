/*
 * Checked exception carrying a message and an underlying cause, both passed to Exception.
 */
package com.belvivik.android.store.player;

public final class MediaPlayerException extends Exception {
    public MediaPlayerException(String message, Throwable cause) {
        super(message, cause);
    }
}
