/*
 * Shows and sets a device's dismount alert through a switch tied to its p2p channel. The view
 * attaches the switch listener first, then loads the current state, and each user flip is sent
 * back to the device. A single space in the switch text marks a flip made in code, which the
 * listener consumes instead of sending.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.w0001

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import databinding.DismountAlertSettingBinding
import dialog.addTo
import dialog.navigateBack
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import res.R
import rx.withLoading
import rx.withTag

class DismountAlertSettingFragment : BaseFragment() {

  companion object {

    const val KEY_ID = "device_id"
  }

  private var _binding: DismountAlertSettingBinding? = null

  private val binding: DismountAlertSettingBinding get() = _binding!!
  /**
   * Resolved on first use from the KEY_ID argument; a missing argument or an unknown id throws
   * DeviceNotFoundException.
   */
  private val device: Device by lazy {
    arguments?.getString(KEY_ID)?.let {
      DeviceRepository.findDevice(it)
    } ?: throw DeviceNotFoundException(arguments?.getString(KEY_ID) ?: "Invalid argument")
  }

  private fun isDismountAlertEnabled() {
    // The marker is set only when the loaded value differs, because setting the same isChecked
    // fires no change and would leave the marker unconsumed.
    val disposable = device.p2p.getDismountAlert()
      .observeOn(AndroidSchedulers.mainThread())
      .withLoading(requireContext())
      .subscribe({
        // marker text " ": a flip made by this load is not sent back
        _binding?.dismountAlertSwitch?.run { if (isChecked != it) text = " "; isChecked = it }
      }, {
        // A load failure shows the p2p error dialog, which leaves the screen from its callback.
        context?.showP2PErrorDialog {
          navigateBack()
        }
      })

    disposable.addTo(mDisposables)
  }

  private fun SwitchCompat.toggle() {
    // marker text " ": reset it and ignore this reverted change
    if (this.text == " ") {
      // Clearing the marker lets the next user flip be sent.
      this.text = ""
      return
    }

    val disposable =
      device.p2p.setDismountAlert(this.isChecked)
        .observeOn(AndroidSchedulers.mainThread())
        .withLoading(requireContext())
        .withTag("DismountAlert")
        .subscribe({}, {
          // On failure the switch flips back with the marker set, so the listener skips this
          // revert instead of sending it.
          this@DismountAlertSettingFragment.context.showError(it)
          // revert toggle
          this.text = " "
          this.isChecked = !this.isChecked
        })

    disposable.addTo(mDisposables)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    _binding = DismountAlertSettingBinding.inflate(inflater, container, false)

    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()

    _binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    ToolbarHelper.setTitle(this, getString(R.string.dismount_alert_setting_title))

    binding.dismountAlertSwitch.setOnCheckedChangeListener { compoundButton, _ ->
      (compoundButton as SwitchCompat).toggle()
    }

    binding.animationView.setAnimation(
      when (device.type) {
        DeviceType.W0001 -> "anim_dev_dismount_alert.json"
        DeviceType.Y0210 -> "anim_dev_dismount_alert_y0210.json"
        else -> "anim_dev_dismount_alert_y0410.json"
      }
    )

    // Runs after the listener is attached, so any marker set by the load is consumed by that
    // listener.
    isDismountAlertEnabled()
  }
}
