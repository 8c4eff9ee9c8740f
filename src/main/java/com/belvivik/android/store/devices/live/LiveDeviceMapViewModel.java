package com.belvivik.android.store.devices.live;

import androidx.lifecycle.ViewModel;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LiveDeviceMapViewModel extends ViewModel {
    /**
     * LinkedHashMap keeps insertion order; the raw type accepts any keys and values.
     */
    public final Map deviceMap = new LinkedHashMap();

    public final Map getDeviceMap() {
        return this.deviceMap;
    }
}
