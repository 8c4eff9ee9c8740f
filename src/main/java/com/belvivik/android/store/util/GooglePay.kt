/*
 * Runs a Play Billing subscription purchase and reports results through the shared payCallback.
 * initBillingClient must run first: it builds the lateinit billingClient, sends purchase updates
 * to onPurchasesUpdated2 and, once setup succeeds, scans subscriptions the user already owns. pay
 * checks that subscriptions are supported and asks the server for the product. It then finds an
 * acknowledged current subscription to replace, loads the product details and launches the billing
 * flow. Purchases that arrive as PURCHASED but not yet acknowledged are acknowledged, then
 * verified with the server, and only then does payCallback get OK.
 */
package com.belvivik.android.store.util

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.blankj.utilcode.util.ThrowableUtils
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.model.globalDisposables
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.service.PurchaseApi
import io.reactivex.schedulers.Schedulers

object GooglePay {
    /**
     * Using any method here before initBillingClient has run throws
     * UninitializedPropertyAccessException, because the property is still unset.
     */
    lateinit var billingClient: BillingClient
    /**
     * One shared listener: setting a new one drops the old one, and while it is null every result
     * is silently discarded.
     */
    var payCallback: PayCallback? = null

    fun initBillingClient(context: Context) {
        billingClient = BillingClient.newBuilder(context)
            .setListener(::onPurchasesUpdated2)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build()
            )
            .build()
        // Setup is asynchronous, and BillingListener.onBillingSetupFinished receives its result
        // later.
        billingClient.startConnection(BillingListener())
    }

    /**
     * Asks for the details of exactly one SUBS product and forwards the reply, together with the
     * old token, to onProductDetailsResponse.
     */
    private fun queryAndLaunchSubscription(activity: Activity, productId: String, oldPurchaseToken: String?) {
        val productRequest = QueryProductDetailsParams.newBuilder().apply {
            setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder().apply {
                        setProductId(productId)
                        setProductType(BillingClient.ProductType.SUBS)
                    }.build()
                )
            )
        }.build()
        billingClient.queryProductDetailsAsync(productRequest) { it, list ->
            onProductDetailsResponse(oldPurchaseToken, activity, it, list)
        }
    }

    /**
     * Subscriptions not supported ends here with FEATURE_NOT_SUPPORTED. Otherwise the server
     * product fetch must succeed before any billing call is made. The fetched value is not read;
     * only success or failure decides what happens next.
     */
    fun pay(activity: Activity, productId: String) {
        if (billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode != BillingClient.BillingResponseCode.OK) {
            payCallback?.onPayResponse(
                BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED)
                    .build()
            )
            return
        }

        PurchaseApi.fetchProduct(productId)
            .subscribeOn(Schedulers.io())
            .checkError()
            .subscribe(
                {
                    val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                    billingClient.queryPurchasesAsync(queryPurchasesParams) { billingResult, purchaseList ->
                        LogUtils.iTag("GooglePay", "queryPurchasesAsync($billingResult, $purchaseList)")
                        var token: String? = null
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            // Only a purchased and already acknowledged subscription counts as the
                            // one to replace. If none exists, or the query fails, token stays null
                            // and a new subscription is bought instead of an upgrade.
                            val purchase =
                                purchaseList.firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED && it.isAcknowledged }
                            token = purchase?.purchaseToken
                        }
                        // token is the current subscription's purchase token, or null if there is none
                        queryAndLaunchSubscription(activity, productId, token)
                    }
                },
                {
                    // Any server or checkError failure is reported as ERROR, with the full stack
                    // trace as the debug message.
                    LogUtils.iTag("GooglePay", "createIntent: ${ThrowableUtils.getFullStackTrace(it)}")
                    payCallback?.onPayResponse(
                        BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .setDebugMessage(ThrowableUtils.getFullStackTrace(it))
                            .build()
                    )
                }
            ).addToComposite(globalDisposables)
    }

    private fun onProductDetailsResponse(oldPurchaseToken: String?, activity: Activity, it: BillingResult, list: List<ProductDetails>) {
        LogUtils.iTag("GooglePay", "queryProductDetailsAsync($it, $list)")
        // A failed detail query is forwarded unchanged.
        if (it.responseCode != BillingClient.BillingResponseCode.OK) {
            payCallback?.onPayResponse(it)
            return
        }
        // An empty detail list ends here without any call to payCallback.
        val productDetails = list.firstOrNull() ?: return
        // Only the first subscription offer of the first product is used.
        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .setOfferToken(productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: "")
            .build()
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productDetailsParams))
        // With a token, the flow replaces the old subscription using time proration. Without one,
        // it is a plain new purchase.
        if (oldPurchaseToken != null) {
            billingFlowParams.setSubscriptionUpdateParams(
            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                .setOldPurchaseToken(oldPurchaseToken)
                .setSubscriptionReplacementMode(
                    BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION
                )
                .build())
        }

        val billingResult =
            billingClient.launchBillingFlow(activity, billingFlowParams.build())
        LogUtils.iTag("GooglePay", "launchBillingFlow($billingResult)")
        // Only a failure to launch is reported here. The outcome of the purchase itself arrives
        // later through onPurchasesUpdated2.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            payCallback?.onPayResponse(billingResult)
        }
    }

    /**
     * Sends every owned subscription through handlePurchase2, so subscriptions bought but not yet
     * acknowledged get acknowledged and verified.
     */
    fun queryPurchases() {
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        billingClient.queryPurchasesAsync(params, ::onPurchasesQueried)
    }

    private fun onPurchasesQueried(billingResult: BillingResult, purchaseList: List<Purchase>) {
        LogUtils.iTag("GooglePay", "queryPurchasesAsync($billingResult, $purchaseList)")
        // A failed query is only logged and never reaches payCallback.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            purchaseList.forEach(::handlePurchase2)
        }
    }

    /**
     * Both the update listener and the owned-purchase scan feed this method. That makes it the
     * single place where acknowledgement starts.
     */
    private fun handlePurchase2(it: Purchase) {
        LogUtils.iTag("GooglePay", "handlePurchase($it)")
        if (it.purchaseState != Purchase.PurchaseState.PURCHASED) {
            // Only completed purchases are acknowledged.
            return
        }
        // Server verification therefore runs only for purchases this code acknowledges itself.
        // Purchases acknowledged earlier are not sent again.
        if (it.isAcknowledged) return

        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(it.purchaseToken)
            .build()
        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { result ->
            onPurchaseAcknowledged(
                it,
                result
            )
        }
    }

    /**
     * After a successful acknowledgement, the purchase is sent to the server for verification, and
     * payCallback gets OK only once the server accepts it.
     */
    private fun onPurchaseAcknowledged(
        purchase: Purchase,
        result: BillingResult
    ) {
        LogUtils.iTag("GooglePay", "acknowledgePurchase($result)")
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            // Only the first product id of the purchase is sent.
            PurchaseApi.verifyAndroidPurchase(
                purchase.products.first(),
                purchase.orderId!!,
                purchase.purchaseToken,
                purchase.packageName
            )
                .subscribeOn(Schedulers.io())
                .checkError()
                .collectError("GooglePay")
                .subscribe({
                    payCallback?.onPayResponse(
                        BillingResult.newBuilder().setResponseCode(
                            BillingClient.BillingResponseCode.OK
                        ).build()
                    )
                    LogUtils.iTag(
                        "GooglePay",
                        "submit to server success:orderId:${purchase.orderId}"
                    )
                }) {
                    payCallback?.onPayResponse(
                        BillingResult.newBuilder().setResponseCode(
                            BillingClient.BillingResponseCode.ERROR
                        ).setDebugMessage(ThrowableUtils.getFullStackTrace(it)).build()
                    )
                    LogUtils.iTag(
                        "GooglePay",
                        "submit to server failed:orderId:${purchase.orderId},error:${it.message}"
                    )
                }.addToComposite(globalDisposables)
        } else {
            // A failed acknowledgement is forwarded unchanged, and the server is not contacted.
            payCallback?.onPayResponse(result)
        }
    }

    /**
     * Any non-OK result, such as USER_CANCELED, is passed straight to payCallback. An OK result
     * with a null list also falls into the else branch, so the caller receives that OK before
     * anything is verified.
     */
    private fun onPurchasesUpdated2(billingResult: BillingResult, list: MutableList<Purchase>?) {
        LogUtils.iTag("GooglePay", "onPurchasesUpdated($billingResult, $list)")
        when {
            billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null -> {
                for (purchase in list) {
                    handlePurchase2(purchase)
                }
            }

            else -> {
                payCallback?.onPayResponse(billingResult)
            }
        }
    }

    /**
     * Scans owned subscriptions when setup succeeds. A disconnect is only logged, and no reconnect
     * is attempted here.
     */
    class BillingListener : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            LogUtils.iTag("GooglePay", "onBillingSetupFinished($billingResult)")
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                queryPurchases()
            }
        }

        override fun onBillingServiceDisconnected() {
            LogUtils.iTag("GooglePay", "onBillingServiceDisconnected")
        }

    }

    /**
     * Receives OK after server verification, ERROR with a stack trace as the debug message when a
     * server call fails, or the billing library's own result in other cases.
     */
    interface PayCallback {
        fun onPayResponse(billingResult: BillingResult)
    }

    /**
     * billingClient still holds the ended client afterwards; only calling initBillingClient again
     * replaces it.
     */
    fun endConnection() {
        billingClient.endConnection()
    }
}
