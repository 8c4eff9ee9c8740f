package com.belvivik.media;

public final class R {

    private R() {
        // do not instantiate
    }
}
