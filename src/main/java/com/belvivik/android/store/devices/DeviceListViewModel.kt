/*
 * Runs device-list network actions on the IO scheduler and delivers their results on the main
 * thread, adding each subscription it creates to the inherited disposables. Ad loading hands any
 * cached list to the callback at once, and then only refreshes the cache, so the fresh response
 * does not reach the callback on this call. The snooze and sleep-mode calls report success through
 * a no-argument callback and ignore errors.
 */
package com.belvivik.android.store.devices

import com.belvivik.android.store.base.DisposableViewModel
import com.belvivik.android.store.model.bean.AdModel
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.AppPreferences
import com.belvivik.android.store.util.addToComposite
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale

class DeviceListViewModel : DisposableViewModel() {

  // MARK: - ad
  fun getAd(callback: (List<AdModel>) -> Unit) {
    // When nothing is cached yet, the callback is not invoked at all during this call.
    if (AppPreferences.instance.getAdCache() != null) {
      callback(AppPreferences.instance.getAdCache()!!)
    }
    val country = Locale.getDefault().country
    // Ads are requested by the default locale's country code, for example "US".
    DeviceApi.instance.getAds(country)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .checkError()
      .subscribe({
        AppPreferences.instance.setAdCache(it.data)
      }, {
      })
      .addToComposite(disposables)
  }

  fun createSnoozeRule(sn: String, snoozeType: List<Int>, snoozeIndex: Int, callback: () -> Unit) {
    DeviceApi.instance.createSnooze(sn, snoozeType, snoozeIndex)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .checkError()

      .subscribe({
        callback()
      }, {})
      .addToComposite(disposables)
  }

  fun deleteSnoozeRule(sn: String, callback: () -> Unit) {
    DeviceApi.instance.deleteSnooze(sn)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .checkError()
      .subscribe({
        callback()
      }, {})
      .addToComposite(disposables)
  }

  fun offSleepMode(device: Device, callback: () -> Unit) {
    // If the device has no p2p object, the safe calls turn the whole chain into null and the
    // callback never fires. No subscribeOn is set here, so the work runs on whatever scheduler the
    // source uses.
    device.p2p?.setCameraSwitchStatus(1)
      ?.observeOn(AndroidSchedulers.mainThread())
      ?.subscribe(
        {
          callback()
        },
        { }
      )
      ?.addToComposite(disposables)
  }


}
