/*
 * A camera onboarding step that waits for the paired device to report that it is bound, then shows
 * a success, failure or already-paired screen. loadDatas sets the status to Connecting, starts a
 * one-minute fallback timer and calls initBluetooth. The bound and already-bound notices from
 * DeviceBoundStore and the timer's fetchDeviceBoundInfo call all end up writing wifiPairStatus on
 * the activity-scoped view model. The observer of wifiPairStatus redraws the views in
 * changeTextForPair, and each final status cancels the timer.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110.Y0110CameraWiring9Fragment.WifiPairStatus
import com.belvivik.android.store.other.util.DeviceBoundStore
import databinding.FragmentY0110CameraPower8Binding
import navigation.FragmentNavigator
import res.IdRes
import res.StringRes
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class Y0110CameraPower8Fragment : BaseFragment() {
    /**
     * Throws if read after onDestroyView has cleared _binding, so use it only while the view
     * exists.
     */
    private val binding get() = _binding!!
    private var _binding: FragmentY0110CameraPower8Binding? = null
    /**
     * Scoped to the activity, so the token, status and bound info are shared with the other
     * onboarding steps.
     */
    private val pairingViewModel by activityViewModels<Y0110CameraViewModel>()
    /**
     * Holds the fallback timer so it can be cancelled once a final status is shown or the fragment
     * is destroyed.
     */
    private var disposable: Disposable? = null

    companion object {
        fun newInstance(): Y0110CameraPower8Fragment {
            return Y0110CameraPower8Fragment()
        }
    }

    override fun initViews() {
        setTitle(getString(StringRes.y0110_power_title_8))
        setActionText(getString(StringRes.dialog_action_cancel))
        binding.headerLayout.headerExtraView.visibility = View.GONE
        binding.hintRecyclerView.setDate(listOf(
            getString(StringRes.y0110_wiring_step_11_4),
            getString(StringRes.y0110_wiring_step_11_5),
            getString(StringRes.y0110_wiring_step_11_6),
            getString(StringRes.y0110_wiring_step_11_7),
            getString(StringRes.y0110_wiring_step_11_8)))
    }

    override fun initDataObserves() {
        DeviceBoundStore.run {
            // LiveData hands its current value to a new observer at once, so clearing it first
            // stops a notice from an earlier pairing from being replayed here; the null is then
            // skipped by the guard below.
            boundDeviceInfo().value = null
            boundDeviceInfo().observe(viewLifecycleOwner) { t ->
                t ?: return@observe
                // Only react to the device that was given this pairing token
                if (pairingViewModel.tokenInfo?.deviceToken != t.token) {
                    return@observe
                }
                // The first callback maps to success and the second to failure, so both paths end
                // up in showWifiBoundStatus.
                pairingViewModel.fetchDeviceBoundInfo({
                    showWifiBoundStatus(true)
                }, {
                    showWifiBoundStatus(false)
                })
            }
            alreadyBoundDeviceInfo().value = null
            alreadyBoundDeviceInfo().observe(viewLifecycleOwner) { t ->
                t ?: return@observe
                // Unlike the bound notice, this one is not checked against the pairing token.
                pairingViewModel.wifiPairStatus.value = WifiPairStatus.AlreayPair
            }
            // Reset so that a final state from an earlier run is not redrawn; null falls into the
            // empty else branch of changeTextForPair.
            pairingViewModel.wifiPairStatus.value = null
            pairingViewModel.wifiPairStatus.observe(viewLifecycleOwner) { t ->
                changeTextForPair(t)
            }
        }
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0110CameraActivity).actionForCancel()
        }
        // Tied to viewLifecycleOwner, so the callback is removed together with the view.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackPressCallback())
        binding.actionButton.setOnClickListener {
            // Only Success moves forward. After Fail or AlreayPair the button reads finish and
            // closes the activity. While Connecting the button is disabled.
            if (pairingViewModel.wifiPairStatus.value == WifiPairStatus.Success) {
                goNext()
                return@setOnClickListener
            }
            activity?.finish()
        }
    }

    override fun loadDatas() {
        // Connecting is set before initBluetooth, so the connecting views are already showing.
        actionPairing()
        pairingViewModel.initBluetooth()
    }

    private fun actionPairing() {
        pairingViewModel.wifiPairStatus.value = WifiPairStatus.Connecting
        // Dropping any earlier timer keeps repeated calls from leaving two fallbacks running.
        disposable?.dispose()
        // If no bound notification arrives within a minute, ask the server directly
        disposable = Observable.timer(1, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                pairingViewModel.fetchDeviceBoundInfo({
                    showWifiBoundStatus(true)
                }, {
                    showWifiBoundStatus(false)
                })
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentY0110CameraPower8Binding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The timer and the initBluetooth counterpart are tied to the fragment's life, not to its
     * view.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
        pairingViewModel.stopBluetooth()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * The test uses == true, so a null alreadyBound counts as false. For example, success false
     * with alreadyBound true gives AlreayPair, and with alreadyBound null or false it gives Fail.
     */
    fun showWifiBoundStatus(success: Boolean) {
        if (success) {
            pairingViewModel.wifiPairStatus.value = WifiPairStatus.Success
            return
        }
        if (pairingViewModel.alreadyBound == true) {
            pairingViewModel.wifiPairStatus.value = WifiPairStatus.AlreayPair
            return
        }
        pairingViewModel.wifiPairStatus.value = WifiPairStatus.Fail
    }

    private fun goNext() {
        // The serial comes from the view model's boundInfo, falling back to the last bound-device
        // notice, and may still be null.
        FragmentNavigator.navigateTo(parentFragmentManager,
            Y0110CameraPower9Fragment.newInstance(pairingViewModel.boundInfo?.sn ?: DeviceBoundStore.boundDeviceInfo().value?.sn),
            IdRes.contentFrame)
    }

    /**
     * Each case sets its own visibility and enabled flags, so the screen depends only on the
     * latest status.
     */
    private fun changeTextForPair(status: WifiPairStatus?) {
        when (status) {
            WifiPairStatus.Connecting -> {
                binding.failureTitleView.visibility = View.GONE
                binding.failureMessageView.visibility = View.GONE
                binding.hintRecyclerView.visibility = View.GONE
                binding.failureHintView.visibility = View.GONE
                binding.actionButton.isEnabled = false
                binding.connectingView.visibility = View.VISIBLE
                binding.statusTextView.visibility = View.VISIBLE
                binding.statusTextView.text = getString(StringRes.y0110_wiring_step_11_1)
            }
            WifiPairStatus.Success -> {
                // Cancelling here keeps a late fallback fetch from replacing the result already
                // shown.
                disposable?.apply {
                    dispose()
                }
                binding.actionButton.visibility = View.VISIBLE
                binding.actionButton.isEnabled = true
                binding.connectingView.visibility = View.INVISIBLE
                // invalidate is called before the view is shown and success() is run on it.
                binding.connectIV.apply {
                    invalidate()
                    visibility = View.VISIBLE
                    success()
                }
                (pairingViewModel.boundInfo?.sn ?: DeviceBoundStore.boundDeviceInfo().value?.sn)?.let {
                    pairingViewModel.saveDeviceSn(it)
                }
                // The status text is emptied but left visible, while the title changes to the
                // success message.
                binding.statusTextView.text = ""
                binding.titleTextView.text = getString(StringRes.y0110_wiring_step_11_9)
            }
            WifiPairStatus.Fail -> {
                disposable?.apply {
                    dispose()
                }
                binding.failureTitleView.visibility = View.VISIBLE
                binding.failureMessageView.visibility = View.VISIBLE
                binding.hintRecyclerView.visibility = View.VISIBLE
                binding.failureHintView.visibility = View.VISIBLE
                binding.actionButton.isEnabled = true
                binding.actionButton.text = getString(StringRes.button_action_finish)
                binding.connectingView.visibility = View.GONE
                binding.statusTextView.visibility = View.GONE
            }
            // This gives the same screen as Fail; only the stored status differs.
            WifiPairStatus.AlreayPair -> {
                disposable?.apply {
                    dispose()
                }
                binding.failureTitleView.visibility = View.VISIBLE
                binding.failureMessageView.visibility = View.VISIBLE
                binding.hintRecyclerView.visibility = View.VISIBLE
                binding.failureHintView.visibility = View.VISIBLE
                binding.actionButton.isEnabled = true
                binding.actionButton.text = getString(StringRes.button_action_finish)
                binding.connectingView.visibility = View.GONE
                binding.statusTextView.visibility = View.GONE
            }
            else -> {}
        }
    }

    // Swallows back presses so pairing cannot be left with the back key
    class BackPressCallback : OnBackPressedCallback(true) {
        /**
         * The callback is created enabled and is never disabled, so leaving this step is possible
         * only through the cancel action or the action button.
         */
        override fun handleOnBackPressed() {
        }
    }
}
