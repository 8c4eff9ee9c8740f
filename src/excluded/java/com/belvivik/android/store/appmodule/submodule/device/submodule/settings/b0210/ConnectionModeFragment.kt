/*
 * Shows a device's current connection mode and lets the user switch it. When the view is created,
 * getMode asks the device's p2p link for the mode, and updateMode stores it and sets the label and
 * button text. A tap on the button runs setMode, which branches on the stored mode. For mode 0 it
 * confirms, shows a non-cancelable progress dialog, then polls through reGetMode every five
 * seconds while a one-minute timer waits to call onFail. For any other mode it confirms, then
 * replaces the content frame with WirelessNetworkFragment for the same device.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0210.connectionmode.WirelessNetworkFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import databinding.ConnectionModeBinding
import dialog.DialogHelper
import dialog.FragmentNavigator2
import dialog.addTo
import resources.IdRes
import resources.StringRes
import common.AnimRes
import rx.handleError
import rx.withDefaults
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import java.util.concurrent.TimeUnit

class ConnectionModeFragment : BaseFragment() {
  companion object {
    const val TAG = "MotionSettingFragment"
    const val KEY_ID = "device_id"
  }

  /**
   * Resolved on first access, so a missing or unknown id throws only when the device is first
   * used, in getMode.
   */
  private val device: Device by lazy { findDevice() }
  private var _binding: ConnectionModeBinding? = null
  private val binding get() = _binding!!
  /**
   * Starts at 0 until getMode answers, so a tap before the reply takes the mode-0 branch of
   * setMode.
   */
  private var mode: Int = 0
  private var progressDialog: MaterialDialog? = null

  /**
   * The exception carries the raw id, or "Invalid argument" when the argument is absent.
   */
  private fun findDevice(): Device =
      arguments?.getString(KEY_ID)?.let { DeviceRepository.getDevice(it) } ?: throw DeviceNotFoundException(
          arguments?.getString(KEY_ID) ?: "Invalid argument"
      )


  private fun getMode() {
    val disposable = device.p2p.getConnectionMode()
        .observeOn(AndroidSchedulers.mainThread())
        .handleError(requireContext())
        .withDefaults()
        .subscribe({ mode ->
          updateMode(mode)
        }, { error ->
          showError(context, error, device.type, device.sn) {
            // A failed first query leaves this screen, since there is no mode to show.
            FragmentNavigator2.close(this@ConnectionModeFragment)
          }
        })
    disposable.addTo(mDisposables)
  }

  private fun onFail() {
    // Clearing mDisposables drops the pending timeout and polling subscriptions, so neither one
    // fires after the outcome is decided.
    mDisposables.clear()
    DialogHelper.dismiss(progressDialog)
    DialogHelper.show(requireContext(),
        null,
        getString(StringRes.something_wrong),
        null,
        getString(StringRes.dialog_action_ok),
        onClick = { activity?.onBackPressed() })
  }

  private fun onSuccess() {
    mDisposables.clear()
    DialogHelper.dismiss(progressDialog)
    activity?.onBackPressed()
  }

  /**
   * Each poll has no error handling, so a failed query is ignored and polling goes on. Only a
   * reported mode of 1 ends it early; any other value waits for the next tick or the timeout.
   */
  private fun reGetMode() {
    val disposable = device.p2p.getConnectionMode()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ mode ->
          if (mode != null && mode == 1) {
            onSuccess()
          }
        }, {})
    disposable.addTo(mDisposables)
  }

  private fun setMode() {
    if (mode == 0) {
      // On confirm, the timer and the interval both start; whichever outcome comes first clears
      // the other.
      DialogHelper.show(requireContext(),
          null,
          getString(StringRes.connection_mode_tips1),
          null,
          getString(StringRes.dialog_action_ok),
          onClick = {
            progressDialog = DialogHelper.show(requireContext(),
                null,
                getString(StringRes.wireless_network_tips2),
                cancelable = false)
            Observable.timer(1, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                  // The device did not report mode 1 within one minute.
                  onFail()
                }.addTo(mDisposables)

            Observable.interval(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                  reGetMode()
                }
                .addTo(mDisposables)
          })
    } else {
      // Only the confirm action navigates; cancel leaves the mode as it is.
      DialogHelper.show(requireContext(),
          null,
          getString(StringRes.connection_mode_tips2),
          null,
          getString(StringRes.dialog_action_ok),
          getString(StringRes.dialog_action_cancel),
          {
            parentFragmentManager.commit {

              setCustomAnimations(AnimRes.slide_right_in,
                  AnimRes.slide_fragment_left_out,
                  AnimRes.slide_fragment_left_in,
                  AnimRes.slide_right_out)
              // Passes device.sn under KEY_ID, the same key this fragment reads in findDevice.
              replace(IdRes.content_frame,
                  WirelessNetworkFragment::class.java,
                  bundleOf(KEY_ID to device.sn),
                  WirelessNetworkFragment::class.java.simpleName)
              setReorderingAllowed(true)
              // Adding to the back stack lets back navigation return to this screen.
              addToBackStack(WirelessNetworkFragment::class.java.simpleName)
            }
          })
    }
  }

  private fun updateMode(mode: Int) {
    // Stored so the next tap on the switch button picks the matching branch in setMode.
    this.mode = mode
    if (mode == 0) {
      binding.modeText.text = getString(StringRes.connection_mode_wireless)
      binding.switchButton.text = getString(StringRes.connection_mode_switch_to_wired)
    } else {
      binding.modeText.text = getString(StringRes.connection_mode_wired)
      binding.switchButton.text = getString(StringRes.connection_mode_switch_to_wireless)
    }
  }

  override fun onCreateView(inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    _binding = ConnectionModeBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Any access to binding after this throws, because the getter force-unwraps _binding.
    _binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    ToolbarHelper.setTitle(this, getString(StringRes.connection_mode_title))

    binding.switchButton.setOnClickListener {
      setMode()
    }

    getMode()
  }
}
