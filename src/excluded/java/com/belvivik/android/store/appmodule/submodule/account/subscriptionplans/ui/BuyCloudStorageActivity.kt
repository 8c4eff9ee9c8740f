/*
 * Hosts a web page that lists cloud storage plans and connects its JavaScript calls to native
 * purchase and trial flows. The page calls pay, startTrial or cancel through the object registered
 * under the name android. pay first creates an order on the server, and only after that succeeds
 * does it start the purchase flow through GooglePayManager. The shared payListener then reports
 * the outcome of that flow back to this activity. startTrial asks the server to start a trial for
 * the device id taken from the launch intent, and stores the returned subscription on the cached
 * device.
 */
package com.belvivik.android.store.appmodule.submodule.account.subscriptionplans.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.widget.ImageView
import com.blankj.utilcode.util.ThreadUtils
import com.belvivik.android.store.appmodule.ui.activity.FragmentContainerActivity
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.eventbugevent.BuyCloudStorageSuccessEvent
import com.belvivik.android.store.network.http.service.SubscriptionService
import com.belvivik.android.store.other.googlepay.GooglePayManager
import com.belvivik.android.store.other.util.showError
import dialog.DisposableUtils
import databinding.BuyCloudStorageBinding
import res.R
import im.delight.android.webview.AdvancedWebView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import rx.bindActivity
import rx.onErrorToast
import rx.withLoading
import rx.withProgress
import repository.DeviceRepository

/**
 * Implements AdvancedWebView.Listener so it can be passed to setListener; every callback of that
 * listener is left empty here.
 */
class BuyCloudStorageActivity : BaseActivity(), AdvancedWebView.Listener {

    private var binding: BuyCloudStorageBinding? = null
    /**
     * Read from the isTrial extra (0 when absent) and sent to the page as the is_trial query
     * parameter.
     */
    private var isTrial = 0
    /**
     * When 0, a completed purchase opens the ChangeCloudSeviceFragment screen before finishing;
     * any other value just finishes.
     */
    private var skipType = 0
    /**
     * Device serial from the launch extra, sent to the trial endpoint; empty when the extra is
     * missing.
     */
    private var deviceId = ""
    private var webView: AdvancedWebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BuyCloudStorageBinding.inflate(layoutInflater)
        setContentView(binding!!.root, true)
    }

    override fun initView() {
        findViewById<ImageView>(R.id.closeIv).setOnClickListener { finish() }

        // 商品订阅页面 Web URL
        val fullUrl =
            "https://account.shop.example/app_buy_cloud?is_trial=$isTrial&platform=android"
        // The page reaches this activity as window.android, so it can call android.pay(json),
        // android.startTrial(...) and android.cancel(...); textZoom 100 keeps the page at its own
        // font size whatever the system text scale.
        webView = findViewById<AdvancedWebView>(R.id.webView)?.apply {
            setListener(this@BuyCloudStorageActivity, this@BuyCloudStorageActivity)
            addJavascriptInterface(this@BuyCloudStorageActivity, "android")
            settings.textZoom = 100
            loadUrl(fullUrl)
        }
    }

    override fun initListener() {
        // GooglePayManager holds a single payListener property, so assigning it here replaces any
        // earlier listener until onDestroy clears it; each callback posts its UI work through
        // ThreadUtils.runOnUiThread because it may arrive off the main thread.
        GooglePayManager.payListener =
            object : GooglePayManager.PayListener {
                override fun onLaunched() {
                    ThreadUtils.runOnUiThread {}
                }

                override fun onError(code: Int, error: String) {
                    ThreadUtils.runOnUiThread {
                        hideLoading()
                        // The failure code is the only format argument, so code 7 puts 7 into the
                        // tips string's placeholder.
                        toast(
                            String.format(
                                getString(R.string.buy_cloud_storage_tips1),
                                code
                            )
                        )
                    }
                }

                override fun onCompleted() {
                    ThreadUtils.runOnUiThread {
                        hideLoading()
                        toast(getString(R.string.buy_cloud_storage_payment_successful))
                        fg.c_2.c().k(BuyCloudStorageSuccessEvent(""))
                        // skipType defaults to 0, so callers that use launch without a skipType
                        // also get the follow-up screen.
                        if (skipType == 0) {
                            val intent = Intent(this@BuyCloudStorageActivity, FragmentContainerActivity::class.java)
                                .putExtra("fragment_class", ChangeCloudSeviceFragment::class.java.name)
                                .putExtra("arguments", null as Bundle?)
                            startActivity(intent)
                        }
                        finish()
                    }
                }

                override fun onCancelled() {
                    ThreadUtils.runOnUiThread { hideLoading() }
                }
            }
    }

    override fun loadData() {
        GooglePayManager.queryPurchaseHistory()
    }

    override fun getIntentData() {
        isTrial = intent.getIntExtra(IS_TRIAL, 0)
        skipType = intent.getIntExtra(SKIP_TYPE, 0)
        deviceId = intent.getStringExtra(DEVICE_ID) ?: ""
    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {}

    override fun onPageFinished(url: String?) {}

    override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {}

    override fun onDownloadRequested(
        url: String?,
        suggestedFilename: String?,
        mimeType: String?,
        contentLength: Long,
        contentDisposition: String?,
        userAgent: String?
    ) {
    }

    override fun onExternalPageRequest(url: String?) {}

    /**
     * Runs on a WebView background thread when the page cancels; value is not read.
     */
    @JavascriptInterface
    fun cancel(value: String) {
        com.blankj.utilcode.util.p_2.s("取消了")
        finish()
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun pay(value: String) {
        com.blankj.utilcode.util.p_2.s("去购买：$value")
        // value must be a JSON object with a string product_id, e.g. {"product_id":"plan_a"} gives
        // productId plan_a; malformed JSON or a missing key throws JSONException before loading is
        // shown.
        val jsonObject = JSONObject(value)
        val productId = jsonObject.getString("product_id")
        showLoading()
        createIntent(productId)
    }

    @JavascriptInterface
    fun startTrial(value: String) {
        com.blankj.utilcode.util.p_2.s("去试用")

        // Delegates to the private overload; the page's argument is not passed on.
        startTrial()
    }

    /**
     * 购买
     */
    private fun createIntent(productId: String) {
        // The server order must succeed before the purchase flow launches; on failure the error is
        // shown, loading is hidden and no purchase starts. The subscription is added to
        // mDisposables.
        DisposableUtils.add(
            SubscriptionService.createOrder(productId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .withLoading()
                .subscribe({
                    GooglePayManager.launchPurchaseFlow(productId, this)
                }) {
                    showError(this, it)
                    hideLoading()
                },
            mDisposables
        )
    }

    /**
     * 开始试用
     */
    private fun startTrial() {
        // Unlike createIntent, this chain is also bound to the activity, shows progress and toasts
        // errors.
        DisposableUtils.add(
            SubscriptionService.startTrial(deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindActivity(this)
                .withLoading()
                .withProgress()
                .onErrorToast()
                .subscribe({ data ->
                    // 开始试用成功
                    getDevice()?.setSubscription(data)
                    // The returned subscription is written onto the device found by the intent's
                    // id before closing; with no id, getDevice returns null and only finish runs.
                    finish()
                }) {
                    showError(this, it)
                },
            mDisposables
        )
    }

    /**
     * Reads the id from the intent again instead of using deviceId, so it returns null when the
     * extra is absent, even though deviceId is then an empty string.
     */
    private fun getDevice(): Device? {
        val stringExtra = intent?.getStringExtra(DEVICE_ID)
        return if (stringExtra != null) {
            DeviceRepository.getDeviceById(stringExtra)
        } else {
            null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared listener so GooglePayManager no longer calls back into this destroyed
        // activity.
        GooglePayManager.clearPayListener()
    }

    companion object {

        private const val IS_TRIAL = "isTrial"
        private const val SKIP_TYPE = "skipType"
        private const val DEVICE_ID = "deviceId"

        /**
         * sn is stored under the deviceId key; when context is null, nothing is started.
         */
        fun launch(context: Context?, sn: String, isTrial: Int, skipType: Int = 0) {
            val bundle = Bundle()
            bundle.putInt(IS_TRIAL, isTrial)
            bundle.putString(DEVICE_ID, sn)
            bundle.putInt(SKIP_TYPE, skipType)
            val intent = Intent(context, BuyCloudStorageActivity::class.java)
            intent.putExtras(bundle)
            context?.startActivity(intent)
        }
    }
}
