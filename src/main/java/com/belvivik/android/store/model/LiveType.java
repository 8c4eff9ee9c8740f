/*
 * Enum of two constants, LIVE and CALL, with an entries list built once from values().
 */
package com.belvivik.android.store.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LiveType {
    LIVE,
    CALL;

    private static final EnumEntries<LiveType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<LiveType> getEntries() {
        return $ENTRIES;
    }
}
