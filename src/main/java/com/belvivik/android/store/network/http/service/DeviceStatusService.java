package com.belvivik.android.store.network.http.service;

import com.belvivik.android.store.model.bean.ProductBean;
import com.belvivik.android.store.network.http.HTTPServiceFactory;
import com.belvivik.android.store.network.http.HTTPServiceResponse;

import io.reactivex.Single;
import java.util.List;

public final class DeviceStatusService {
    public static final DeviceStatusService INSTANCE = new DeviceStatusService();

    public static Single<HTTPServiceResponse<List<ProductBean>>> getDeviceStatus() {
        // Looks up the factory instance on every call; nothing is cached here.
        return HTTPServiceFactory.instance.getApiService().getShopifyProducts();
    }
}
