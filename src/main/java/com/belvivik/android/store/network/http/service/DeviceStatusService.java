package com.belvivik.android.store.network.http.service;

import com.belvivik.android.store.network.http.HTTPServiceFactory;

import io.reactivex.Single;

public final class DeviceStatusService {
    public static final DeviceStatusService INSTANCE = new DeviceStatusService();

    public final Single getDeviceStatus() {
        // Looks up the factory instance on every call; nothing is cached here.
        return HTTPServiceFactory.instance.getApiService().getDeviceStatus();
    }
}
