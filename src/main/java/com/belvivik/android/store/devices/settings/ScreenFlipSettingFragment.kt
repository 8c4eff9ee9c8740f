/*
 * Shows a switch for whether a device's screen is flipped, talking to the device over a P2P
 * session built from the device type and connect params passed in the fragment arguments. Once the
 * view exists, the current state is read from the device info and written to the switch. Each
 * click sends the switch's new state, and a failed send flips the switch back. Subscriptions are
 * added to mDisposables, and the binding is only non-null between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import app.ui.binding.ScreenFlipSettingBinding
import app.util.toInt
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.p2p.P2PSession
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.showP2PConnectError
import com.belvivik.p2p.P2PConnectParams
import io.reactivex.android.schedulers.AndroidSchedulers

class ScreenFlipSettingFragment : BaseFragment() {
  companion object {
    const val EXTRA_DEVICE_TYPE = "device_type"
    const val EXTRA_DEVICE_ID = "device_id"
    const val EXTRA_CONNECT_PARAMS = "connect_params"
  }

  private var _binding: ScreenFlipSettingBinding? = null
  /**
   * Arguments must carry the device type and connect params, because the !! on each lazy value
   * throws on first access if the Bundle is absent.
   */
  private val deviceType: DeviceType by lazy {
    arguments?.getInt(EXTRA_DEVICE_TYPE)?.let { DeviceType.fromInt(it) }!!
  }

  private val connectParams: P2PConnectParams by lazy {
    arguments?.getParcelable<P2PConnectParams>(EXTRA_CONNECT_PARAMS)!!
  }

  private val binding get() = _binding!!

  private fun isScreenFlipped() {
    P2PSession.create(deviceType, connectParams)
      .deviceInfo
      .observeOn(AndroidSchedulers.mainThread())
      .showLoadingHUD(requireContext())
      .subscribe({
        // Uses _binding rather than binding because the view may have been destroyed before the
        // device reply arrives.
        _binding?.optionSw?.isChecked = it.isScreenFlipped()
      }, {
        requireContext().showP2PConnectError(it, deviceType, connectParams) {
          // Pops back only while the view still exists, so a late error after leaving the screen
          // does nothing.
          if (_binding != null) {
            popBackStackIfAdded()
          }
        }
      })
      .addToComposite(mDisposables)
  }

  private fun toggle(v: SwitchCompat) {
    P2PSession.create(deviceType, connectParams)
      .setScreenFlip(v.isChecked.toInt())
      .observeOn(AndroidSchedulers.mainThread())
      .showLoadingHUD(requireContext())
      .subscribe({}, {
        showErrorToast(context, it)
        // 重置开关状态
        v.text = " "
        // Undoes the click's change so the switch matches the device again.
        v.isChecked = !v.isChecked
      })
      .addToComposite(mDisposables)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    super.onCreateView(inflater, container, savedInstanceState)

    _binding = ScreenFlipSettingBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()

    // Drops the view references once the view is gone; late callbacks then see null.
    _binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    setNavigationBarTitle(getString(R.string.screen_flip_setting_title))

    binding.optionSw.setOnClickListener { toggle(it as SwitchCompat) }
    isScreenFlipped()
  }
}
