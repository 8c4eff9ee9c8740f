package com.belvivik.android.store.base

import com.afollestad.materialdialogs.MaterialDialog

/**
 * The presenter half of a screen built on BaseMVPFragment; released when the screen is destroyed.
 */
interface BasePresenter {
    fun release()
}

/**
 * What a presenter may ask of its screen: a loading indicator and error reports.
 */
interface BaseViewHelper {
    val presenter: BasePresenter

    fun setLoadingIndicator(
        active: Boolean,
        content: String?,
        cancelable: Boolean = true,
        cancelListener: ((MaterialDialog) -> Unit)? = null
    )

    fun showResponseError(code: Int?, message: String, title: String = "", isFatalError: Boolean = false)

    fun showThrowableError(throwable: Throwable, title: String = "", isFatalError: Boolean = false)
}
