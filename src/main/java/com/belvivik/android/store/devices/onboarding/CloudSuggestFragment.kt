/*
 * Shows a web page offering cloud storage during device onboarding, then moves on to the
 * Y0310SeriesCompleteFragment screen when the page calls back. newInstance packs the device type
 * and bound-device info into the arguments, onCreateView reads them back, and onViewCreated sets
 * up the web view and exposes this fragment to page scripts as "android". A script call to
 * startTrial fetches the subscription for the bound device's serial number and calls finish on
 * success. A script call to cancel calls finish directly. Both paths pass the same device type and
 * bound info forward.
 */
package com.belvivik.android.store.devices.onboarding

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.PurchaseApi
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.showErrorToast
import app.ui.binding.BuyCloudStorageBinding
import im.delight.android.webview.AdvancedWebView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CloudSuggestFragment : BaseFragment(), AdvancedWebView.Listener {

    companion object {
        private const val DEVICE_TYPE = "device_type"
        private const val DEVICE_BOUND = "device_bound"

        /**
         * Both values go into the arguments Bundle, so onCreateView can read them back even after
         * the system recreates the fragment.
         */
        fun newInstance(
            deviceType: DeviceType,
            deviceBoundInfo: DeviceBoundInfo?
        ): CloudSuggestFragment {
            return CloudSuggestFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(DEVICE_BOUND, deviceBoundInfo)
                    putSerializable(DEVICE_TYPE, deviceType)
                }
            }
        }
    }

    private var _binding: BuyCloudStorageBinding? = null
    /**
     * Valid only after onCreateView has set _binding; reading it while _binding is null throws.
     */
    private val binding get() = _binding!!

    private var deviceBoundInfo: DeviceBoundInfo? = null
    private lateinit var deviceType: DeviceType

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = BuyCloudStorageBinding.inflate(inflater, container, false)
        deviceBoundInfo = arguments?.getParcelable(DEVICE_BOUND)
        // The cast expects newInstance to have stored a DeviceType under DEVICE_TYPE; without it
        // the cast fails.
        deviceType = arguments?.getSerializable(DEVICE_TYPE) as DeviceType
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(StringResources.settings_cloud_service))

        binding.webView.setListener(requireActivity(), this)
        // Registers this fragment under the name "android", so page scripts can call the
        // @JavascriptInterface methods below.
        binding.webView.addJavascriptInterface(this, "android")
        // A fixed 100 percent text zoom keeps page text at its unscaled size.
        binding.webView.settings.setTextZoom(100)
        // Reads the page address from a JVM system property and falls back to the built-in default
        // when the property is unset.
        binding.webView.loadUrl(System.getProperty("onboarding.trial.url", "https://account.store.example/app_trail_cloud?platform=android"))
    }

    /**
     * Page scripts call this on a thread owned by the WebView, not the main thread; the request it
     * starts delivers its results on the main thread through observeOn.
     */
    @JavascriptInterface
    fun startTrial(string: String): Unit {
        startTrial()
    }

    private fun startTrial() {
        // The request runs on the io scheduler, while the loading HUD, the error checks and both
        // callbacks run on the main thread. On success it navigates away; on failure it shows a
        // toast and leaves the user on the page.
        val disposable = PurchaseApi.fetchSubscription(deviceBoundInfo!!.sn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({
                finish()
            }, {
                showErrorToast(requireContext(), it)
            })
        // Adding the subscription to mDisposables ties it to the base class's disposal.
        disposable.addToComposite(mDisposables)
    }

    /**
     * Exit path for page scripts that skips the purchase request and goes straight to the
     * completion screen.
     */
    @JavascriptInterface
    fun cancel(string: String): Unit {
        finish()
    }

    private fun finish() {
        // Swaps the content frame to the completion screen and carries over the same device type
        // and bound info that onCreateView read.
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            Y0310SeriesCompleteFragment.newInstance(
                deviceType,
                deviceBoundInfo
            ),
            ViewIds.contentFrame
        )
    }

    /**
     * The web view listener callbacks are left empty, so page loads, errors and downloads get no
     * extra handling here.
     */
    override fun onExternalPageRequest(url: String?) {

    }

    override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {

    }

    override fun onPageFinished(url: String?) {

    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {
    }

    override fun onDownloadRequested(
        url: String?,
        suggestedFilename: String?,
        mimeType: String?,
        contentLength: Long,
        contentDisposition: String?,
        userAgent: String?
    ) {
    }
}
