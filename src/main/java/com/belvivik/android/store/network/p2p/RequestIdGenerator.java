/*
 * Hands out request ids from one shared atomic counter, so concurrent callers each get a different
 * value.
 */
package com.belvivik.android.store.network.p2p;

import java.util.concurrent.atomic.AtomicInteger;

public final class RequestIdGenerator {
    public static final RequestIdGenerator INSTANCE = new RequestIdGenerator();
    public static final AtomicInteger requestCounter = new AtomicInteger(1);

    public static int next() {
        return nextRequestId();
    }

    public static int nextRequestId() {
        // getAndIncrement returns the old value, so the first id is 1, then 2.
        return requestCounter.getAndIncrement();
    }
}
