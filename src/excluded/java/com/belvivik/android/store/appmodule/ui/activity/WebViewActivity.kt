/*
 * Hosts a web view that loads a URL passed in through intent extras, shows an optional title, and
 * can show a loading dialog while the page loads. The start helper writes the extras, and onCreate
 * reads them in loadDatas. setUpView runs before loadDatas, so the page-finished callback that
 * hides the dialog is attached before loading begins. Back presses move through the web view's
 * history first, and onDestroy releases the dialog and the web view.
 */
package com.belvivik.android.store.appmodule.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.bean.Store
import com.belvivik.android.store.other.util.DeviceUtil
import com.belvivik.android.wuuklib.util.setHeight
import databinding.WebViewBinding
import helper.DialogHelper
import helper.DimenHelper
import res.DimenRes
import res.LayoutRes

class WebViewActivity: BaseActivity() {
    private var binding: WebViewBinding? = null

    /**
     * Read from the intent. When false, updateProgressDialog does nothing, so no dialog is ever
     * built.
     */
    private var mIsShowProgress: Boolean = false
    private var mProgressDialog: MaterialDialog? = null
    private var mUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WebViewBinding.inflate(layoutInflater)
        setContentView(binding!!.root,true)
        binding?.actionBar?.backIv?.setOnClickListener { finish() }
        setUpView()
        loadDatas()
    }

    private fun loadDatas(){
        mUrl = intent.getStringExtra(URL)
        // A null or blank extra becomes an empty string, so loadUrl is never given null.
        if(mUrl.isNullOrBlank())mUrl = ""
        mIsShowProgress = intent.getBooleanExtra(SHOW_PROGRESS_DIALOG,false)

        val title: String? = intent.getStringExtra(TITLE)
        // A null or empty title leaves the layout's title in place. The page's own title from
        // mOnReceiveTitle can still replace it later.
        if(title.isNullOrEmpty().not())
            binding?.actionBar?.titleTv?.text = title

        // The dialog is shown before loading starts and is hidden again by the mOnPageFinished
        // callback.
        updateProgressDialog(true)
        binding?.webView?.loadUrl(mUrl ?: "")

        //<editor-fold desc="  ##################################### Decorator Action Bar Height  #####################################  " defaultstate="collapsed">
        if(DeviceUtil.isImmersive()){
            binding?.actionBar?.root?.setHeight(DimenHelper.getDimenPx(DimenRes.size_action_bar))
            binding?.actionBar?.guideline?.setHeight(1)
        }else{
            // If deviceBuildInfo is null, neither height is changed. Otherwise the bar grows by
            // the status bar height, and the guideline sits at that height. For example, 24 + 56
            // gives a bar of 80 with the guideline at 24.
            Store.Config.deviceBuildInfo?.apply {
                //Set Title Bar Height including the status bar
                val statusBarHeight = this.statusBarHeight
                val newLayoutHeight = statusBarHeight + DimenHelper.getDimenPx(DimenRes.size_action_bar)
                binding?.actionBar?.root?.setHeight(newLayoutHeight)
                binding?.actionBar?.guideline?.setHeight(statusBarHeight)
            }
        }
        //</editor-fold>
    }

    private fun setUpView(){
        binding?.webView?.mOnPageFinished = { _, _ ->
            updateProgressDialog(false)
        }
        binding?.webView?.mOnReceiveTitle = { _, s ->
            binding?.actionBar?.titleTv?.text = s
        }
    }

    private fun updateProgressDialog(show: Boolean){
        if(mIsShowProgress.not())return
        // The dialog is built once, on first use, and reused afterwards.
        if(mProgressDialog == null){
            var loadingDialog = View.inflate(this, LayoutRes.view_loading, null)
            mProgressDialog = DialogHelper.build(
                context = this,
                title = LOADING_TITLE_DEFAULT,
                view = loadingDialog
            )
        }
        mProgressDialog?.apply {
           // hide keeps the dialog for the next load. Only onDestroy dismisses it.
           if(show)this.show()
            else this.hide()
        }
    }

    override fun onBackPressed() {
        // Walks back through the web view's page history, and only leaves the activity when there
        // is no earlier page.
        if(binding!!.webView.canGoBack()) binding?.webView?.goBack()
        else super.onBackPressed()
    }

    override fun onDestroy() {
        // The dialog is dismissed before the activity goes away, so its window does not outlive
        // the activity.
        mProgressDialog?.dismiss()
        binding?.webView?.destroyView()
        binding?.webView?.destroy()
        super.onDestroy()
    }

    companion object{
        const val LOADING_TITLE_DEFAULT = "Loading..."

        const val URL = "URL"
        const val TITLE = "TITLE"
        const val SHOW_PROGRESS_DIALOG = "SHOW_PROGRESS_DIALOG"

        /**
         * With a null context, the intent is built but no activity is started. A null title
         * reaches loadDatas as null, so the layout's own title is kept.
         */
        fun start(context: Context?, url: String, showProgress: Boolean = false, title: String? = null){
            var bundle = Bundle()
            bundle.putString(URL,url)
            bundle.putString(TITLE,title)
            bundle.putBoolean(SHOW_PROGRESS_DIALOG,showProgress)

            val intent = Intent(context,WebViewActivity::class.java)
            intent.putExtras(bundle)
            context?.startActivity(intent)
        }
    }
}
