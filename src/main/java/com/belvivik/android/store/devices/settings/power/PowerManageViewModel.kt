/*
 * Fetches power-management records for a device serial number through DeviceApi and exposes them
 * as read-only LiveData. fetchPowerManageData runs the request on the io scheduler and delivers on
 * the main thread, passing results through the loading HUD and the error helpers. On success it
 * sorts the records by timestamp, keeps the first seven and posts them. Subscriptions are
 * collected in a shared CompositeDisposable that onCleared clears.
 */
package com.belvivik.android.store.devices.settings.power

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.belvivik.android.store.model.bean.PowerManagementInfo
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.addToComposite
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PowerManageViewModel(application: Application) : AndroidViewModel(application) {
    val disposables = CompositeDisposable()

    private val _powerManageData = MutableLiveData<List<PowerManagementInfo>>()

    val powerManageData: LiveData<List<PowerManagementInfo>>
        get() = _powerManageData

    fun fetchPowerManageData(
        sn: String,
        context: Context,
        onSuccess: () -> Unit = {},
        onError: (Throwable) -> Unit = { },
        onPreFetch: () -> Unit = { },
    ) {
        // While a non-empty list is held, it returns before any request, so none of onPreFetch,
        // onSuccess or onError is called; an empty or missing list lets it fetch again.
        if (powerManageData.value?.isNotEmpty() == true) return  // no resetting
        // The main-thread subscribeOn sits below doOnSubscribe, so onPreFetch runs on the main
        // thread while the request itself is subscribed on io.
        DeviceApi.getPowerManagement(sn)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { onPreFetch() }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(context)
            .checkError()
            .extractData()
            .collectError()
            .subscribe({
                // onSuccess runs before the list is set, so observers see the new data only after
                // this callback returns.
                onSuccess()
                // Sorting ascends by timestamp, so the first seven are the earliest: timestamps 1
                // to 10 keep 1 to 7.
                setPowerManageData(it
                    .sortedBy { power -> power.timestamp }
                    .take(7)
                )
            }, {
                onError(it)
            })
            .addToComposite(disposables)
    }

    override fun onCleared() {
        // Disposing pending requests here stops callbacks from reaching a cleared ViewModel.
        disposables.clear()
        super.onCleared()
    }

    private fun setPowerManageData(powerManageData: List<PowerManagementInfo>) {
        _powerManageData.value = powerManageData
    }
}
