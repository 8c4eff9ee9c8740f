/*
 * Gives callers a static entry to the API service's product-list request, returned as a Single of
 * HTTPServiceResponse.
 */
package com.belvivik.android.store.network.http.service;

import com.belvivik.android.store.model.bean.ProductBean;
import com.belvivik.android.store.network.http.HTTPServiceFactory;
import com.belvivik.android.store.network.http.HTTPServiceResponse;

import io.reactivex.Single;
import java.util.List;

public final class ShopifyProductService {
    /**
     * INSTANCE holds no state, and the static method is called without it.
     */
    public static final ShopifyProductService INSTANCE = new ShopifyProductService();

    public static Single<HTTPServiceResponse<List<ProductBean>>> getShopifyProducts() {
        // Looks up the factory instance on every call; nothing is cached here.
        return HTTPServiceFactory.instance.getApiService().getShopifyProducts();
    }
}
