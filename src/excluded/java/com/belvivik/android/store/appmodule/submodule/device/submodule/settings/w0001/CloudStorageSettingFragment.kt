/*
 * Shows one switch for a device's cloud storage. onViewCreated attaches the listener and then
 * loads the device settings over HTTP, setting the switch from the enable_cloud value; if that
 * load fails, an error dialog is shown and the screen closes. Each user toggle sends enable_cloud
 * as "true" or "false", and a failed update flips the switch back. That revert uses the " " marker
 * text so the listener does not send the reverted state again.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.w0001

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import databinding.CloudStorageSettingBinding
import dialog.addTo
import dialog.navigateBack
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import repository.DeviceRepository
import res.R
import rx.mapServiceErrors
import rx.withLoading
import rx.withRetry
import rx.withTag

class CloudStorageSettingFragment : BaseFragment() {

  companion object {

    const val KEY_ID = "device_id"
  }

  private var _binding: CloudStorageSettingBinding? = null

  private val binding: CloudStorageSettingBinding get() = _binding!!
  /**
   * Looked up again on every access from the KEY_ID argument. It is null when the argument is
   * missing or no device is found.
   */
  private val device: Device?
    get() = arguments?.getString(KEY_ID)?.let {
      DeviceRepository.findDevice(it)
    }

  private fun isCloudStorageEnabled() {
    val disposable = DeviceService.getDeviceSettings(device?.sn ?: "")
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .withLoading(requireContext())
      .mapServiceErrors()
      .withRetry()
      .withTag("CloudStorage")
      .subscribe({
        // marker text " ": a flip made by this load is not sent back
        _binding?.cloudStorageSwitch?.run { val on = it.enableCloud.toBoolean(); if (isChecked != on) text = " "; isChecked = on }
      }, {
        // Dismissing the error dialog leaves the screen, since there is no known state to show.
        context?.showP2PErrorDialog {
          navigateBack()
        }
      })

    disposable.addTo(mDisposables)
  }

  /**
   * An extension on the switch, so this inside the function refers to the SwitchCompat, not the
   * fragment.
   */
  private fun SwitchCompat.toggle() {
    // marker text " ": reset it and ignore this reverted change
    if (this.text == " ") {
      this.text = ""
      return
    }

    val disposable =
      DeviceService.updateDeviceSettings(
        device?.sn ?: "",
        mapOf(
          "enable_cloud" to this.isChecked.toString()
        )
      )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .withLoading(requireContext())
        .mapServiceErrors()
        .withTag("CloudStorage")
        .subscribe({}, {
          this@CloudStorageSettingFragment.context.showError(it)
          // revert toggle
          this.text = " "
          // Flipping isChecked fires the listener again. The marker set above makes toggle ignore
          // that call.
          this.isChecked = !this.isChecked
        })

    disposable.addTo(mDisposables)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    super.onCreateView(inflater, container, savedInstanceState)

    _binding = CloudStorageSettingBinding.inflate(inflater, container, false)

    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()

    _binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    ToolbarHelper.setTitle(this, getString(R.string.cloud_storage_setting_title))

    // Attached before the load, so the loaded state also reaches toggle, which drops it because of
    // the marker.
    binding.cloudStorageSwitch.setOnCheckedChangeListener { compoundButton, _ ->
      (compoundButton as SwitchCompat).toggle()
    }

    isCloudStorageEnabled()
  }
}
