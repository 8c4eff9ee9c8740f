package com.belvivik.android.store.model

import io.reactivex.disposables.CompositeDisposable

/**
 * App-wide work (configuration, purchases, settings uploads) that outlives any screen.
 */
val globalDisposables = CompositeDisposable()
