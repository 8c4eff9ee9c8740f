/*
 * Sends a new order of paired devices to the server through DeviceApi. The request runs on the IO
 * scheduler and its result arrives on the main thread. Each subscription joins one
 * CompositeDisposable, which onCleared clears, so pending requests stop once the ViewModel is
 * discarded.
 */
package com.belvivik.android.store.devices.settings

import androidx.lifecycle.ViewModel
import com.belvivik.android.store.model.DeviceInfo
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.GsonUtils
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class DeviceSettingsViewModel : ViewModel() {
    private val disposables = CompositeDisposable()

    var deviceInfo: DeviceInfo? = null

    fun updateDeviceSort(
        sn: String,
        deviceIds: List<String>,
        onCallBack: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // The ids are serialized to JSON in list order, and that order is sent as the new ordering
        // for the device identified by sn.
        val requestBody = GsonUtils.toJson(deviceIds)
        DeviceApi.updatePairedDeviceOrder(sn, requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .collectError()
            .subscribe({
                // deviceListChanged is set to Unit before onCallBack is called, so its observers are
                // signalled first.
                StoreViewModelHolder.deviceListChanged.value = Unit
                onCallBack()
            }) { error ->
                onError(error)
            }.addToComposite(disposables)
    }

    override fun onCleared() {
        super.onCleared()
        // clear() disposes the pending subscriptions and leaves the container usable.
        disposables.clear()
    }
}
