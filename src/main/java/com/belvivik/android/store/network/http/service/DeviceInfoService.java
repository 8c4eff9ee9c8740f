package com.belvivik.android.store.network.http.service;

import com.belvivik.android.store.model.Configuration;
import com.belvivik.android.store.network.http.HTTPServiceFactory;
import com.belvivik.android.store.network.http.HTTPServiceResponse;

import io.reactivex.Single;

public final class DeviceInfoService {
    public static final DeviceInfoService INSTANCE = new DeviceInfoService();

    public static Single<HTTPServiceResponse<Configuration>> getDeviceInfo() {
        // Looks up the factory instance on every call; nothing is cached here.
        return HTTPServiceFactory.instance.getApiService().getInitialConfiguration();
    }
}
