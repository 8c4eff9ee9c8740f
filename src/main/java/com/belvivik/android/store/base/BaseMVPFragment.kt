/*
 * Base fragment for screens paired with a presenter. It builds the presenter in onCreate through
 * initPresenter and releases it in onDestroy. It implements BaseViewHelper's loading and error
 * callbacks with a reusable progress dialog and toasts. Because the presenter is lateinit, reading
 * it before onCreate throws. Every error path ends in showResponseError, which hides the loading
 * dialog before toasting.
 */
package com.belvivik.android.store.base

import android.os.Bundle
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.ColorResIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.util.DialogUtils
import java.net.ConnectException
import java.net.HttpURLConnection

abstract class BaseMVPFragment<T: BasePresenter> : BaseFragment(), BaseViewHelper {
    private lateinit var mPresenter: T

    override val presenter: T
        get() = mPresenter

    /**
     * Non-null only while a loading dialog exists; setLoadingIndicator(false) resets it to null,
     * so the next activation builds a new dialog.
     */
    private var mProgressDialog : MaterialDialog? = null
    private var mNetworkDialog : MaterialDialog? = null
    private var mPrintErrorDialog : MaterialDialog? = null
    private var mDeterminateProgressDialog : MaterialDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = initPresenter()

        setupRxBus()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismissing here keeps the dialogs from outliving the fragment.
        DialogUtils.dismissDialog(mProgressDialog)
        DialogUtils.dismissDialog(mNetworkDialog)
        DialogUtils.dismissDialog(mPrintErrorDialog)
        // release() runs after the dialogs are dismissed, so the presenter is the last thing torn
        // down.
        mPresenter.release()
    }

    private fun setupRxBus() {

    }

    abstract fun setupView()
    abstract fun setupListener()
    abstract fun initPresenter(): T

    override fun setLoadingIndicator(active: Boolean, content: String?, cancelable: Boolean, cancelListener: ((MaterialDialog) -> Unit)?) {
        // Avoid throwing an Exception caused by context is null.
        val ctx = context ?: return

        // The title is applied only when an existing dialog is reused; a newly created dialog gets
        // the view_loading layout and no title from this method.
        val title = content ?: LOADING_TITLE_DEFAULT
        if (!active) {
            mProgressDialog?.dismiss()
            mProgressDialog = null
        } else {
            // cancelable and cancelListener take effect only at creation. For example, (true,
            // null, false) after (true, null, true) reuses the dialog, so back-press still cancels
            // it.
            if (mProgressDialog == null) {
                val contentView = View.inflate(ctx, LayoutResources.view_loading, null)
                mProgressDialog = DialogUtils.createDialog(
                    ctx,
                    view = contentView,
                    canCancelOutside = false,
                    canCancelOnBackPress = cancelable,
                    backgroundColor = ContextCompat.getColor(ctx, ColorResIds.transparent),
                    configuration = { dialog -> cancelListener?.let { listener -> dialog.setOnCancelListener { listener(dialog) } } }
                )
            } else {
                mProgressDialog?.apply {
                    setTitle(title)
                    show()
                }
            }
        }
    }

    /** 处理Presenter(或其它)里的Throwable，你可以take care 404 401等一些常见的HTTP error */
    override fun showResponseError(code: Int?, message: String, title: String, isFatalError: Boolean) {
        setLoadingIndicator(false, null)
        // A 401 gets no toast, while every other code, including null and 0, shows the message.
        if (code != HttpURLConnection.HTTP_UNAUTHORIZED) {
            //没有error dialog了 我们默认统一用toast
            ToastUtils.showLong(message)
        }
        LogUtils.d("BaseMvpFragment", "----showResponseError message $message")
    }

    override fun showThrowableError(throwable: Throwable, title: String, isFatalError: Boolean) {
        // Both branches pass code 0, so the 401 check never suppresses them. A ConnectException
        // toasts dialog_operation_fail_tips, any other throwable toasts something_wrong, and title
        // and isFatalError are not forwarded.
        val connectFailed = (throwable is ConnectException)
        when {
            connectFailed -> showResponseError(
                0,
                StringUtils.getString(StringResources.dialog_operation_fail_tips)
            )
            else -> showResponseError(
                0,
                StringUtils.getString(StringResources.something_wrong)
            )
        }
        throwable.printStackTrace()
    }

    fun recyclerEmptyView(): View {
        // Inflated without a parent, so the caller must attach it, for example as a list's empty
        // view.
        return View.inflate(context, LayoutResources.recycler_item_empty, null)
    }

    fun recyclerLoadingView(): View {
        return View.inflate(context, LayoutResources.view_loading_data, null)
    }

    companion object {
        /**
         * Title used when setLoadingIndicator receives null content.
         */
        protected const val LOADING_TITLE_DEFAULT = "loading..."
    }
}
