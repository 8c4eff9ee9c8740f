/*
 * Shows a device's current connection mode and lets the user switch it. When the view is created,
 * the mode is fetched over the device's p2p channel and displayed. The button then does one of two
 * things: it switches to wired in place, confirming the change by polling every five seconds
 * against a one-minute deadline, or it hands off to WirelessNetworkFragment for the wireless
 * switch. The cached mode field decides which branch the button takes. Every subscription goes
 * into mDisposables, so whichever of the poll or the deadline finishes first cancels the other.
 */
package com.belvivik.android.store.devices.settings.b0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import androidx.fragment.app.replace
import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.AnimationResIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.widget.showP2PConnectError
import app.ui.binding.ConnectionModeBinding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class ConnectionModeFragment : BaseFragment() {

    companion object {
        const val TAG = "MotionSettingFragment"
        const val KEY_ID = "device_id"
    }

    private var _binding: ConnectionModeBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding: ConnectionModeBinding get() = _binding!!

    /**
     * Last mode reported by the device: 0 is shown as wireless and any other value as wired, and
     * setMode branches on it. It stays 0 until getMode returns.
     */
    private var mode: Int = 0

    /**
     * Resolved on first use from the serial number in the arguments; a missing argument or an
     * unknown serial makes the !! throw, so the fragment must be created with KEY_ID set.
     */
    private val device: Device by lazy {
        val sn = arguments?.getString(KEY_ID)
        val device = sn?.run { DeviceManager.findDeviceBySn(this) }
        device!!
    }

    /**
     * Non-cancelable wait dialog shown during the wired switch; it is dismissed by either
     * onSuccess or onFail.
     */
    private var progressDialog: MaterialDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = ConnectionModeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view hierarchy be released while the fragment itself stays
        // on the back stack.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.connection_mode_title))

        binding.switchBtn.setOnClickListener {
            setMode()
        }

        getMode()
    }

    /**
     * Loads the mode once under a loading HUD; on error it shows the P2P connection error with a
     * callback that pops this fragment off the back stack.
     */
    private fun getMode() {
        device.p2p.getConnectionMode()
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                updateMode(it)
            }, {
                requireContext().showP2PConnectError(it, device.type, device.connectParams) {
                    popBackStackIfAdded()
                }
            }).addToComposite(mDisposables)
    }

    /**
     * Caches the mode before updating the labels, so a later tap on the button acts on what is
     * currently displayed.
     */
    private fun updateMode(mode: Int) {
        this.mode = mode
        if (mode == 0) {
            binding.modeTv.text = getString(StringResources.connection_mode_wireless)
            binding.switchBtn.text = getString(StringResources.connection_mode_switch_to_wired)
        } else {
            binding.modeTv.text = getString(StringResources.connection_mode_wired)
            binding.switchBtn.text = getString(StringResources.connection_mode_switch_to_wireless)
        }
    }

    /**
     * For mode 0, once the user confirms, the progress dialog opens and the one-minute timer races
     * the five-second poll. Whichever of onFail or onSuccess runs first clears mDisposables and
     * thereby stops the other. For any other mode the user is sent to WirelessNetworkFragment
     * after confirming.
     */
    private fun setMode() {
        if (mode == 0) {
            DialogUtils.instance.createDialog(
                context = requireContext(),
                content = getString(StringResources.connection_mode_tips1),
                positiveText = getString(StringResources.dialog_action_ok),
                positiveCallback = {
                    progressDialog = DialogUtils.instance.createDialog(
                        context = requireContext(),
                        content = getString(StringResources.wireless_network_tips2),
                        cancelable = false,
                    )
                    // Give up after one minute; meanwhile poll every five seconds until the device reports wired mode
                    Observable.timer(1, TimeUnit.MINUTES)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            onFail()
                        }.addToComposite(mDisposables)

                    Observable.interval(5, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            reGetMode()
                        }.addToComposite(mDisposables)
                }
            )
        } else {
            DialogUtils.instance.createDialog(
                context = requireContext(),
                content = getString(StringResources.connection_mode_tips2),
                positiveText = getString(StringResources.dialog_action_ok),
                negativeText = getString(StringResources.dialog_action_cancel),
                positiveCallback = {
                    parentFragmentManager.commit {
                        // Enter, exit, pop-enter and pop-exit animations, in the order
                        // FragmentTransaction expects them.
                        setCustomAnimations(
                            AnimationResIds.slide_right_in,
                            AnimationResIds.slide_fragment_left_out,
                            AnimationResIds.slide_fragment_left_in,
                            AnimationResIds.slide_right_out
                        )
                        replace<WirelessNetworkFragment>(
                            ViewIds.content_frame,
                            WirelessNetworkFragment::class.java.simpleName,
                            bundleOf(KEY_ID to device.sn)
                        )
                        setReorderingAllowed(true)
                        // Pressing back on the wireless screen returns here.
                        addToBackStack(WirelessNetworkFragment::class.java.simpleName)
                    }
                }
            )
        }
    }

    /**
     * Single poll with no HUD; only a reported mode of 1 ends the wait, so any other value,
     * including 0, keeps polling until the one-minute timer fires.
     */
    internal fun reGetMode() {
        device.p2p.getConnectionMode()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it == 1) {
                    onSuccess()
                }
            }, {
                // Errors are ignored; the next poll tries again
            }).addToComposite(mDisposables)
    }

    private fun onSuccess() {
        // Clearing disposes the interval and the timer, along with any other subscription held in
        // mDisposables.
        mDisposables.clear()
        DialogUtils.instance.dismissDialog(progressDialog)
        // Leaves the screen rather than refreshing the displayed mode.
        activity?.onBackPressed()
    }

    internal fun onFail() {
        // Stops polling before the error dialog appears, so a late poll result cannot dismiss it
        // or navigate on top of it.
        mDisposables.clear()
        DialogUtils.instance.dismissDialog(progressDialog)
        DialogUtils.instance.createDialog(
            context = requireContext(),
            content = getString(StringResources.something_wrong),
            positiveText = getString(StringResources.dialog_action_ok),
            positiveCallback = {
                activity?.onBackPressed()
            }
        )
    }

}
