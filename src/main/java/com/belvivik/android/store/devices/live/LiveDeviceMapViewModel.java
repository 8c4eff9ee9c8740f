package com.belvivik.android.store.devices.live;

import androidx.lifecycle.ViewModel;

import com.belvivik.android.store.model.bean.Device;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LiveDeviceMapViewModel extends ViewModel {
    /**
     * LinkedHashMap keeps insertion order; keys are the slots' player view hash codes.
     */
    public final Map<Integer, Device> deviceMap = new LinkedHashMap<>();

    public final Map<Integer, Device> getDeviceMap() {
        return this.deviceMap;
    }
}
