package com.belvivik.android.store.util

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

fun Disposable.addToComposite(compositeDisposable: CompositeDisposable) {
    // Lets a chain end with addToComposite. RxJava disposes the item at once if the composite is
    // already disposed.
    compositeDisposable.add(this)
}
