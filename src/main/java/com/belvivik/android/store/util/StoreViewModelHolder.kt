/*
 * Gives app-wide access to one UiStateViewModel and exposes its LiveData fields under the names
 * the screens use. init, or assigning store, must come before any other access, or the lateinit
 * field throws UninitializedPropertyAccessException. Every property reads through the current
 * storeViewModel on each access, so a reassigned model is picked up by later reads. Several names
 * differ from the fields behind them. The get-functions at the end return the same LiveData
 * objects as the properties.
 */
package com.belvivik.android.store.util

import androidx.lifecycle.MutableLiveData
import com.belvivik.android.store.UiStateViewModel
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.model.bean.QuickReply

/**
 * The app-wide LiveData the screens share. The holders the screens read a value from are typed:
 * boundDeviceInfo the device just bound in pairing, quickReplies the quick replies, callNotificationEnabled the call
 * notification switch, username the user name.
 */
@Suppress("UNCHECKED_CAST")
object StoreViewModelHolder {
    /**
     * Only init assigns this field; the store setter also goes through init.
     */
    lateinit var storeViewModel: UiStateViewModel

    fun init(store: UiStateViewModel) {
        storeViewModel = store
    }

    // The forms other callers use: StoreViewModelHolder.instance.x, store = …, getStoreX()
    val instance: StoreViewModelHolder
        get() = this

    var store: UiStateViewModel
        get() = storeViewModel
        set(value) = init(value)


    val addedDeviceSn: MutableLiveData<Any?>
        @JvmName("addedDeviceSnData") get() = storeViewModel.addedDeviceSn

    val alreadyPairedInfo: MutableLiveData<Any?>
        get() = storeViewModel.alreadyPairedInfo

    val boundDeviceInfo: MutableLiveData<DeviceBoundInfo?>
        /**
         * The unchecked cast does nothing at runtime because of generic erasure, so a value of the
         * wrong type fails only where an observer reads it.
         */
        @JvmName("boundDeviceInfoData") get() = storeViewModel.boundDeviceInfo as MutableLiveData<DeviceBoundInfo?>

    /**
     * Reads the model's payment field.
     */
    val storeOrders: MutableLiveData<Any?>
        get() = storeViewModel.payment

    val snoozeRulesUpdated: MutableLiveData<Any?>
        get() = storeViewModel.snoozeRulesUpdated

    val reloadDeviceList: MutableLiveData<Any?>
        get() = storeViewModel.reloadDeviceList

    val removedShareSn: MutableLiveData<Any?>
        get() = storeViewModel.removedShareSn

    val removedDevice: MutableLiveData<Any?>
        @JvmName("removedDeviceData") get() = storeViewModel.removedDevice

    val deviceShareEvent: MutableLiveData<Any?>
        get() = storeViewModel.deviceShareEvent

    val deviceListChanged: MutableLiveData<Any?>
        get() = storeViewModel.deviceListChanged

    val changedDeviceSn: MutableLiveData<Any?>
        @JvmName("changedDeviceSnData") get() = storeViewModel.changedDeviceSn

    /**
     * storeBanners reads profile and storeCoupons reads cart.
     */
    val storeBanners: MutableLiveData<Any?>
        get() = storeViewModel.profile

    val storeCoupons: MutableLiveData<Any?>
        get() = storeViewModel.cart

    val callNotificationEnabled: MutableLiveData<Boolean>
        get() = storeViewModel.callNotificationEnabled as MutableLiveData<Boolean>

    /**
     * Reads the model's orders field.
     */
    val storeUser: MutableLiveData<Any?>
        get() = storeViewModel.orders

    /**
     * Reads the model's refreshing field.
     */
    val storeSettings: MutableLiveData<Any?>
        @JvmName("storeSettingsData") get() = storeViewModel.refreshing

    val quickReplies: MutableLiveData<List<QuickReply>?>
        @JvmName("quickRepliesData") get() = storeViewModel.quickReplies as MutableLiveData<List<QuickReply>?>

    val securityModesChanged: MutableLiveData<Any?>
        @JvmName("securityModesChangedData") get() = storeViewModel.securityModesChanged

    /**
     * Unchecked like boundDeviceInfo; a non-String value fails only when it is read.
     */
    val username: MutableLiveData<String?>
        get() = storeViewModel.username as MutableLiveData<String?>

    val wifiScanResults: MutableLiveData<Any?>
        get() = storeViewModel.wifiScanResults

    fun getAddedDeviceSn() = addedDeviceSn
    fun getBoundDeviceInfo() = boundDeviceInfo
    fun getRemovedDevice() = removedDevice
    fun getSecurityModesChanged() = securityModesChanged
    fun getStoreSettings() = storeSettings
    fun getChangedDeviceSn() = changedDeviceSn
    fun getQuickReplies() = quickReplies
}
