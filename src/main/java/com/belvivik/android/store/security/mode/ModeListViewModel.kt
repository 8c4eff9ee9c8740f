/*
 * Runs security-mode requests through RoutineApi, subscribing on the IO scheduler and delivering
 * results to caller-supplied callbacks on the Android main thread. Each subscription is added to
 * one shared CompositeDisposable, which onCleared clears so pending requests stop calling back.
 */
package com.belvivik.android.store.security.mode

import androidx.lifecycle.ViewModel
import com.belvivik.android.store.model.bean.SecurityMode
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.RoutineApi
import com.belvivik.android.store.util.addToComposite
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ModeListViewModel : ViewModel() {
        /**
         * Shared by both request methods so that onCleared can dispose all outstanding calls at
         * once.
         */
        private val disposables = CompositeDisposable()

        /**
     * 删除模式
     * @param onSuccess 成功的回调
     */
    fun deleteMode(uuid: String, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
                // There is no extractData step here, so the response body is ignored and onSuccess
                // receives no value.
                RoutineApi.deleteSecurityMode(uuid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .checkError()
                        .subscribe({ onSuccess() }, onError)
                        .addToComposite(disposables)
    }

        /**
     * 获取当前用户关联的模式列表
     */
    fun getUserModeList(onSuccess: (List<SecurityMode>) -> Unit, onError: (Throwable) -> Unit) {
        RoutineApi.getSecurityModes()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .subscribe(onSuccess, onError)
            .addToComposite(disposables)
    }

        override fun onCleared() {
                super.onCleared()
                // Disposing here means that callbacks for requests still in flight are not
                // invoked.
                disposables.clear()
        }
}
