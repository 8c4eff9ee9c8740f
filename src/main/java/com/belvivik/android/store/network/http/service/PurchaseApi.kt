package com.belvivik.android.store.network.http.service

import com.belvivik.android.store.network.http.HTTPServiceFactory
import io.reactivex.Single

object PurchaseApi {

    fun fetchSubscription(deviceId: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.activateTrialSubscription(deviceId)
    }

    fun fetchProduct(productId: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.createAppPurchaseIntent(productId)
    }

    fun fetchPlatformConfig(platform: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.getSubscriptionDescriptions(platform)
    }

    fun cancelSubscription(subscriptionId: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.cancelPayment(subscriptionId)
    }

    /**
     * Ties one transactionId to every id in deviceIds within a single request.
     */
    fun verifyPurchase(deviceIds: List<String>, transactionId: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.updateAppPurchaseSns(deviceIds, transactionId)
    }

    /**
     * The platform argument is fixed to "android", so this path only ever reports Android
     * purchases. The four other values are forwarded unchanged.
     */
    fun verifyAndroidPurchase(productId: String, orderId: String, purchaseToken: String, packageName: String): Single<Any> {
        return HTTPServiceFactory.instance.apiService.createAppPurchase("android", productId, orderId, purchaseToken, packageName)
    }

    fun fetchPurchases(): Single<Any> {
        return HTTPServiceFactory.instance.apiService.getPayments()
    }
}
