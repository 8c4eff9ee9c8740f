/*
 * Drives a camera onboarding flow: it fetches a device token for the current account, uses it to
 * fetch the bound-device record, renders a QR code holding the chosen Wi-Fi credentials and the
 * token, renames the device and checks its firmware against the latest release. Calls must come in
 * order: fetchDeviceToken fills tokenInfo and the shared token, fetchBoundInfo returns silently
 * without tokenInfo, and bindCamera does nothing without boundInfo. Every Rx subscription goes
 * into one CompositeDisposable that is cleared when the ViewModel ends. Results reach the screen
 * through callbacks and LiveData.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0910

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.belvivik.android.store.model.DeviceInfo
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.model.bean.DeviceTokenInfo
import com.belvivik.android.store.model.bean.Store
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.DeviceBoundStore
import common.AccountSession
import common.addTo
import display.DensityUtil
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import qrcode.QrCodeUtil
import rxext.checkResult
import rxext.handleHttpError
import rxext.withRetry

class Y0910CameraViewModel : ViewModel() {
  // Fetched device token information
  var tokenInfo: DeviceTokenInfo? = null
    private set

  // Fetched device bound information
  var boundInfo: DeviceBoundInfo? = null
    private set

  val qrLiveData: LiveData<Bitmap>? = null

  // Wifi ssid information for the current selected Wi-Fi
  var ssid: String? = null

  // Wifi password information for the current selected Wi-Fi
  var password: String? = null

  // RxJava.
  private val disposables = CompositeDisposable()

  // Current Wi-Fi list display state.
  val listStatus = MutableLiveData<Y0910Camera3Fragment.WifiListStatus>().apply {
    value = Y0910Camera3Fragment.WifiListStatus.Start
  }

  // Current pairing Wi-Fi state
  val pairStatus = MutableLiveData<Y0910Camera3Fragment.WifiPairStatus>().apply {
    value = Y0910Camera3Fragment.WifiPairStatus.Init
  }

  /**
   * Receives the bitmap from createQR, always set on the main thread.
   */
  val qrCodeStatus = MutableLiveData<Bitmap>()

  // Set when the bound information request fails with code 1034
  var tokenExpired: Boolean? = false
    private set

  // Whether the camera needs firmware update
  var needsUpdate: Boolean = false
    private set

  override fun onCleared() {
    super.onCleared()
    disposables.clear()
  }

  /**
   * clear() disposes pending requests but leaves the container usable, so later calls can still
   * add subscriptions.
   */
  fun clearDisposables() {
    disposables.clear()
  }

  // Set current Wi-Fi list display state.
  fun setListStatus(status: Y0910Camera3Fragment.WifiListStatus) {
    // Assigning only on change keeps observers from being notified twice with the same state.
    if (status != listStatus.value) {
      listStatus.value = status;
    }
  }

  // Check whether the bound camera's firmware is older than the latest release
  fun bindCamera() {
    val boundInfo = boundInfo ?: return
    
    // Missing fields are passed as empty strings
    val sn = boundInfo.sn ?: ""
    val type = DeviceType.Y0910
    val did = boundInfo.did ?: ""
    val didDsk = boundInfo.didDsk ?: ""
    val initString = boundInfo.init_string ?: ""
    val name = boundInfo.device_name ?: ""

    // Only sn, name, type and the three connection strings come from boundInfo; the other
    // arguments are empty or null.
    val device = Device(sn, name, type, "", "",
      null, null, null, null, null, null,
      did, didDsk, initString, null, null, null, false, false)
    
    // The queried base version is paired with the server's latest Y0910 firmware and compared on
    // the main thread; errors are ignored, so needsUpdate keeps its previous value.
    device.p2p.queryDeviceInfo()
      .map { it.toFirmware() }
      .flatMap { fetchFirmwareList(it) }
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({
        needsUpdate = isFirmwareOutdated(first = it.first, second = it.second)
      }, {})
      .addTo(disposables)
  }

  /**
   * The string template turns baseVersion into a String whatever its type.
   */
  private fun DeviceInfo.toFirmware() = Firmware(
    null, "$baseVersion", null, null, null
  )

  private fun fetchFirmwareList(firmware: Firmware): Single<Pair<Firmware, Firmware>> {
    return DeviceService.getFirmwareList(DeviceType.Y0910.value)
      .handleHttpError()
      .checkResult()
      .map { Pair(firmware, it.y0910) }
  }

  private fun isFirmwareOutdated(first: Firmware, second: Firmware): Boolean {
    // Lexicographic comparison of the version strings
    return first.baseVersion.compareTo(second.baseVersion) < 0
  }

  fun createQR(context: Context) {
    // Building the bitmap runs on the IO dispatcher; the result is posted back on Main because
    // LiveData.value may only be set there.
    GlobalScope.launch(Dispatchers.IO) {
      val json = JsonObject()
      // Filled by fetchDeviceToken, so this should run after the token arrives.
      val realToken = Store.Doorbell.deviceToken
      val ssid = ssid
      val pwd = password
      json.addProperty("ssid", ssid)
      json.addProperty("pwd", pwd)
      json.addProperty("code", realToken)
      // Writes into the shared HINTS map, so any later QR code made through QrCodeUtil also uses
      // level L; L has the least redundancy and fits the data in the fewest modules.
      QrCodeUtil.HINTS[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.L
      // 150dp is converted to pixels for the screen's density.
      val bitmap = QrCodeUtil.createQRCode(json.toString(), DensityUtil.dp2px(context, 150f))
      GlobalScope.launch(Dispatchers.Main) {
        qrCodeStatus.value = bitmap
      }
    }
  }

  fun fetchDeviceToken(onSuccess: (DeviceTokenInfo) -> Unit, onError: (Throwable) -> Unit, onPre: () -> Unit) {
    // Fetch synchronization token
    val accountId = AccountSession.getAccountId()
    // The request runs on IO, while the second subscribeOn puts doOnSubscribe, and so onPre, on
    // the main thread; results are delivered on the main thread.
    DeviceService.getDeviceToken(accountId).run {
      subscribeOn(Schedulers.io())
      .doOnSubscribe { onPre() }
      .subscribeOn(AndroidSchedulers.mainThread())
      .observeOn(AndroidSchedulers.mainThread())
    }.handleHttpError().checkResult().withRetry().subscribe({
      // Save token information
      tokenInfo = it
      // Stored globally so createQR can put the token into the QR code.
      Store.Doorbell.deviceToken = it?.deviceToken
      onSuccess(it)
    }, {
      onError(it)
    }).addTo(disposables)
  }

  fun fetchBoundInfo(onSuccess: () -> Unit, onError: () -> Unit) {
    // Without a token neither callback is called.
    val tokenInfo = this.tokenInfo ?: return

    DeviceService.getBoundInfo(tokenInfo.deviceToken).run {
      subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
    }.handleHttpError().checkResult().withRetry().subscribe({
      // Save the bound information taken from the API
      this.boundInfo = it
      // A null record is treated as a failure, but boundInfo is still overwritten with it.
      if (it == null) {
        onError()
      } else {
        onSuccess()
      }
    }, {
      // Both branches call onError; the flag alone lets the caller tell code 1034 apart from other
      // failures.
      if (it is HTTPServiceException && it.code == 1034) {
        tokenExpired = true
        onError()
      } else {
        onError()
      }
    }).addTo(disposables)
  }

  // Set the device name
  fun setDeviceName(name: String?, sn: String?, callBack: () -> Unit) {
    // Falls back to the sn held in the shared bound-info store.
    val realSn = sn ?: DeviceBoundStore.boundInfoLiveData().value?.sn
    // Missing sn or blank name skips the request but still calls callBack so the flow continues.
    if (realSn == null || name.isNullOrBlank()) {
      callBack()
      return
    }

    DeviceService
      .updateDevice(realSn, mapOf("device_name" to name))
      .subscribeOn(Schedulers.io())
      .doOnSubscribe { }
      .subscribeOn(AndroidSchedulers.mainThread())
      .observeOn(AndroidSchedulers.mainThread())
      .handleHttpError()
      .withRetry()
      .subscribe({
        // callBack and saveSn run alike on success and on error.
        callBack()
        saveSn(realSn)
      }, {
        callBack()
        saveSn(realSn)
      }).addTo(disposables)

    // Starts at once without waiting for the rename, and works from boundInfo rather than realSn.
    bindCamera()
  }

  fun saveSn(sn: String) {
    // Publishes the sn to the shared store for its observers.
    DeviceBoundStore.snLiveData().value = sn
  }
}
