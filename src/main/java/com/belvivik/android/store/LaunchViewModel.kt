/*
 * Runs the launch-time checks as RxJava Singles on the io scheduler and reports results through
 * plain callbacks on the main thread. isLogged reads the saved user from AppPreferences, and
 * refreshToken asks AccountApi for new credentials using the saved id and token. Each subscription
 * is added to the inherited disposables, so it is released with the view model and a late callback
 * cannot reach a dead activity.
 */
package com.belvivik.android.store

import com.belvivik.android.store.base.DisposableViewModel
import com.belvivik.android.store.model.SignInInfo
import com.belvivik.android.store.model.UserInfo
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.AccountApi
import com.belvivik.android.store.util.AppPreferences
import com.belvivik.android.store.util.addToComposite
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LaunchViewModel : DisposableViewModel() {
    fun isLogged(loggedCallback: (UserInfo) -> Unit, notLoginCallback: () -> Unit) {
        val disposable: Disposable = Single.create<UserInfo> {
            val userInfo: UserInfo? = AppPreferences.user
            if (userInfo != null) {
                it.onSuccess(userInfo)
            } else {
                // A missing user is turned into an error so that it takes the same path as a
                // failed read.
                it.onError(NullPointerException("Local user does not exist"))
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .collectError("SignIn")
            .subscribe({
                loggedCallback(it)
            }, {
                // Every error, not only the missing-user case, is treated as not logged in.
                notLoginCallback()
            })
        disposable.addToComposite(disposables)
    }

    fun refreshToken(userInfo: UserInfo, successCallback: (SignInInfo) -> Unit, failCallback: () -> Unit) {
        // The chain yields a SignInInfo for successCallback. Any network or response error
        // anywhere along it goes to failCallback instead, and the error itself is not passed on.
        val disposable: Disposable = AccountApi.refreshToken(userInfo.id, userInfo.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError("RefreshToken")
            .subscribe({
                successCallback(it)
            }, {
                failCallback()
            })
        disposable.addToComposite(disposables)
    }
}
