/*
 * Holds one shared static selected index, -1 until first set, with a plain getter and setter.
 */
package com.belvivik.android.store.util;

public final class SelectionState {
    public static final SelectionState INSTANCE = new SelectionState();
    public static int selectedIndex = -1;

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void setSelectedIndex(int i) {
        selectedIndex = i;
    }
}
