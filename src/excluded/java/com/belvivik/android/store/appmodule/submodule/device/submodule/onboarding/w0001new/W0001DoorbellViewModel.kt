/*
 * Holds the state for onboarding a doorbell and requests a device token for it. The identifiers
 * deviceId, did, dsk, server and baseVersion have no default value, so a caller must assign each
 * one before reading it. createToken reads the session token, calls DeviceService on the io
 * scheduler and delivers the result on the main thread. On success it stores the token both here
 * and in Store.Doorbell, then calls onSuccess. Each request is added to one CompositeDisposable,
 * which onCleared clears. createMediaSource separately builds a progressive ExoPlayer source for a
 * Uri.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.w0001new

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.DeviceTokenInfo
import com.belvivik.android.store.model.bean.Store
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.p2p.P2PVersion
import dialog.AccountSession
import dialog.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.properties.Delegates
import reactive.applyDefaults
import reactive.handleApiErrors
import reactive.wrapApiCall

class W0001DoorbellViewModel : ViewModel() {
    private val disposables = CompositeDisposable()

    var deviceTokenInfo: DeviceTokenInfo? = null
        private set
    /**
     * These notNull delegates make reading deviceId, did, dsk, server or baseVersion before
     * assignment throw IllegalStateException.
     */
    private val deviceIdDelegate = Delegates.notNull<String>()
    private val didDelegate = Delegates.notNull<String>()
    private val dskDelegate = Delegates.notNull<String>()
    private val serverDelegate = Delegates.notNull<String>()
    private val baseVersionDelegate = Delegates.notNull<Int>()
    val p2pVersion = P2PVersion.V2
    var deviceId by deviceIdDelegate
    var did by didDelegate
    var dsk by dskDelegate
    var server by serverDelegate
    var baseVersion by baseVersionDelegate

    var deviceType: DeviceType = DeviceType.Y0210

    /**
     * Also true when both sides are null, for example a null argument before any token has been
     * fetched.
     */
    fun matchesDeviceToken(deviceToken: String?): Boolean {
        return deviceToken == deviceTokenInfo?.deviceToken
    }

    fun createMediaSource(context: Context?, uri: Uri): MediaSource? {
        // A null context yields null, because the inner return leaves the whole function.
        return context?.let {
            // Falls back to the literal "userAgent" when the system property is absent.
            val userAgent = System.getProperty("http.agent") ?: "userAgent"
            val dataSourceFactory = DefaultDataSourceFactory(
                context,
                userAgent
            )

            return ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri))
        }
    }

    fun createToken(
        onSuccess: (deviceToken: DeviceTokenInfo) -> Unit = {},
        onError: (Throwable) -> Unit = {},
    ) {
        val token = AccountSession.getToken()

        // The network call runs on io and callbacks run on the main thread, so onSuccess and
        // onError can update views.
        val disposable = DeviceService.createDeviceToken(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .wrapApiCall()
            .handleApiErrors()
            .applyDefaults()
            .subscribe({ deviceTokenInfo ->
                this.deviceTokenInfo = deviceTokenInfo
                // Also publishes the token string to Store.Doorbell so code outside this ViewModel
                // can read it.
                Store.Doorbell.deviceToken = deviceTokenInfo?.deviceToken
                onSuccess(deviceTokenInfo)
            }, { throwable ->
                onError(throwable)
            })

        // Registered so onCleared can dispose a request that is still pending.
        disposable.addTo(disposables)
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing disposes pending subscriptions, so no callback fires after the ViewModel is
        // gone.
        disposables.clear()
    }

    companion object
}
