/*
 * WebView that sets itself up on construction: JavaScript and DOM storage are on, pages fit the
 * width, and cache is preferred over network. Network images stay blocked until a page finishes. A
 * chrome client passes progress and titles to the two callbacks and drives an optional progress
 * bar. The nested client loads links inside this view, and onScrollChanged keeps the bar at the
 * visible top-left.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsoluteLayout
import android.widget.ProgressBar

class SafeWebView : WebView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {
        private val TAG: String = javaClass.simpleName
    }

    private var progressBar: ProgressBar? = null

    /**
     * Both callbacks default to no-ops, so they can be invoked without null checks.
     */
    var mOnReceiveTitle: (WebView, String) -> Unit = { _: WebView, _: String -> }

    var mOnPageFinished: (WebView, String?) -> Unit = { _: WebView, _: String? -> }

    init {
        initWebView()
    }

    private fun initWebView() {
        with(settings) {
            setInitialScale(1)
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            // SafeWebViewClient.onPageFinished clears this flag, so network images load only after
            // a page has finished.
            blockNetworkImage = true
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }

        webViewClient = SafeWebViewClient()
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                Log.d(TAG, "onProgressChanged $newProgress")
                // mOnPageFinished is triggered when progress reaches 100, not by the client's
                // onPageFinished, and it receives the view's current url.
                if (newProgress == 100) {
                    mOnPageFinished.invoke(view, url)
                }
                if (progressBar == null) {
                    return
                }
                if (newProgress == 100) {
                    // At 100 the bar is hidden after 200 ms. Below 100 it is shown again if hidden
                    // and set to the current percentage.
                    postDelayed({ progressBar!!.visibility = GONE }, 200)
                } else {
                    if (progressBar?.visibility == GONE) {
                        progressBar?.visibility = VISIBLE
                    }
                    progressBar?.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                mOnReceiveTitle.invoke(view, title)
            }
        }
    }

    class SafeWebViewClient : WebViewClient() {

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            view.settings.blockNetworkImage = false
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Each link is loaded into this same view with loadUrl, and returning true tells
            // WebView not to load the request itself.
            view.loadUrl(request.url.toString())
            return true
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        if (progressBar == null) {
            super.onScrollChanged(l, t, oldl, oldt)
            return
        }
        // Requires the bar's layout params to be AbsoluteLayout params. Moving the bar to the
        // scroll offset keeps it at the visible top-left; for example, scrolling to t=500 places
        // it at y=500.
        val lp = progressBar?.layoutParams as AbsoluteLayout.LayoutParams

        lp.x = l
        lp.y = t
        progressBar?.layoutParams = lp
        super.onScrollChanged(l, t, oldl, oldt)
    }

}
