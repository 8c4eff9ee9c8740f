/*
 * Holds the state for the live view of one device. initialize stores the device identity, its P2P
 * connection parameters, the resolution choices and the tone choices, and every later call reads
 * those fields. Directional, dismount-alert and alarm commands go to the device over P2P.
 * Settings, quick-reply lists and quick-reply downloads go through HTTP APIs. Every subscription
 * is kept in one CompositeDisposable, and that is cleared when the ViewModel is cleared. Results
 * reach the UI through LiveData or through callbacks supplied by the caller.
 */
package com.belvivik.android.store.devices.live

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.FileUtils
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.LiveType
import com.belvivik.android.store.model.VideoResolution
import com.belvivik.android.store.model.bean.QuickReply
import com.belvivik.android.store.model.bean.Tone
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.network.http.service.QuickReplyApi
import com.belvivik.android.store.network.http.service.UrlApi
import com.belvivik.android.store.network.p2p.P2PSession
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.writeToFile
import com.belvivik.p2p.P2PConnectParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.properties.Delegates

class LiveViewModel : ViewModel() {

    var deviceName: String? = null
        private set

    /**
     * initialize sets this to true, and nothing here sets it back, so it stays true for the life
     * of the ViewModel.
     */
    var initialized = false
        private set

    private val disposables = CompositeDisposable()
    /**
     * directionalControlLong raises this flag and cancelDirectionalControlLong lowers it, so a
     * cancel is sent only after a long move has started, and it is sent at most once per start.
     */
    private var directionalLongActive = false
    /**
     * These notNull delegates throw IllegalStateException if they are read before assignment. Any
     * P2P or API method called before initialize therefore fails.
     */
    var type: LiveType by Delegates.notNull()
    var deviceId: String by Delegates.notNull()
    var deviceType: DeviceType by Delegates.notNull()
    var connectParams: P2PConnectParams by Delegates.notNull()
    var videoResolutionList: List<VideoResolution> by Delegates.notNull()
    var toneList: List<Tone> by Delegates.notNull()

    val deviceStateLiveData = MutableLiveData<Int>()
    /**
     * fetchQuickReplyList sets this on the main thread, because that chain uses
     * observeOn(mainThread), so assigning .value is allowed.
     */
    var quickReplyListLiveData = MutableLiveData<List<QuickReply>>()
    val directionalLiveData = MutableLiveData<QuickReply>()
    val closeAlertLiveData = MutableLiveData<Tone>()
    var alarmLiveData = MutableLiveData<Any>()

    // The names the live screens and pickers use
    val isInitialized get() = initialized
    val supportedVideoResolutions get() = videoResolutionList
    /**
     * The selected int is passed on unchanged. The stored VideoResolution value, such as 5 for
     * "2K", is what gets saved as live_channel.
     */
    fun updateVideoResolution(value: Int) = saveLiveChannel(value)
    fun prepareQuickReply(reply: QuickReply, onBefore: () -> Unit, onResult: (Result<Unit>) -> Unit) =
        downloadQuickReply(reply, onBefore, onResult)

    /**
     * Call this before any other method. Calling it again overwrites every field and rebuilds both
     * lists.
     */
    fun initialize(
        type: LiveType,
        deviceId: String,
        deviceName: String?,
        deviceType: DeviceType,
        connectParams: P2PConnectParams
    ) {
        this.initialized = true
        this.type = type
        this.deviceId = deviceId
        this.deviceName = deviceName
        this.deviceType = deviceType
        this.connectParams = connectParams

        // The value in each entry is the channel number later saved by saveLiveChannel. For
        // example, Y0410 gets Auto=2, 2K=5, 1080p=4 and 720p=3. W0001 gets HD=1 and SD=0, the
        // reverse of Y0910, where HD=0. Any device type not listed gets an empty list.
        videoResolutionList = when (deviceType) {
            DeviceType.Y0910,
            DeviceType.Y0310,
            DeviceType.Y0110 -> listOf(
                VideoResolution(
                    "HD", DrawableIds.selector_live_clarity_hd, 0
                ),
                VideoResolution(
                    "SD", DrawableIds.selector_live_clarity_sd, 1
                )
            )
            DeviceType.Y0510,
            DeviceType.BA530,
            DeviceType.BA531,
            DeviceType.BA540 -> listOf(
                VideoResolution(
                    "HD", DrawableIds.selector_live_clarity_hd, 0
                ),
                VideoResolution(
                    "SD", DrawableIds.selector_live_clarity_sd, 1
                )
            )
            DeviceType.Y0410,
            DeviceType.Y0420, DeviceType.Y0210 -> listOf(
                VideoResolution(
                    "Auto",
                    DrawableIds.selector_live_clarity_auto,
                    2
                ),
                VideoResolution(
                    "2K",
                    DrawableIds.selector_live_clarity_2k,
                    5,
                ),
                VideoResolution(
                    "1080p",
                    DrawableIds.selector_live_clarity_1080,
                    4,
                ),
                VideoResolution(
                    "720p",
                    DrawableIds.selector_live_clarity_720,
                    3,
                )
            )
            DeviceType.W0001 -> listOf(
                VideoResolution(
                    "HD", DrawableIds.selector_live_clarity_hd, 1
                ),
                VideoResolution(
                    "SD", DrawableIds.selector_live_clarity_sd, 0
                ),
            )
            else -> listOf()
        }

        toneList = listOf(Tone.original, Tone.male, Tone.female, Tone.neutral)

    }

    /**
     * The session is looked up on every call using the current deviceType and connectParams.
     * Success and error are both ignored, so the caller never learns whether the move was applied.
     */
    fun directionalControl(direction: Int) {
        P2PSession.getSession(deviceType, connectParams).directionalControl(direction)
            .subscribe(
                {},
                {}
            )
            .addToComposite(disposables)
    }

    fun resetDirectional() {
        P2PSession.getSession(deviceType, connectParams).resetDirectional()
            .subscribe(
                {},
                {}
            )
            .addToComposite(disposables)
    }

    /**
     * This returns early when no long move is active, which stops duplicate cancels, for example
     * from repeated touch-up events.
     */
    fun cancelDirectionalControlLong() {
        if (!directionalLongActive) {
            return
        }
        directionalLongActive = false
        P2PSession.getSession(deviceType, connectParams).cancelDirectionalControlLong()
            .subscribe(
                {},
                {}
            )
            .addToComposite(disposables)
    }

    /**
     * If DeviceManager has no device with this serial, the method returns without calling either
     * callback. Otherwise the callbacks run on the main thread.
     */
    fun sendAlarm(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        val device = DeviceManager.findDeviceBySn(deviceId) ?: return
        device.p2p.sendAlarm(deviceId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    onSuccess()
                },
                {
                    onError(it)
                }
            ).addToComposite(disposables)
    }

    /**
     * The channel is sent as a string, so a value of 4 becomes "live_channel" to "4". checkError
     * and collectError process failures, and the empty error handler then drops them.
     */
    fun saveLiveChannel(liveChannel: Int) {
        DeviceApi.instance.updateSettings(deviceId, mapOf("live_channel" to "$liveChannel"))
            .subscribeOn(Schedulers.io())
            .checkError()
            .collectError()
            .subscribe(
                {},
                {}
            )
            .addToComposite(disposables)
    }

    /**
     * onBefore runs when the request is subscribed, before any data arrives. On success, the
     * LiveData is updated before onResult is called, so observers already hold the list when the
     * caller is told the request succeeded.
     */
    fun fetchQuickReplyList(
        onBefore: () -> Unit,
        onResult: (Result<Unit>) -> Unit,
    ) {
        QuickReplyApi.instance.fetchQuickReplies()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .doOnSubscribe { onBefore() }
            .subscribe(
                {
                    quickReplyListLiveData.value = it
                    onResult(Result.success(Unit))
                },
                {
                    onResult(Result.failure(it))
                }
            )
            .addToComposite(disposables)

    }

    fun downloadQuickReply(
        reply: QuickReply,
        onBefore: () -> Unit,
        onResult: (Result<Unit>) -> Unit,
    ) {
        // Already cached: nothing to download
        if (FileUtils.isFileExists(reply.cacheUrl)) {
            onBefore()
            onResult(Result.success(Unit))
            return
        }

        // Transport errors arrive in the error handler. An HTTP response that is not successful
        // still reaches onNext, so it is checked there.
        UrlApi.instance.fetchUrl(reply.downloadUrl)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onBefore() }
            .subscribe(
                { response ->
                    if (!response.isSuccessful) {
                        // The HTTP status code is wrapped in HTTPServiceException, so callers can
                        // tell it apart from transport failures.
                        onResult(
                            Result.failure(
                                HTTPServiceException(
                                    response.code(),
                                    "Download failed"
                                )
                            )
                        )
                        return@subscribe
                    }

                    // 下载完成,执行耗时操作
                    try {
                        // This write runs on the main thread because of the earlier
                        // observeOn(mainThread). An exception from writing is reported through
                        // onResult and does not reach RxJava's error path.
                        response.body()?.writeToFile(reply.cacheUrl)
                        onResult(Result.success(Unit))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onResult(Result.failure(e))
                    }
                },
                { throwable ->
                    onResult(Result.failure(throwable))
                }
            )
            .addToComposite(disposables)
    }

    fun closeDismountAlert() {
        // This disables the alert on the device over P2P. The outcome is ignored.
        P2PSession.getSession(deviceType, connectParams).setDismountAlertEnabled(false)
            .subscribe(
                {},
                {}
            )
            .addToComposite(disposables)
    }

    fun directionalControlLong(direction: Int) {
        // The flag is set before the command is sent, so a later cancel is still sent even if this
        // command fails.
        directionalLongActive = true
        P2PSession.getSession(deviceType, connectParams).directionalControlLong(direction)
            .subscribe(
                {},
                {}
            )
            .addToComposite(disposables)
    }

    override fun onCleared() {
        super.onCleared()
        // clear() disposes every pending subscription, so no callback or LiveData update runs
        // after the ViewModel is cleared.
        disposables.clear()
    }
}
