/*
 * Adds Single operators for calls returning that envelope: checkError turns an error into
 * HTTPServiceException, extractData unwraps the payload, collectError logs failures,
 * showLoadingHUD shows a dialog.
 */
package com.belvivik.android.store.network.http

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.MainApplication
import com.belvivik.android.store.model.User
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.util.LoadingDialogs
import io.reactivex.Single

/**
 * An error wins even when data is present; 1008 signs out only a signed-in user, and the exception
 * is thrown either way.
 */
fun <T> Single<HTTPServiceResponse<T>>.checkError(): Single<HTTPServiceResponse<T>> = map {
  it.error?.let { error ->
    // Error 1008 signs the current user out
    when (error.code) {
      1008 -> if (User.current != null) ThreadUtils.runOnUiThread { MainApplication.instance.signOutToSignIn() }
    }
    throw HTTPServiceException(error.code, error.message)
  } ?: it
}

/**
 * The message serves as log tag; the error still reaches downstream.
 */
fun <T> Single<T>.collectError(message: String? = null) = doOnError {
  LogUtils.eTag(message ?: "HTTPService", "$it")
}

fun <T> Single<HTTPServiceResponse<T>>.extractData(): Single<T> = map {
  (it.data ?: throw HTTPServiceException(-1, "data should not be null"))
}

/**
 * The dialog appears on subscribe and closes in doFinally, after success, error or disposal.
 */
fun <T> Single<T>.showLoadingHUD(context: Context): Single<T> {
  var hud: MaterialDialog? = null

  return doOnSubscribe {
    hud = LoadingDialogs.instance.createLoadingDialog(context)
  }.doFinally {
    hud?.dismiss()
  }
}

fun <T> Single<T>.showLoadingHUD(context: Context, msg: String): Single<T> {
  var hud: MaterialDialog? = null

  return doOnSubscribe {
    hud = LoadingDialogs.instance.createLoadingDialogWithMessage(context, msg)
  }.doFinally {
    hud?.dismiss()
  }
}
