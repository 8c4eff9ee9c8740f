/*
 * Checked exception carrying a message and the underlying cause.
 */
package com.belvivik.media.player;

public final class MpvPlayerException extends Exception {

    public MpvPlayerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
