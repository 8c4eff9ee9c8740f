/*
 * Maps an IP to an Observable that emits one (ip, ping reachable) pair and then completes. The
 * blocking ping runs on whatever thread the subscriber uses.
 */
package com.belvivik.android.store.devices.settings

import com.blankj.utilcode.util.NetworkUtils
import io.reactivex.Observable
import io.reactivex.ObservableSource
import kotlin.Pair

object P2PServerCheckMapper : (String) -> ObservableSource<Pair<String, Boolean>> {
    override fun invoke(ip: String): ObservableSource<Pair<String, Boolean>> {
        return Observable.create {
            it.onNext(Pair(ip, NetworkUtils.isAvailableByPing(ip)))
            it.onComplete()
        }
    }
}
