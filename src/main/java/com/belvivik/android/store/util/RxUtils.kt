/*
 * Adds a Disposable to a CompositeDisposable, either as an extension or as a plain two-argument
 * function.
 */
package com.belvivik.android.store.util

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * JvmName on the plain form below avoids a clash with this extension's identical static signature.
 */
fun Disposable.addToComposite(compositeDisposable: CompositeDisposable) {
    compositeDisposable.add(this)
}

// The plain form many callers use: addToComposite(disposable, composite)
@JvmName("addToCompositeOf")
fun addToComposite(disposable: Disposable, compositeDisposable: CompositeDisposable) =
    disposable.addToComposite(compositeDisposable)
