/*
 * Enum of three connection states with query helpers; DISCONNECTED counts as offline, so isOffline
 * and isDisconnect can both be true, while isOnline holds for ONLINE alone.
 */
package com.belvivik.android.store.model.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Status {
    ONLINE,
    OFFLINE,
    DISCONNECTED;

    private static final EnumEntries<Status> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<Status> getEntries() {
        return $ENTRIES;
    }

    public final boolean isOnline() {
        return this == ONLINE;
    }

    public final boolean isOffline() {
        return this == OFFLINE || this == DISCONNECTED;
    }

    public final boolean isDisconnect() {
        return this == DISCONNECTED;
    }
}
