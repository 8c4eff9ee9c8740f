package com.belvivik.android.store.model;

import enumentries.EnumEntryList;
import kotlin.enums.EnumEntriesKt;

public enum LiveType {
    LIVE,
    CALL;

    /**
     * Built once from values(), so entries follow declaration order.
     */
    private static final EnumEntryList $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
