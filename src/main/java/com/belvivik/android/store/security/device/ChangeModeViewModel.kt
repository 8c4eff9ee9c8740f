/*
 * Wraps the RoutineApi calls that list security modes and apply a mode to devices, and hands
 * results to the caller's success and error callbacks rather than holding state. Each request runs
 * on the IO scheduler and delivers on the main thread. Every subscription goes into one
 * CompositeDisposable that is cleared when the ViewModel is cleared.
 */
package com.belvivik.android.store.security.device

import androidx.lifecycle.ViewModel
import com.belvivik.android.store.model.bean.SecurityMode
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.RoutineApi
import com.belvivik.android.store.util.addToComposite
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ChangeModeViewModel : ViewModel() {

    private val disposables = CompositeDisposable()

    fun getUserModeList(onSuccess: (List<SecurityMode>) -> Unit, onError: (Throwable) -> Unit) {
        // extractData turns the response into the List<SecurityMode> that onSuccess takes, so
        // callers never see the response wrapper.
        RoutineApi.getSecurityModes()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .subscribe(onSuccess, onError)
            .addToComposite(disposables)
    }

    /**
     * @param deviceIds 设备Id
     */
    fun resetMode(deviceIds: List<String>, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        // This uses the same applyRoutine call as saveMode, passing an empty string in place of a
        // mode id.
        RoutineApi.applyRoutine(deviceIds, "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .subscribe({ onSuccess() }, onError)
            .addToComposite(disposables)
    }

    /**
     * @param deviceIds 设备Id
     * @param uuid 模式Id
     */
    fun saveMode(deviceIds: List<String>, uuid: String, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        RoutineApi.applyRoutine(deviceIds, uuid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .subscribe({ onSuccess() }, onError)
            .addToComposite(disposables)
    }

    override fun onCleared() {
        super.onCleared()
        // clear() disposes any requests still running, so their callbacks cannot reach a screen
        // that is gone; unlike dispose(), it leaves the composite usable.
        disposables.clear()
    }

}
