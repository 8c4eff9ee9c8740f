/*
 * Provides alias functions only. Each one forwards to a single wuuklib helper or to another
 * function in this package, so one helper sits behind many names and changing it changes every
 * alias. setTopMargin is the only function with its own logic. The @JvmName annotations give
 * distinct JVM names to top-level forms whose signatures would clash with an extension of the same
 * name.
 */
package com.belvivik.android.store.util

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belvivik.android.wuuklib.util.setClickable
import com.belvivik.android.wuuklib.util.setClickableDouble
import com.belvivik.android.wuuklib.util.setHeight
import com.belvivik.android.wuuklib.util.setSubStringColor
import com.belvivik.android.wuuklib.util.setTextChangeListener
import com.belvivik.android.wuuklib.util.setWidth
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

// The names the screens use for the view, text and Rx helpers of wuuklib/util/UtilView.kt,
// FragmentExtensions.kt, ToastUtilsKt.kt and RxUtilsKt.kt.

fun EditText.onTextChanged(onChange: (String) -> Unit) = setTextChangeListener(onChange)
/**
 * Like onTextChanged, all five extension names go to setTextChangeListener.
 */
fun EditText.onTextChange(onChange: (String) -> Unit) = setTextChangeListener(onChange)
fun EditText.setOnTextChanged(onChange: (String) -> Unit) = setTextChangeListener(onChange)
fun EditText.afterTextChanged(onChange: (String) -> Unit) = setTextChangeListener(onChange)
fun EditText.addTextChangedCallback(onChange: (String) -> Unit) = setTextChangeListener(onChange)
/**
 * A plain form that takes the EditText as an argument.
 */
fun setTextChangeListener(editText: EditText, onChange: (String) -> Unit) = editText.setTextChangeListener(onChange)
/**
 * Without this JvmName, this function and EditText.onTextChanged would compile to the same static
 * signature in this file.
 */
@JvmName("onTextChangedOf")
fun onTextChanged(editText: EditText, onChange: (String) -> Unit) = editText.setTextChangeListener(onChange)

/**
 * Only this alias forwards underLine. The others leave it to setClickable's own default.
 */
fun TextView.setClickableText(subString: String, handler: () -> Unit = {}, underLine: Boolean = true) = setClickable(subString, handler, underLine)
fun TextView.addClickableText(subString: String, handler: () -> Unit = {}) = setClickable(subString, handler)
fun TextView.makeClickable(subString: String, handler: () -> Unit = {}) = setClickable(subString, handler)
fun TextView.makeLinkClickable(subString: String, handler: () -> Unit = {}) = setClickable(subString, handler)
fun TextView.setLinkText(subString: String, handler: () -> Unit = {}) = setClickable(subString, handler)
fun TextView.setTextClickable(subString: String, handler: () -> Unit = {}) = setClickable(subString, handler)
fun TextView.setHelpText(subString: String, handler: () -> Unit = {}) = setClickable(subString, handler)
fun TextView.setClickableSpan(subString: String, handler: () -> Unit = {}) = setClickable(subString, handler)
/**
 * The JvmName is needed for the same clash with the TextView.setClickableSpan extension.
 */
@JvmName("setClickableSpanOf")
fun setClickableSpan(textView: TextView, subString: String, handler: () -> Unit = {}) = textView.setClickable(subString, handler)
/**
 * Two substrings, each with its own handler.
 */
fun TextView.setClickableTexts(subString: String, subString2: String, handler: () -> Unit, handler2: () -> Unit) =
    setClickableDouble(subString, subString2, handler, handler2)
fun TextView.setTextWithColor(subString: String, colorString: String) = setSubStringColor(subString, colorString)

fun View.setViewHeight(height: Int) = setHeight(height)
/**
 * Unlike setViewHeight, this takes the view as an argument.
 */
fun setViewWidth(view: View, width: Int) = view.setWidth(width)
fun View.setTopMargin(margin: Int) {
    // If the params are null or not margin params, nothing changes.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.topMargin = margin
    // Reassigning the params, rather than only mutating them, requests a new layout.
    layoutParams = params
}

fun setToolbarTitle(fragment: Fragment, title: String?) = fragment.setNavigationBarTitle(title)
/**
 * The receiver may be null and is passed through as-is.
 */
fun Context?.showError(exception: Throwable) = showErrorToast(this, exception)
/**
 * Goes to addToComposite in RxUtils, which adds the disposable to the composite.
 */
fun Disposable.addTo(compositeDisposable: CompositeDisposable) = addToComposite(compositeDisposable)
