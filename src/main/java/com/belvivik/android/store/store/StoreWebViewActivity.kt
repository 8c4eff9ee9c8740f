/*
 * Shows a web page in an AdvancedWebView with a header bar for back, close, reload and
 * open-in-browser. Callers use start, which puts the URL and an optional title into the intent
 * extras. onCreate reads them, sets up the web view with this activity as its listener and then
 * calls loadDatas to wire the header. The activity's lifecycle events are passed on to the web
 * view, and the listener callbacks only write to the log.
 */
package com.belvivik.android.store.store

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import app.ui.binding.WebViewStoreBinding
import app.util.isNokia
import com.blankj.utilcode.util.BarUtils
import com.belvivik.android.store.DimenResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.util.setTopMargin
import im.delight.android.webview.AdvancedWebView

class StoreWebViewActivity : BaseActivity(), AdvancedWebView.Listener {

    private var binding: WebViewStoreBinding? = null
    private var webView: AdvancedWebView? = null

    companion object {
        private const val TAG = "StoreWebViewActivity"
        private const val URL = "URL"
        private const val TITLE = "TITLE"

        /**
         * A null context still builds the intent, but no activity is started.
         */
        fun start(context: Context?, url: String, title: String?) {
            val bundle = Bundle().apply {
                putString(URL, url)
                putString(TITLE, title)
            }
            val intent = Intent(context, StoreWebViewActivity::class.java).apply {
                putExtras(bundle)
            }
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WebViewStoreBinding.inflate(layoutInflater).also {
            setContentView(it.root, true)
        }
        // If the URL extra is missing, the URL comes from the "store.support.url" system property,
        // with a built-in default when the property is not set.
        val url = intent.getStringExtra(URL)?: System.getProperty("store.support.url", "https://support.app.example/hc")
        webView = findViewById<AdvancedWebView>(ViewIds.webView)?.also { view ->
            view.setListener(this, this)
            // Keeps the page text at 100 percent zoom.
            view.settings?.textZoom = 100
            view.loadUrl(url)
        }
        loadDatas()
    }

    /**
     * Hardware back moves back through the web history first and closes the activity only when
     * there is no history left, the same as the header back button.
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
        // The web view is paused before the activity's own pause and destroyed before the
        // activity's own destroy.
        webView?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        webView?.onDestroy()
        super.onDestroy()
    }

    // 下载
    override fun onDownloadRequested(
        url: String?,
        suggestedFilename: String?,
        mimeType: String?,
        contentLength: Long,
        contentDisposition: String?,
        userAgent: String?
    ) {
        // Download requests are only logged, so nothing is saved.
        Log.d(TAG, "onDownloadRequested($url)")
    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        Log.d(TAG, "onPageStarted($url)")
    }

    override fun onPageFinished(url: String?) {
        Log.d(TAG, "onPageFinished($url)")
    }

    override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {
        Log.d(TAG, "onPageError($errorCode, $description, $failingUrl)")
    }

    override fun onExternalPageRequest(url: String?) {
        Log.d(TAG, "onExternalPageRequest($url)")
    }

    private fun loadDatas() {
        val title = intent.getStringExtra(TITLE)
        // A null or empty title leaves the header text from the layout.
        if (!title.isNullOrEmpty()) binding?.hbTitle?.text = title
        // Go back in the page history, or close if there is none.
        binding?.hbBack?.setOnClickListener {
            if (webView?.canGoBack() == true) {
                webView?.goBack()
            } else {
                finish()
            }
        }
        // Cancel
        binding?.hbClose?.setOnClickListener {
            finish()
        }
        // Reload
        binding?.hbRefresh?.setOnClickListener {
            webView?.reload()
        }
        // Open in browser.
        binding?.hbOpen?.setOnClickListener {
            // This reads the intent extra again instead of the web view's current URL, so the
            // browser opens the starting page, not the page the user has moved to.
            val openUrl = intent.getStringExtra(URL)?: System.getProperty("store.support.url", "https://support.app.example/hc")
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(openUrl))
            )
        }
        // When isNokia() is true, the status bar height is left out: the root's top margin is only
        // the action bar size and the guideline gets 1. Otherwise, with a 24px status bar and a
        // 56px action bar, the root's top margin is 80 and the guideline's is 24.
        if (isNokia()) {
            binding?.root?.setTopMargin(resources.getDimensionPixelSize(DimenResources.size_action_bar))
            binding?.guideline?.setTopMargin(1)
        } else {
            binding?.root?.setTopMargin(
                BarUtils.getStatusBarHeight() +
                        resources.getDimensionPixelSize(DimenResources.size_action_bar)
            )
            binding?.guideline?.setTopMargin(BarUtils.getStatusBarHeight())
        }
    }
}
