/*
 * Shows a web page in an AdvancedWebView below a header bar whose title and height come from the
 * intent and the device. Callers launch it through start, which packs the URL and title into
 * extras; onCreate reads them, loads the page, then configures the header in loadDatas. The
 * activity forwards resume, pause and destroy to the web view and registers itself as its
 * listener, and each listener callback only logs.
 */
package com.belvivik.android.store.base

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import app.ui.binding.ActivityWebViewAdvancedBinding
import app.util.isNokia
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.Utils
import com.belvivik.android.store.DimenResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.util.setViewHeight
import im.delight.android.webview.AdvancedWebView

class WebViewActivity : BaseActivity(), AdvancedWebView.Listener {
    /**
     * Set in onCreate; kept nullable so the header code uses safe calls.
     */
    private var binding: ActivityWebViewAdvancedBinding? = null
    private var webView: AdvancedWebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebViewAdvancedBinding.inflate(layoutInflater)
        setContentView(binding!!.rootView,true)
        // With no URL extra, the support.home.url system property is used, falling back to its
        // built-in default.
        var url = intent.getStringExtra(URL)
        if (url == null) {
            url = System.getProperty("support.home.url", "https://support.example/hc")
        }
        webView = findViewById(ViewIds.webView)
        // The activity is passed as both host and listener, so page events arrive at the callbacks
        // below.
        webView?.setListener(this, this)
        // Fixed at 100 percent so page text ignores the system font scale.
        webView?.settings?.textZoom = 100
        webView?.loadUrl(url)

        loadDatas()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onPause() {
        // The web view is paused before the activity itself pauses.
        webView?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // The web view is torn down before super.onDestroy, while the host activity is still
        // valid.
        webView?.onDestroy()
        super.onDestroy()
    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        Log.i(TAG,"------onPageStarted $url")
    }

    override fun onPageFinished(url: String?) {
        Log.i(TAG,"------onPageFinished $url")
    }

    override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {
        Log.i(TAG,"------onPageFinished errorCode $errorCode")
    }

    override fun onDownloadRequested(
        url: String?,
        suggestedFilename: String?,
        mimeType: String?,
        contentLength: Long,
        contentDisposition: String?,
        userAgent: String?
    ) {
        Log.i(TAG,"------onDownloadRequested $url contentDisposition $contentDisposition")
    }

    override fun onExternalPageRequest(url: String?) {
        Log.i(TAG,"------onExternalPageRequest $url")
    }

    private fun loadDatas() {
        // A null or empty TITLE extra keeps the layout's default title.
        val title = intent.getStringExtra(TITLE)
        if (title != null && title.isNotEmpty()){
            binding?.headBar?.titleText?.text = title
        }
        binding?.headBar?.backButton?.setOnClickListener {
            finish()
        }
        // 根据设备调整标题栏高度
        if (isNokia()) {
            // When isNokia() is true the header is just the action bar height and the guideline
            // shrinks to 1 px; otherwise both add the status bar height, so a 24 px status bar and
            // 56 px action bar give an 80 px header with the guideline at 24 px.
            binding?.headBar?.root?.setViewHeight(resources.getDimensionPixelSize(DimenResources.size_action_bar))
            binding?.headBar?.guideline?.setViewHeight(1)
        } else {
            binding?.headBar?.root?.setViewHeight(BarUtils.getStatusBarHeight() + resources.getDimensionPixelSize(DimenResources.size_action_bar))
            binding?.headBar?.guideline?.setViewHeight(BarUtils.getStatusBarHeight())
        }
    }

    companion object {
        private const val URL = "URL"
        private const val TITLE = "TITLE"
        private const val TAG = "AdvancedWebViewActivity"

        /**
         * title defaults to the help center string, and a null context means nothing is started;
         * the extras keys are the ones onCreate and loadDatas read.
         */
        fun start(context: Context?, url: String, title: String? = Utils.getApp().getString(StringResources.help_center_title)){
            val bundle = Bundle()
            bundle.putString(URL, url)
            bundle.putString(TITLE, title)
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtras(bundle)
            context?.startActivity(intent)
        }
    }
}
