/*
 * Holds shared UI state and one-off signals as MutableLiveData fields, so screens scoped to the
 * same owner can post and observe changes such as device-list updates, cart, profile or payment
 * results. Every field is typed Any?, so the value type is agreed between posters and observers,
 * and the compiler does not check it.
 */
package com.belvivik.android.store

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class UiStateViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * setValue must be called on the main thread, and postValue works from background threads. An
     * observer that registers later receives the last value, so signal-like fields deliver again
     * to new observers.
     */
    val quickReplies = MutableLiveData<Any?>()
    val boundDeviceInfo = MutableLiveData<Any?>()
    val alreadyPairedInfo = MutableLiveData<Any?>()
    val wifiScanResults = MutableLiveData<Any?>()
    val refreshing = MutableLiveData<Any?>()
    val deviceShareEvent = MutableLiveData<Any?>()
    val removedShareSn = MutableLiveData<Any?>()
    val cart = MutableLiveData<Any?>()
    val profile = MutableLiveData<Any?>()
    val orders = MutableLiveData<Any?>()
    val username = MutableLiveData<Any?>()
    val callNotificationEnabled = MutableLiveData<Any?>()
    val reloadDeviceList = MutableLiveData<Any?>()
    val changedDeviceSn = MutableLiveData<Any?>()
    val addedDeviceSn = MutableLiveData<Any?>()
    val removedDevice = MutableLiveData<Any?>()
    val deviceListChanged = MutableLiveData<Any?>()
    val coupon = MutableLiveData<Any?>()
    val payment = MutableLiveData<Any?>()
    val snoozeRulesUpdated = MutableLiveData<Any?>()
    val securityModesChanged = MutableLiveData<Any?>()
}
