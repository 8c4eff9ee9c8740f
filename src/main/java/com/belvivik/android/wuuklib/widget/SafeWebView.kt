/*
 * A WebView that configures itself when constructed and exposes page events as two replaceable
 * lambdas. Its chrome client reports load progress and titles: at 100% it calls mOnPageFinished
 * with the current URL and, when a progress bar is set, hides that bar. SafeWebViewClient keeps
 * every navigation inside this view and lifts the network image block once a page finishes, so
 * text loads before images.
 */
package com.belvivik.android.wuuklib.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsoluteLayout
import android.widget.ProgressBar

class SafeWebView : WebView{

    private var progressBar: ProgressBar? = null

    companion object {
        private val TAG = javaClass.simpleName
    }

    constructor(context: Context) : super(context) {
        initSettings()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initSettings()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initSettings()
    }

    fun initSettings() {
        settings.apply {
            // Scale 1 combined with a wide viewport and overview mode shows pages zoomed out to
            // their full width. Cached content is used when present, even if expired, and the
            // network is used only otherwise.
            setInitialScale(1)
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            blockNetworkImage = true
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }

        webViewClient = SafeWebViewClient()
        webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                Log.d(TAG, "onProgressChanged $newProgress")
                if (newProgress == 100) {
                    // url is this view's current address and may be null, which is why the
                    // callback takes String?.
                    mOnPageFinished.invoke(view,url)
                }

                if (progressBar == null) {
                    return
                } else {
                    if (newProgress == 100) {
                        // The bar is hidden 200 ms after completion rather than at once.
                        postDelayed({ progressBar!!.visibility = GONE }, 200)
                    } else {
                        if (progressBar?.visibility == GONE) {
                            progressBar?.visibility = VISIBLE
                        }
                        progressBar?.progress = newProgress
                    }
                }
                super.onProgressChanged(view, newProgress)
            }


            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                mOnReceiveTitle.invoke(view,title)
            }
        }
    }

    /**
     * Clears the content and back history, then detaches the view. The parent must be a ViewGroup,
     * otherwise the cast throws.
     */
    fun destroyView(){
        loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        clearHistory();

        (this.parent as ViewGroup).removeView(this)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {

        // Moves the bar to the scroll offset so it stays at the top-left of the visible page; this
        // requires the bar's layout params to be AbsoluteLayout ones.
        val bar = progressBar ?: return super.onScrollChanged(l, t, oldl, oldt)

        val llp = bar.layoutParams as AbsoluteLayout.LayoutParams
        llp.x = l
        llp.y = t
        progressBar?.setLayoutParams(llp)
        super.onScrollChanged(l, t, oldl, oldt)
    }

    /**
     * Both default to no-ops, so they can be invoked without null checks.
     */
    var mOnReceiveTitle : (WebView, String) -> Unit = { _, _ -> }
    var mOnPageFinished : (WebView, String?) -> Unit = { _, _ -> }

    class SafeWebViewClient : WebViewClient() {

        /**
         * Loads the requested URL in this view and returns true so that the original load is not
         * continued.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            view.loadUrl(request.url.toString())
            return true
        }

        override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
            super.onPageStarted(view, url, bitmap)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // images stay blocked until the page has loaded
            view.getSettings().setBlockNetworkImage(false)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
        }
    }


}
