/*
 * Runs onClick at most once per throttle window for repeated clicks on a view.
 */
package com.belvivik.android.store.util

import android.view.View
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

object UtilRxJava {
    fun setOnClickThrottleFirst(
        view: View,
        compositeDisposables: CompositeDisposable,
        onClick: (View) -> Unit,
        throttle: Long
    ) {
        // throttleFirst passes the first click and drops others for throttle milliseconds;
        // clearing compositeDisposables stops handling.
        val disposable = com.jakewharton.rxbinding2.view.RxView.clicks(view)
            .throttleFirst(throttle, TimeUnit.MILLISECONDS)
            .subscribe {
                onClick(view)
            }

        disposable.addToComposite(compositeDisposables)
    }
}
