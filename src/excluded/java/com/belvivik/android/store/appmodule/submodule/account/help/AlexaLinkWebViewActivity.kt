/*
 * Shows a web page in an AdvancedWebView for this activity, started through Launcher.start with a
 * URL and an optional title packed as extras. onCreate configures the view, sets up the action bar
 * through loadDatas, loads the URL and shows a loading dialog; the listener hides the dialog when
 * loading ends, reports load errors, and on certain page starts hands the URL to LinkAlexaActivity
 * and closes this screen. setLoadingIndicator creates the dialog lazily and drops it on dismiss.
 * onDestroy clears all cookies and tears the web view down before the base class is destroyed.
 */
package com.belvivik.android.store.appmodule.submodule.account.help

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
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.bean.Store
import com.belvivik.android.store.other.util.DeviceUtil
import com.belvivik.android.wuuklib.util.setHeight
import databinding.AdvancedWebViewBinding
import dialog.DialogHelper
import dialog.ResourceResolver
import im.delight.android.webview.AdvancedWebView
import io.sentry.SentryLevel
import reporting.ErrorReporter
import res.R

class AlexaLinkWebViewActivity : BaseActivity() {

    /**
     * start puts url and title into the intent's extras; if context is null the intent is built
     * but nothing is started. Passing a null title stores null, so loadDatas keeps the layout's
     * own title text.
     */
    companion object Launcher {

        private const val URL = "URL"

        private const val TITLE = "TITLE"

        fun start(context: Context?, url: String, title: String? = "Alexa Link") {
            val bundle = Bundle().apply {
                putString(URL, url)
                putString(TITLE, title)
            }
            val intent = Intent(context, AlexaLinkWebViewActivity::class.java)
            intent.putExtras(bundle)
            context?.startActivity(intent)
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Views
    ///////////////////////////////////////////////////////////////////////////

    private var binding: AdvancedWebViewBinding? = null

    /**
     * Non-null only while the loading dialog exists; setLoadingIndicator alone creates and
     * discards it.
     */
    private var mProgressDialog: MaterialDialog? = null

    /**
     * Looked up by id in onCreate and set to null in onDestroy after destroy, so later calls
     * through the safe operator do nothing.
     */
    private var webView:AdvancedWebView? = null

    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding= AdvancedWebViewBinding.inflate(layoutInflater)
        // The !! cannot fail here because binding was assigned on the line above.
        setContentView(binding!!.root, true)

        // A missing extra leads to loading an empty URL below.
        val url = intent.getStringExtra(URL)
        webView = findViewById(R.id.webView)
        // Fixed text zoom ignores the system font scale, and LOAD_NO_CACHE makes every load go to
        // the network.
        webView?.settings?.textZoom = 100
        webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        loadDatas()

        // WebView timers are paused for the whole process by pauseTimers in onPageStarted, so they
        // are resumed here before loading.
        webView?.resumeTimers()

        webView?.loadUrl(url ?: "")
        setLoadingIndicator(true)

        webView?.setListener(this, object : AdvancedWebView.Listener {
            override fun onPageStarted(url: String?, favicon: Bitmap?) {
                if (url != null) {
                    if (Uri.parse(url).host == "" || Uri.parse(url).host == "") {
                        webView?.pauseTimers()
                        val intent = Intent(this@AlexaLinkWebViewActivity,LinkAlexaActivity::class.java)
                        if (Uri.parse(url).getQueryParameter("redirect_url") != null){
                            intent.data = Uri.parse("https:"+Uri.parse(url).getQueryParameter("redirect_url"))
                        } else {
                            intent.data = Uri.parse(url)
                        }
                        startActivity(intent)
                        // Finishes activities of this class through ActivityUtils rather than
                        // calling finish on this instance.
                        ActivityUtils.finishActivity(AlexaLinkWebViewActivity::class.java)
                    }
                }
            }

            override fun onPageFinished(url: String?) {
                setLoadingIndicator(false)
           }

            override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {
                setLoadingIndicator(false)
                // The map is sent as its string form; null description or failingUrl appear as
                // "null".
                ErrorReporter.instance.capture("AlexaLinkWebViewActivity",
                    mapOf("errorCode" to errorCode.toString(),
                          "description" to description.toString() ,
                          "failingUrl" to failingUrl.toString()
                    ).toString(),
                    level = SentryLevel.ERROR
                )
            }

            // Download requests are ignored.
            override fun onDownloadRequested(
                url: String?,
                suggestedFilename: String?,
                mimeType: String?,
                contentLength: Long,
                contentDisposition: String?,
                userAgent: String?
            ) {

            }

            // External page requests are ignored.
            override fun onExternalPageRequest(url: String?) {
            }
        })

    }

    override fun onDestroy() {
        // CookieManager is shared by every WebView in the app, so this clears cookies for all of
        // them; flush writes the removal to storage.
        val cookieManager: CookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)
        CookieManager.getInstance().flush()
        mProgressDialog = null
        // Loading is stopped and the view removed from its parent before destroy is called.
        webView?.stopLoading()
        (webView?.parent as ViewGroup).removeView(webView)
        webView?.settings?.javaScriptEnabled = false
        webView?.clearHistory()
        webView?.removeAllViews()
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Load Data
    ///////////////////////////////////////////////////////////////////////////

    private fun loadDatas() {
        // The layout's title is replaced only by a non-empty extra.
        val title = intent.getStringExtra(TITLE)
        if (!title.isNullOrEmpty()) binding?.actionBar?.title?.text = title
        binding?.actionBar?.backButton?.setOnClickListener { finish() }

        // Full-screen devices get just the action bar height and a 1 px guideline; others add the
        // status bar height, e.g. 60 + 150 gives a 210 px bar with a 60 px guideline. Without
        // deviceBuildInfo no height is set.
        if (DeviceUtil.isFullScreenDevice()) {
            binding?.actionBar?.root?.setHeight( ResourceResolver.instance.dimen(R.dimen.size_action_bar))
            binding?.actionBar?.guideline?.setHeight( 1)
        } else {
            Store.Config.deviceBuildInfo?.let {
                val height = it.statusBarHeight +  ResourceResolver.instance.dimen(R.dimen.size_action_bar)
                binding?.actionBar?.root?.setHeight(height)
                binding?.actionBar?.guideline?.setHeight( it.statusBarHeight)
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Loading Indicator
    ///////////////////////////////////////////////////////////////////////////

    private fun setLoadingIndicator(active: Boolean) {
        // Copied to a local so the null check below smart-casts.
        val progressDialog = mProgressDialog
        if (active) {
            // The first request builds a non-interactive dialog with a transparent, undimmed
            // background; a request while one exists only sets the loading title and shows it
            // again.
            if (progressDialog == null) {
                val loadingBar = View.inflate(this, R.layout.view_loading, null)
                mProgressDialog = DialogHelper.instance.show(this,
                    customView = loadingBar,
                    userInteractionEnabled = false,
                    dimmedBackground = false,
                    backgroundColor = ResourceResolver.instance.color(commonres.R.color.transparent)
                )
            } else {
                progressDialog.setTitle(getString(R.string.loading))
                progressDialog.show()
            }
        } else {
            progressDialog?.dismiss()
            // Cleared after dismiss so the next request creates a fresh dialog.
            mProgressDialog = null
        }
    }

}
