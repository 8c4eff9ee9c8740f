/*
 * Gives callers a static entry to the API service's initial-configuration request, returned as a
 * Single of HTTPServiceResponse.
 */
package com.belvivik.android.store.network.http.service;

import com.belvivik.android.store.model.Configuration;
import com.belvivik.android.store.network.http.HTTPServiceFactory;
import com.belvivik.android.store.network.http.HTTPServiceResponse;

import io.reactivex.Single;

public final class InitialConfigurationService {
    /**
     * INSTANCE holds no state, and the static method is called without it.
     */
    public static final InitialConfigurationService INSTANCE = new InitialConfigurationService();

    public static Single<HTTPServiceResponse<Configuration>> getInitialConfiguration() {
        // Looks up the factory instance on every call; nothing is cached here.
        return HTTPServiceFactory.instance.getApiService().getInitialConfiguration();
    }
}
