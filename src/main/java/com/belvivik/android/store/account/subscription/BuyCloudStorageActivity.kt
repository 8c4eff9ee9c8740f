/*
 * Hosts a web page for buying cloud storage and links it to Google Play billing. Page scripts call
 * the methods exposed under the name android: pay starts a purchase for a product id, startTrial
 * reloads the device's subscription from the server, and cancel closes the screen. Purchase
 * results come back through onPayResponse. This activity gets them only while it is GooglePay's
 * callback, from onCreate to onDestroy. The extras written by start are read in getIntentData, and
 * skipType decides where a successful purchase leads.
 */
package com.belvivik.android.store.account.subscription

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.JavascriptInterface
import org.greenrobot.eventbus.EventBus
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.blankj.utilcode.util.ThreadUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.base.FragmentContainerActivity
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.PurchaseApi
import com.belvivik.android.store.util.GooglePay
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast
import app.ui.binding.BuyCloudStorageBinding
import com.belvivik.android.store.model.eventbugevent.BuyCloudStorageSuccessEvent
import im.delight.android.webview.AdvancedWebView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class BuyCloudStorageActivity : BaseActivity(), AdvancedWebView.Listener, GooglePay.PayCallback {

    private var binding: BuyCloudStorageBinding? = null
    private var isTrial: Int = 0
    /**
     * Set from the extras, 0 when absent. 0 opens the change-cloud-service screen after a
     * successful purchase; any other value only closes this screen.
     */
    private var skipType: Int = 0
    private var webView: AdvancedWebView? = null
    /**
     * Device serial from the extras, used as the key for the subscription request.
     */
    private var deviceId: String = ""

    override fun initView() {
        setTitle(getString(StringResources.settings_cloud_service))
        webView =
            findViewById(ViewIds.webView)
        webView?.setListener(this, this)
        // Only methods marked @JavascriptInterface on this activity can be called from page
        // scripts, through the global object android.
        webView?.addJavascriptInterface(this, "android")
        webView?.settings?.textZoom = 100 //禁止系统自动调整文本缩放
        // The page address can be replaced through the store.buy.cloud.url system property.
        webView?.loadUrl(System.getProperty("store.buy.cloud.url", "https://account.vendor.example/v2/app_buy_cloud?platform=android"))
    }

    @JavascriptInterface
    fun cancel(data: String) {
        finish()
    }

    @Throws(JSONException::class)
    @JavascriptInterface
    fun pay(data: String) {
        showLoading()
        val json = JSONObject(data)
        val productId = json.getString("product_id")
        GooglePay.pay(this, productId)
    }

    @JavascriptInterface
    fun startTrial(data: String) {
        startTrial()
    }

    /**
     * The request runs on the io scheduler and its result is delivered on the main thread. A HUD
     * covers the request, and checkError and extractData unwrap the response. On success the
     * subscription is stored on the matching device and the screen closes. On error a toast is
     * shown and the screen stays open.
     */
    private fun startTrial() {
        val getSubscription = PurchaseApi.fetchSubscription(deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        getSubscription
            .showLoadingHUD(this)
            .checkError()
            .extractData()
            .subscribe({ subscription ->
                device?.subscription = subscription
                finish()
            }, { ex: Throwable? ->
                showErrorToast(this, ex!!)
            })
            .addToComposite(mDisposables)
    }

    /**
     * Looked up again on every access from the device-id extra. It is null when the extra is
     * missing or the lookup finds no device.
     */
    private val device: Device?
        get() {
            return intent?.getStringExtra(DEVICE_ID)?.let {
                DeviceManager.findDeviceBySn(it)
            }
        }

    override fun getIntentData() {
        isTrial = intent.getIntExtra(IS_TRIAL, 0)
        skipType = intent.getIntExtra(SKIP_TYPE, 0)
        deviceId = intent.getStringExtra(DEVICE_ID).orEmpty()
    }

    override fun onDownloadRequested(
        url: String,
        suggestedFilename: String?,
        mimeType: String?,
        contentLength: Long,
        contentDisposition: String?,
        userAgent: String?
    ) {
    }

    /**
     * The page drives the flow through the JavaScript bridge, so these listener callbacks are left
     * empty.
     */
    override fun onPageStarted(url: String, favicon: Bitmap?) {}
    override fun onPageFinished(url: String) {}
    override fun onPageError(errorCode: Int, description: String, failingUrl: String) {}
    override fun onExternalPageRequest(url: String) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BuyCloudStorageBinding.inflate(layoutInflater)
        setContentView(binding!!.root, true)
        // The callback slot belongs to GooglePay, not to this activity, so it is cleared again in
        // onDestroy.
        GooglePay.payCallback = this
    }

    override fun onDestroy() {
        super.onDestroy()
        GooglePay.payCallback = null
    }

    /**
     * Every branch does its view work through runOnUiThread. OK shows a toast, posts
     * BuyCloudStorageSuccessEvent, may open the next screen, then finishes. USER_CANCELED only
     * hides the loading indicator. Any other code shows a toast with the response code filled into
     * the tips1 format string.
     */
    override fun onPayResponse(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingResponseCode.OK) {
            ThreadUtils.runOnUiThread {
                hideLoading()
                val string = getString(StringResources.buy_cloud_storage_payment_successful)
                toast(string)
                EventBus.getDefault()
                    .post(BuyCloudStorageSuccessEvent(""))

                if (skipType == 0) {
                    // Opens the fragment host with the fragment's class name and no arguments
                    // bundle.
                    val intent = Intent(this, FragmentContainerActivity::class.java)
                        .putExtra("fragment_class", ChangeCloudServiceFragment::class.java.name)
                        .putExtra("arguments", null as Bundle?)
                    startActivity(intent)
                }
                finish()
            }
        } else if (billingResult.responseCode == BillingResponseCode.USER_CANCELED) {
            ThreadUtils.runOnUiThread {
                hideLoading()
            }
        } else {
            ThreadUtils.runOnUiThread {
                hideLoading()
                val string1 = String.format(
                    getString(StringResources.buy_cloud_storage_tips1),
                    billingResult.responseCode
                )
                showToast(this, string1)
            }
        }
    }

    companion object {
        /**
         * Stores the serial, the trial flag and skipType under the keys that getIntentData reads
         * back. A null context means nothing is launched.
         */
        fun start(context: Context?, sn: String, isTrial: Int, skipType: Int = 0) {
            val bundle = Bundle()
            bundle.putInt(IS_TRIAL, isTrial)
            bundle.putString(DEVICE_ID, sn)
            bundle.putInt(SKIP_TYPE, skipType)
            val intent = Intent(context, BuyCloudStorageActivity::class.java)
            intent.putExtras(bundle)
            context?.startActivity(intent)
        }

        private const val IS_TRIAL = "isTrial"
        private const val DEVICE_ID = "deviceId"
        private const val SKIP_TYPE = "skipType"
    }
}
