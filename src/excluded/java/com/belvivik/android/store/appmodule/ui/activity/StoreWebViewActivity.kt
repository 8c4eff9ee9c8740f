/*
 * Shows a web page from an intent in an AdvancedWebView under a toolbar with back, close, refresh
 * and open-in-browser buttons. start and onCreate follow the same path as AdvancedWebViewActivity:
 * extras are read, the activity is registered as listener, zoom is pinned and the URL is loaded,
 * then loadDatas wires the toolbar. Both the system back key and the toolbar back button go back
 * through the web view's history before closing the screen. Lifecycle calls are handed on to the
 * web view, and the page callbacks only log.
 */
package com.belvivik.android.store.appmodule.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.bean.Store
import com.belvivik.android.store.other.util.DeviceUtil
import com.belvivik.android.wuuklib.util.setHeight
import fe.AppLogger
import fe.ColorResolver
import pd.StoreWebViewBinding
import fd.DimenRes
import fd.IdRes
import im.delight.android.webview.AdvancedWebView

class StoreWebViewActivity : BaseActivity(), AdvancedWebView.Listener {

    private var binding: StoreWebViewBinding? = null

    private var webView: AdvancedWebView? = null

    companion object {
        private val TAG = "AdvancedWebViewActivity"
        private val URL = "URL"
        private val TITLE = "TITLE"
        /**
         * The "Store" default applies only when the title argument is left out; a null title keeps
         * the layout's text.
         */
        fun start(context: Context?, url: String, title: String? = "Store") {
            val bundle = Bundle()
            bundle.putString(URL, url)
            bundle.putString(TITLE, title)
            val intent = Intent(context, StoreWebViewActivity::class.java)
            intent.putExtras(bundle)
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = StoreWebViewBinding.inflate(layoutInflater)
        val view = binding!!.root
        setContentView(view, true)
        // With no URL extra, the fixed support page is loaded.
        val url = intent.getStringExtra(URL) ?: "https://support.storeapp.example/hc"
        webView = findViewById(IdRes.webView)
        webView?.setListener(this, this)
        webView?.settings?.textZoom = 100
        webView?.loadUrl(url)
        loadDatas()
    }

    /**
     * Back steps through pages visited inside the web view first, and leaves the activity only
     * when there is no history left.
     */
    override fun onBackPressed() {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onPause() {
        webView?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        webView?.onDestroy()
        super.onDestroy()
    }

    private fun loadDatas(){
        val title = intent.getStringExtra(TITLE)
        if (!title.isNullOrEmpty()){
            binding?.titleText?.text = title
        }

        // Back
        binding?.backButton?.setOnClickListener {
            // Same rule as onBackPressed, so the toolbar button and the system back key behave
            // alike.
            if (webView?.canGoBack() == true) {
                webView?.goBack()
            } else {
                finish()
            }
        }
        
        // Close
        binding?.closeButton?.setOnClickListener {
            // Close always finishes at once, whatever history the web view holds.
            finish()
        }
        
        // Refresh
        binding?.refreshButton?.setOnClickListener {
            // Reloads whatever page is showing now, which after following links may not be the
            // starting URL.
            webView?.reload()
        }
        
        // Open in Browser
        binding?.openButton?.setOnClickListener {
            // Reads the starting URL from the extras, not the page now shown. After the user
            // follows links, the browser still opens the first address.
            val url = intent.getStringExtra(URL) ?: "https://support.storeapp.example/hc"
            // This local intent hides the activity's intent property for the rest of the lambda.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }
        
        // The height goes on the binding root itself. On phones it is the status bar height plus
        // the bar dimension, so 24 and 56 give 80, with the guideline at 24. A null
        // getDeviceBuildInfo leaves both heights unchanged.
        if (DeviceUtil.isTablet()) {
            binding?.root?.setHeight(ColorResolver.dimenPixelSize(DimenRes.size_action_bar))
            binding?.guideline?.setHeight(1)
        } else {
            Store.Config.getDeviceBuildInfo()?.let {
                val height = it.statusBarHeight + ColorResolver.dimenPixelSize(DimenRes.size_action_bar)
                binding?.root?.setHeight(height)
                binding?.guideline?.setHeight(it.statusBarHeight)
            }
        }
    }

    /**
     * Only logs. No download is started and external page requests get no other handling here.
     */
    override fun onDownloadRequested(url: String?, suggestedFilename: String?, mimeType: String?, contentLength: Long, contentDisposition: String?, userAgent: String?) {
        AppLogger.log(TAG, "------onDownloadRequested ${url} contentDisposition ${contentDisposition}")
    }

    override fun onExternalPageRequest(url: String?) {
        AppLogger.log(TAG, "------onExternalPageRequest ${url}")
    }

    override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {
        AppLogger.log(TAG, "------onPageFinished errorCode ${errorCode}")
    }

    override fun onPageFinished(url: String?) {
        AppLogger.log(TAG, "------onPageFinished ${url}")
    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        AppLogger.log(TAG, "------onPageStarted ${url}")
    }


}
