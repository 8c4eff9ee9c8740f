/*
 * Wraps the Play Billing client in a singleton that connects, checks subscription support,
 * launches a subscription purchase and reports each outcome to one registered listener. connect
 * builds the client, and the connection callback records a state and then queries existing
 * subscriptions, remembering the last token and acknowledging any unacknowledged purchase.
 * launchPurchaseFlow requires the SUPPORT state, arms a timer, fetches product details and opens
 * the billing flow, as a replacement of the remembered token when there is one. Finished purchases
 * return through purchasesUpdatedListener, are acknowledged, then verified by the server, whose
 * result calls onCompleted or onError. All state sits in mutable fields shared by billing
 * callbacks, the timer and the network call.
 */
package com.belvivik.android.store.other.googlepay

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import report.ErrorReporter
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.blankj.utilcode.util.p_2
import com.belvivik.android.store.network.http.service.SubscriptionService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import rxutil.applyDefaults
import rxutil.applyRetry
import rxutil.applyTimeout
import java.util.concurrent.TimeUnit

object GooglePayManager{

    /**
     * Replaced on every connect and null before the first one, so the non-null assertions in
     * acknowledgePurchase throw if a purchase arrives before connect.
     */
    private var billingClient: BillingClient?=null
    /**
     * Timer for the product-details query; it is disposed when details arrive or when a new launch
     * starts.
     */
    private var timeoutDisposable:Disposable?=null
    /**
     * Holds only the latest server verification; each submit overwrites it.
     */
    private var payDisposable:Disposable?=null
    /**
     * Every outcome goes through safe calls, so with no listener set the results are simply
     * dropped.
     */
    private var payListener:PayListener?=null
    /**
     * 之前内购交易的id
     */
    private var oldPurchaseToken: String? = null

    /**
     * An OK result with a non-null list acknowledges each purchase; USER_CANCELED maps to
     * onCancelled; anything else, including OK with a null list, reports onError with code -100
     * plus the response code and debug message.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener{ billingResult, purchases ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                //订阅类或消耗性商品的处理
                reportEvent("完成支付，开始去确认购买")
                acknowledgePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            payListener?.onCancelled()
            reportEvent("用户取消")
        } else {
            payListener?.onError(-100, "code:${billingResult.responseCode},message:${billingResult.debugMessage}")
            reportEvent("谷歌其他错误", "谷歌其他错误:code:${billingResult.responseCode},message:${billingResult.debugMessage}")
        }
    }

    /**
     * Each call builds a new client wired to purchasesUpdatedListener; setup finishes
     * asynchronously in BillingConnectionListener, so until then launchPurchaseFlow fails with
     * code -1.
     */
    fun connect(context: Context) {
        p_2.s("开始去初始化谷歌")
        billingClient =
            BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build()
        //连接google
        if (billingClient?.isReady == false) {
            billingClient?.startConnection(BillingConnectionListener())
        }
    }

    /**
     * Every event is reported under the same key, with msg in the map and the optional detail
     * passed separately.
     */
    fun reportEvent(msg: String, detail: String? = null) {
        ErrorReporter.report("GooglePaySituation", detail,hashMapOf("msg" to msg))
    }

    fun acknowledgePurchase(purchase: Purchase) {
        // Purchases in any other state, such as pending, are ignored here with no listener call.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED){
            p_2.s("购买成功了${purchase}")
            // An unacknowledged purchase is acknowledged and then sent to the server; an already
            // acknowledged one is consumed instead and never reaches the server.
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                reportEvent("开始确认购买")
                billingClient!!.acknowledgePurchase(acknowledgePurchaseParams){
                    onAcknowledgeResponse(purchase,it)
                }
            }else{
                val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient!!.consumeAsync(consumeParams) { billingResult, purchaseToken ->
                    onConsumeResponse(billingResult, purchaseToken)
                }
            }
        }
    }

    /**
     * The server submission happens only after a successful acknowledgement; a failure reports
     * code -5 with an empty message.
     */
    private fun onAcknowledgeResponse(purchase: Purchase, billingResult: BillingResult){
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            //已经完成确认购买
            p_2.s("确认购买成功:${billingResult.responseCode},message：${billingResult.debugMessage}")
            submitPurchaseToServer(purchase)
            reportEvent("确认购买成功")
        }else{
            p_2.s("确认购买失败")
            reportEvent("确认购买失败", "确认购买失败,code:${billingResult.responseCode},message：${billingResult.debugMessage}")
            payListener?.onError(-5,"")
        }
    }

    private fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String){
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            //消耗完成后无需额外处理
        }
    }

    /**
     * On OK the state goes to CONNECTED and then to SUPPORT or NOT_SUPPORT; a non-OK setup leaves
     * the state unchanged, and a disconnect sets DISCONNECTED without reconnecting.
     */
    private class BillingConnectionListener : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            //Google Play 客户端已经整装待发。
            if (billingResult.responseCode== BillingClient.BillingResponseCode.OK) {
                p_2.s("连接谷歌成功了")
                connectionState = State.CONNECTED
                val result = billingClient?.isFeatureSupported("subscriptions")
                // Only SUPPORT lets launchPurchaseFlow proceed.
                if (result?.responseCode == BillingClient.BillingResponseCode.OK){
                    p_2.s("支持订阅购买")
                    connectionState = State.SUPPORT
                } else {
                    connectionState = State.NOT_SUPPORT
                }
                // The query is asynchronous, so a launch right after connecting may still see no
                // old token.
                queryPurchaseHistory()
            }
            p_2.s("连接谷歌返回了结果:${billingResult.responseCode} ,错误：${billingResult.debugMessage}")
        }
        override fun onBillingServiceDisconnected() {
            p_2.s("断开与谷歌的链接")
            connectionState = State.DISCONNECTED
        }
    }

    private class PurchaseHistoryListener: PurchasesResponseListener {
        override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                p_2.s("查到有历史购买记录：$purchases")
                for (purchase in purchases){
                    // The token is overwritten for each purchase, so only the last one in the list
                    // remains; an empty list leaves the earlier value.
                    oldPurchaseToken = purchase.purchaseToken
                    if (!purchase.isAcknowledged){
                        GooglePayManager.let { manager ->
                            manager.reportEvent("去确认之前没有确认购买的订单")
                            manager.acknowledgePurchase(purchase)
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts as DISCONNECTED and is the only gate checked by launchPurchaseFlow.
     */
    private var connectionState: State = State.DISCONNECTED
    /**
     * Lets the product-details callback find out that the timeout already fired.
     */
    private var payState: PayState = PayState.DEFAULT

    enum class PayState{
        DEFAULT,START_PAY,TIMEOUT_PAY,READY_PAY
    }

    enum class State{
        DISCONNECTED,CONNECTED,NOT_SUPPORT,SUPPORT
    }

    fun queryPurchaseHistory(){
        billingClient?.queryPurchasesAsync( BillingClient.SkuType.SUBS,PurchaseHistoryListener())
    }

    interface PayListener{

        fun onLaunched()

        fun onCompleted()

        fun onError(code:Int,message:String)

        fun onCancelled()
    }

    @SuppressLint("CheckResult")
    fun launchPurchaseFlow(projectId:String,activity: Activity){
        if (connectionState != State.SUPPORT){
            // CONNECTED falls to the empty branch, so the method returns without notifying the
            // listener.
            when(connectionState){
                State.DISCONNECTED->{
                    payListener?.onError(-1, "")
                    reportEvent("谷歌连接失败")
                }
                State.NOT_SUPPORT->{
                    payListener?.onError(-2, "")
                    reportEvent("谷歌商店太旧，不支持订阅类商品")
                }
                else -> {}
            }
            return
        }

        // Only the newest launch keeps a live timer.
        timeoutDisposable?.dispose()
        GooglePayManager.let { manager ->
            timeoutDisposable =
                Observable.timer((ON_PAY_RESULT_TIMEOUT_SEC).toLong(), TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // When the timer wins, the late details callback sees TIMEOUT_PAY and
                        // returns, so the listener gets only this -3 error.
                        payState = PayState.TIMEOUT_PAY
                        payListener?.onError(-3, "获取商品详情超时了")
                        manager.reportEvent("获取商品详情超时")
                    }
        }
        payState = PayState.START_PAY
        p_2.s("开始去支付")
        reportEvent("开始走支付流程")
        val skuList = ArrayList<String>()
        skuList.add(projectId)
        val params = SkuDetailsParams.newBuilder().run {
            setSkusList(skuList)
                .setType( BillingClient.SkuType.SUBS)
            build()
        }
        billingClient?.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (payState == PayState.TIMEOUT_PAY){
                return@querySkuDetailsAsync
            }
            // Details arrived in time, so the pending timeout is cancelled before anything else.
            timeoutDisposable?.dispose()
            if ( billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Process the result.
                reportEvent("拿到了商品详情")
                p_2.s("拿到商品详情:$skuDetailsList")
                // Only the first product detail is used; an empty or null list yields null, and
                // the elvis return below then exits without any listener call.
                val flowParams = skuDetailsList?.firstOrNull()?.let {
                    // With a remembered token the flow is built as a subscription update replacing
                    // that purchase rather than as a new purchase.
                    if (oldPurchaseToken == null){
                        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(it).build()
                        reportEvent("购买新的商品")
                        flowParams
                    }else{
                        val oldBuilder = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        val oldParam = oldBuilder.setOldSkuPurchaseToken(oldPurchaseToken?:"").setReplaceSkusProrationMode(1).build()
                        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(it).setSubscriptionUpdateParams(oldParam).build()
                        reportEvent("对旧有的商品进行升级或降级")
                        flowParams
                    }
                }
                // A null client gives -1, which takes the failure branch with code -4.
                val responseCode = billingClient?.launchBillingFlow(activity, flowParams?:return@querySkuDetailsAsync)?.responseCode?:-1
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    p_2.s("调起支付页面成功")
                    payListener?.onLaunched()
                    // The final purchase result comes later through purchasesUpdatedListener.
                    payState = PayState.READY_PAY
                    reportEvent("调起支付页面成功")
                } else {
                    p_2.s("调起支付页面失败")
                    payListener?.onError(-4, "")
                    reportEvent("调起支付页面失败", "调起支付页面失败,code:${responseCode}")
                }
            }else{
                payListener?.onError(-3, "")
                p_2.s("获取商品详情失败:${billingResult.debugMessage}")
                reportEvent("获取商品详情失败", "获取商品详情失败,code:${billingResult.responseCode},msg:${billingResult.debugMessage}")
            }
        }
    }

    /**
     * Only closes the client; connectionState and the remembered token keep their values until a
     * callback or a new connect changes them.
     */
    fun endConnection(){
        billingClient?.endConnection()
    }

    /**
     * Seconds the product-details query may take before the timeout error, for example 5 seconds
     * after launch.
     */
    private const val ON_PAY_RESULT_TIMEOUT_SEC = 5

    fun submitPurchaseToServer(purchase: Purchase){
        // Only the first product id is sent, so a purchase with several products submits just one
        // of them.
        val productId = purchase.skus[0]
        val orderId = purchase.orderId
        val token = purchase.purchaseToken
        val packageName = purchase.packageName
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the listener callbacks run there.
        payDisposable = SubscriptionService.verifyPurchase("android", productId, orderId, token, packageName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .applyDefaults()
            .applyRetry()
            .applyTimeout()
            .subscribe({
                // onCompleted fires only after the server accepts the purchase, not when the
                // billing flow itself succeeds.
                payListener?.onCompleted()
                reportEvent("购买完成，提交给服务器成功")
            },{
                // Server failures report code -6 with the throwable text as the message.
                payListener?.onError(-6, "$it")
                reportEvent("购买完成，提交给服务器失败", "购买完成，提交给服务器失败:$it")
            })
    }

    /**
     * Only one listener is kept; setting a new one replaces the previous one.
     */
    fun setPayListener(payListener: PayListener){
        this.payListener = payListener
    }

    fun clearPayListener(){
        // Events are still reported after clearing, but no listener hears about them.
        payListener = null
    }

}
