/*
 * Shows an account-linking web page in a WebView and hands the flow to LinkAlexaActivity once the
 * page navigates to a callback host. launch packs the URL and title into intent extras, which
 * onCreate reads before it sets up the header, loads the page and shows a loading dialog. The
 * WebView listener hides that dialog when a page finishes or fails. When a page starts on a
 * callback host, the listener pauses the timers, forwards the URL and closes this screen.
 * onDestroy clears all cookies and tears the WebView down.
 */
package com.belvivik.android.store.account.help

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.ColorResIds
import com.belvivik.android.store.DimenResources
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.setTopMargin

import app.util.isNokia
import app.ui.binding.ActivityWebViewAdvancedBinding

import im.delight.android.webview.AdvancedWebView

class AlexaLinkWebViewActivity : BaseActivity() {
    private var webView: AdvancedWebView? = null
    /**
     * Null means no dialog is held; hiding resets this field, so the next show builds a fresh
     * dialog.
     */
    private var mProgressDialog: MaterialDialog? = null
    private var binding: ActivityWebViewAdvancedBinding? = null

    private fun loadDatas() {
        val title = intent.getStringExtra(TITLE)
        if (!title.isNullOrEmpty()) {
            binding?.headBar?.titleText?.text = title
        }
        binding?.headBar?.backButton?.setOnClickListener {
            finish()
        }

        // Both branches push the header down by the action bar height; the non-Nokia branch also
        // adds the status bar height to the header and the guideline.
        if (isNokia()) {
            binding?.headBar?.root?.setTopMargin(resources.getDimensionPixelSize(DimenResources.size_action_bar))
            binding?.headBar?.guideline?.setTopMargin(1)
        } else {
            binding?.headBar?.root?.setTopMargin(BarUtils.getStatusBarHeight() + resources.getDimensionPixelSize(DimenResources.size_action_bar))
            binding?.headBar?.guideline?.setTopMargin(BarUtils.getStatusBarHeight())
        }
    }

    private fun setLoadingIndicator(show: Boolean) {
        val dialog = mProgressDialog
        if (!show) {
            dialog?.dismiss()
            this.mProgressDialog = null
        } else {
            // Only a dialog still held from an earlier show reaches the else branch, where it gets
            // the loading title and is shown again.
            if (dialog == null) {
                val contentView = View.inflate(this, LayoutResources.view_loading, null)
                this.mProgressDialog = DialogUtils.instance.createDialog(
                    this,
                    customView = contentView,
                    cancelable = false,
                    cancelOnTouchOutside = false,
                    backgroundColor = ColorUtils.getColor(ColorResIds.transparent)
                )
            } else {
                dialog.setTitle(getString(StringResources.loading))
                dialog.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebViewAdvancedBinding.inflate(layoutInflater)
        // binding was assigned on the previous line, so the non-null assertion holds here.
        setContentView(binding!!.rootView, lightStatusBar = true)
        val url = intent.getStringExtra(URL)
        this.webView = findViewById(ViewIds.webView)
        this.webView?.settings?.apply {
            // textZoom 100 ignores the system font scale, and LOAD_NO_CACHE makes every load go to
            // the network.
            textZoom = 100
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        loadDatas()
        // WebView timers are process-wide, and this screen pauses them before leaving, so they are
        // resumed here before loading.
        this.webView?.resumeTimers()
        this.webView?.loadUrl(url ?: "")
        // The loading dialog appears before the listener is attached; onPageFinished or
        // onPageError dismisses it.
        setLoadingIndicator(true)
        this.webView?.setListener(this, object : AdvancedWebView.Listener {
            override fun onDownloadRequested(
                url: String?,
                suggestedFilename: String?,
                mimeType: String?,
                contentLength: Long,
                contentDisposition: String?,
                userAgent: String?
            ) {
                LogUtils.iTag(TAG, "onDownloadRequested: $url")
            }

            override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {
                LogUtils.iTag(TAG, "onPageError: $errorCode, $description, $failingUrl")
                setLoadingIndicator(false)
            }

            override fun onPageFinished(url: String?) {
                LogUtils.iTag(TAG, "onPageFinished: $url")
                setLoadingIndicator(false)
            }

            override fun onPageStarted(url: String?, favicon: Bitmap?) {
                LogUtils.iTag(TAG, "onPageStarted: $url")
                if (url != null) {
                    // Account-link callbacks are handed over to LinkAlexaActivity.
                    if (Uri.parse(url).host == System.getProperty("alexa.callback.host", "account.store.example") || Uri.parse(url).host == System.getProperty("alexa.callback.www.host", "www.account.store.example")) {
                        this@AlexaLinkWebViewActivity.webView?.pauseTimers()
                        val intent = Intent(this@AlexaLinkWebViewActivity, LinkAlexaActivity::class.java)
                        if (Uri.parse(url).getQueryParameter("redirect_url") != null) {
                            intent.data = Uri.parse("https:" + Uri.parse(url).getQueryParameter("redirect_url"))
                        } else {
                            intent.data = Uri.parse(url)
                        }
                        startActivity(intent)
                        // This finishes by class rather than calling finish(), and it runs after
                        // LinkAlexaActivity has been started.
                        ActivityUtils.finishActivity(AlexaLinkWebViewActivity::class.java)
                    }
                }
            }

            override fun onExternalPageRequest(url: String?) {
                LogUtils.iTag(TAG, "onExternalPageRequest: $url")
            }
        })
    }

    override fun onDestroy() {
        // This clears the cookies of every WebView in the app, and flush writes the now-empty
        // store to disk.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        mProgressDialog = null
        webView?.stopLoading()
        (webView?.parent as ViewGroup).removeView(webView)
        webView?.settings?.javaScriptEnabled = false
        webView?.clearHistory()
        webView?.removeAllViews()
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    companion object {
        private const val TAG = "AlexaLinkWebViewActivity"
        private const val TITLE = "TITLE"
        private const val URL = "URL"

        /**
         * Passing null as the title stores a null extra, and loadDatas then keeps the layout's own
         * title. A null context means nothing is started.
         */
        fun launch(context: Context?, url: String, title: String? = "Alexa Link") {
            val bundle = Bundle()
            bundle.putString(URL, url)
            bundle.putString(TITLE, title)
            val intent = Intent(context, AlexaLinkWebViewActivity::class.java)
            intent.putExtras(bundle)
            context?.startActivity(intent)
        }
    }
}
