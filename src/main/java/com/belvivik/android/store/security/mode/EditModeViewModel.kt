/*
 * Sends create and update requests for a routine through RoutineApi on the IO scheduler and hands
 * the outcome to the caller's callbacks on the Android main thread. Both request methods add the
 * device's default time-zone ID, and each subscription goes into one shared CompositeDisposable so
 * that onCleared can cancel requests still in flight.
 */
package com.belvivik.android.store.security.mode

import androidx.lifecycle.ViewModel
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.service.RoutineApi
import com.belvivik.android.store.util.addToComposite
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.TimeZone

class EditModeViewModel : ViewModel() {

    /**
     * Holds the subscriptions started by addMode and updateMode; this class clears it only in
     * onCleared.
     */
    private val disposables = CompositeDisposable()

    fun addMode(
        name: String,
        description: String,
        timeDiff: String,
        notificationCondition: String,
        recordCondition: String,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) {

        // The zone ID is read on each call, so a change to the device zone shows up in the next
        // request.
        val timeZone = TimeZone.getDefault().id


        RoutineApi.createRoutine(
            name,
            description,
            timeDiff,
            timeZone,
            notificationCondition,
            recordCondition
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .subscribe({ onSuccess() }, { onError(it) })
            .addToComposite(disposables)
    }

    /**
     * Runs the same pipeline as addMode, but also passes uuid to updateRoutine.
     */
    fun updateMode(
        name: String,
        description: String,
        uuid: String,
        timeDiff: String,
        notificationCondition: String,
        recordCondition: String,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) {

        val timeZone = TimeZone.getDefault().id


        RoutineApi.updateRoutine(
            name,
            description,
            uuid,
            timeDiff,
            timeZone,
            notificationCondition,
            recordCondition
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .subscribe({ onSuccess() }, { onError(it) })
            .addToComposite(disposables)
    }

    override fun onCleared() {
        super.onCleared()
        // clear() disposes pending requests so their callbacks no longer fire after the ViewModel
        // is gone; unlike dispose(), it leaves the composite usable.
        disposables.clear()
    }
}
