/*
 * Wraps subscription and in-app purchase requests, and each method forwards to the shared
 * apiService and returns its Single unchanged. They cover trial activation, purchase intents,
 * per-platform descriptions, cancellation, purchase verification and payment history.
 */
package com.belvivik.android.store.network.http.service

import com.belvivik.android.store.network.http.HTTPServiceFactory
import com.belvivik.android.store.model.bean.PaymentInfo
import com.belvivik.android.store.model.bean.Subscription
import com.belvivik.android.store.model.bean.SubscriptionDesBean
import com.belvivik.android.store.network.http.HTTPServiceResponse
import io.reactivex.Single

object PurchaseApi {
    // The form some callers use
    val instance get() = this

    fun fetchSubscription(deviceId: String): Single<HTTPServiceResponse<Subscription>> {
        // Calls activateTrialSubscription for the device, whatever the method name says, and
        // yields a Subscription.
        return HTTPServiceFactory.instance.apiService.activateTrialSubscription(deviceId)
    }

    fun fetchProduct(productId: String): Single<HTTPServiceResponse<Unit>> {
        // Calls createAppPurchaseIntent with the product id, and the response carries no data
        // (Unit).
        return HTTPServiceFactory.instance.apiService.createAppPurchaseIntent(productId)
    }

    fun fetchPlatformConfig(platform: String): Single<HTTPServiceResponse<SubscriptionDesBean>> {
        return HTTPServiceFactory.instance.apiService.getSubscriptionDescriptions(platform)
    }

    fun cancelSubscription(subscriptionId: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.cancelPayment(subscriptionId)
    }

    fun verifyPurchase(deviceIds: List<String>, transactionId: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.updateAppPurchaseSns(deviceIds, transactionId)
    }

    fun verifyAndroidPurchase(productId: String, orderId: String, purchaseToken: String, packageName: String): Single<HTTPServiceResponse<Unit>> {
        // The platform is fixed to "android" as the first argument, and the four purchase values
        // follow in this order.
        return HTTPServiceFactory.instance.apiService.createAppPurchase("android", productId, orderId, purchaseToken, packageName)
    }

    fun fetchPurchases(): Single<HTTPServiceResponse<List<PaymentInfo>>> {
        return HTTPServiceFactory.instance.apiService.getPayments()
    }
}
