/*
 * A scripted BillingClient for tests in which every call answers OK. Each answer is posted to the
 * main looper rather than called inline, so listeners run only after the caller's own call has
 * returned and the test lets the main looper run. Tests read the public counters to see how often
 * product details were queried and purchases acknowledged. make builds the billing library's value
 * objects through their non-public constructors by reflection.
 */
package com.belvivik.android.store.account.subscription

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

/**
 * Test-only Play client that answers "paid": every product has details, and a launched billing
 * flow ends in one PURCHASED, unacknowledged purchase. Put in place through BillingClient.factory.
 */
class PaidBillingClient(private val listener: PurchasesUpdatedListener) : BillingClient() {
    private val main = Handler(Looper.getMainLooper())
    /**
     * Counted on each call and read by tests, for example to assert that no product was queried
     * before the server accepted a purchase.
     */
    var detailQueries = 0
    var acknowledged = 0

    private fun ok() = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()

    override fun startConnection(listener: BillingClientStateListener) {
        main.post { listener.onBillingSetupFinished(ok()) }
    }

    override fun endConnection() {}

    override fun isFeatureSupported(feature: String) = ok()

    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        detailQueries++
        val id = params.productList.first().productId
        val offer = make(ProductDetails.SubscriptionOfferDetails::class.java, "offer-$id")
        main.post { listener.onProductDetailsResponse(ok(), listOf(make(ProductDetails::class.java, id, listOf(offer)))) }
    }

    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        main.post { listener.onQueryPurchasesResponse(ok(), emptyList()) }
    }

    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val id = params.productDetailsParamsList.first().productDetails.productId
        // System.nanoTime() in the token gives each launched flow its own purchase token, so
        // repeated buys are not identical purchases.
        val purchase = make(Purchase::class.java, "GPA.$id", activity.packageName, listOf(id), "token-$id-${System.nanoTime()}",
            Purchase.PurchaseState.PURCHASED, false)
        // The purchase reaches the app through the constructor's listener; the OK returned below
        // only reports that the flow was launched.
        main.post { listener.onPurchasesUpdated(ok(), mutableListOf(purchase)) }
        return ok()
    }

    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        acknowledged++
        main.post { listener.onAcknowledgePurchaseResponse(ok()) }
    }

    /** The stand-in's value classes have package-private constructors meant for a test's client. */
    private fun <T> make(cls: Class<T>, vararg args: Any): T {
        // The constructor is chosen by parameter count alone; newInstance throws if the arguments'
        // types do not fit the chosen constructor.
        val ctor = cls.declaredConstructors.first { it.parameterCount == args.size }
        // isAccessible lifts the language access check so that non-public constructors can be
        // called.
        ctor.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        return ctor.newInstance(*args) as T
    }
}
