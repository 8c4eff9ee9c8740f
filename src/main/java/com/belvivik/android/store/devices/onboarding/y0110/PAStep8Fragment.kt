/*
 * Runs one onboarding screen that waits for a device to finish binding and then shows a success,
 * failure or already-paired result. Loading starts a one-minute timer and Bluetooth. When the
 * timer fires, the view model is asked for the bound state, while observers on shared holder
 * LiveData can report an outcome sooner. Each outcome is written to pairingViewModel.pairStatus,
 * whose observer redraws the layout. The continue button advances only in the Success state and
 * otherwise finishes the activity.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.onboarding.y0110.WPStep9Fragment.WifiPairStatus
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import app.ui.binding.PairWiringBinding

class PAStep8Fragment : BaseFragment() {

    private var _binding: PairWiringBinding? = null
    private val pairingViewModel: Y0110CameraViewModel by activityViewModels()
    private var disposable: Disposable? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so only touch it while the view
     * exists.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PairWiringBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleanup is tied to the fragment's whole lifetime, not just its view, so the pending
        // timer and Bluetooth stop only when the fragment itself is destroyed.
        disposable?.dispose()
        pairingViewModel.stopBluetooth()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun actionPairing() {
        pairingViewModel.pairStatus.value = WifiPairStatus.Connecting
        // Disposing any earlier timer means a repeat call restarts the one-minute window instead
        // of running two checks.
        disposable?.dispose()
        // Check the bound state once the pairing window of one minute has passed
        disposable = Observable.timer(1, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

                // The first lambda reports the device as bound and the second as not bound; both
                // go through showWifiBoundStatus, so the timeout path and the holder observers
                // settle the state the same way.
                pairingViewModel.deviceBoundStatus(
                    {
                        showWifiBoundStatus(true)
                    },
                    {
                        showWifiBoundStatus(false)
                    },
                )
            }
    }

    /**
     * A null status, set while observers are registered, falls to the empty else branch and leaves
     * the inflated layout unchanged.
     */
    private fun changeTextForPair(status: WifiPairStatus?) {
        when (status) {
            WifiPairStatus.Connecting -> {
                binding.wuukHeadLine.visibility = View.GONE
                binding.text.visibility = View.GONE
                binding.hintRv.visibility = View.GONE
                binding.continueBtn.isEnabled = false
                binding.loadingLottie.visibility = View.VISIBLE
                binding.hintTv.visibility = View.VISIBLE
                binding.hintTv.text =
                    getString(StringResources.y0110_wiring_step_11_1)
            }

            WifiPairStatus.Success -> {
                // Disposing the timer here stops the delayed bound check from later overwriting an
                // early success reported through the holder.
                disposable?.dispose()
                binding.continueBtn.visibility = View.VISIBLE
                binding.continueBtn.isEnabled = true
                binding.loadingLottie.visibility = View.INVISIBLE
                binding.connectIv.let {
                    it.invalidate()
                    it.visibility = View.VISIBLE
                    it.startLoadingAnimation()
                }
                (pairingViewModel.boundInfo?.sn
                    ?: (StoreViewModelHolder
                        .boundDeviceInfo.value as? DeviceBoundInfo)?.sn)?.let {
                    // The serial comes from the view model's bound info, or else from the holder
                    // value if it is a DeviceBoundInfo; if neither has one, nothing is saved.
                    pairingViewModel.saveSerialNumber(it)
                }
                binding.hintTv.text = ""
                binding.hintText.text = getString(StringResources.y0110_wiring_step_11_9)
            }

            WifiPairStatus.Fail -> {
                disposable?.dispose()
                binding.wuukHeadLine.visibility = View.VISIBLE
                binding.text.visibility = View.VISIBLE
                binding.hintRv.visibility = View.VISIBLE
                binding.continueBtn.visibility = View.VISIBLE
                binding.continueBtn.isEnabled = true
                binding.continueBtn.text =
                    getString(StringResources.button_action_finish)
                binding.loadingLottie.visibility = View.GONE
                binding.hintTv.visibility = View.GONE
            }

            // Like Fail, but the headline gets the already-paired text, and the hint list and body
            // text keep their current visibility.
            WifiPairStatus.AlreayPair -> {
                disposable?.dispose()
                binding.wuukHeadLine.visibility = View.VISIBLE
                binding.wuukHeadLine.text =
                    getString(StringResources.doorbell_step_5_2_already)
                binding.continueBtn.visibility = View.VISIBLE
                binding.continueBtn.isEnabled = true
                binding.continueBtn.text =
                    getString(StringResources.button_action_finish)
                binding.loadingLottie.visibility = View.GONE
                binding.hintTv.visibility = View.GONE
            }

            else -> {}
        }
    }


    private fun goNext() {
        // Uses the same serial lookup as the Success branch, so the next step may receive null
        // when neither source has a serial.
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            PAStep9Fragment.newInstance(
                pairingViewModel.boundInfo?.sn
                    ?: (StoreViewModelHolder
                        .boundDeviceInfo.value as? DeviceBoundInfo)?.sn
            ),
            ViewIds.contentFrame
        )
    }

    companion object {
        fun newInstance() = PAStep8Fragment()
    }

    /**
     * An enabled callback with an empty handler consumes every back press while it is registered.
     */
    class BackPressBlocker : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // block back
        }
    }

    /**
     * Checks are ordered: a bound device always means Success; otherwise only bindRejected being
     * exactly true gives AlreayPair, and false or null gives Fail.
     */
    internal fun showWifiBoundStatus(isBound: Boolean) {
        if (isBound) {
            pairingViewModel.pairStatus.value = WifiPairStatus.Success
        } else if (pairingViewModel.bindRejected == true) {
            pairingViewModel.pairStatus.value =
                WifiPairStatus.AlreayPair
        } else {
            pairingViewModel.pairStatus.value = WifiPairStatus.Fail
        }
    }

    override fun loadDatas() {
        actionPairing()
        // The pairing timer and Connecting state are set up before Bluetooth is started.
        pairingViewModel.initBluetooth()
    }

    override fun initDataObserves() {
        // LiveData hands its current value to a new observer at once, so the stale holder value is
        // cleared first; otherwise a device bound during an earlier attempt would report success
        // immediately.
        StoreViewModelHolder.boundDeviceInfo.value = null
        StoreViewModelHolder.boundDeviceInfo.observe(viewLifecycleOwner) { cart ->
            if (cart is DeviceBoundInfo) {
                showWifiBoundStatus(true)
            }
        }

        // monitoring for AlreayPair
        StoreViewModelHolder.alreadyPairedInfo.value = null
        // Any DeviceBoundInfo arriving here sets AlreayPair directly, without going through
        // showWifiBoundStatus.
        StoreViewModelHolder.alreadyPairedInfo.observe(viewLifecycleOwner) { events ->
            if (events is DeviceBoundInfo) {
                pairingViewModel.pairStatus.value = WifiPairStatus.AlreayPair
            }
        }

        // Resetting to null before observing keeps an earlier attempt's status from redrawing this
        // layout.
        pairingViewModel.pairStatus.value = null
        pairingViewModel.pairStatus.observe(viewLifecycleOwner) { pairStatus ->
            changeTextForPair(pairStatus)
        }
    }

    override fun initViews() {
        setTitle(
            getString(StringResources.y0110_power_title_8)
        )
        setActionText(getString(StringResources.dialog_action_cancel))
        binding.headBar.backButton.visibility = View.GONE
        // These five hints are hidden while connecting and shown again only in the Fail state.
        binding.hintRv.setDate(
            listOf(
                getString(StringResources.y0110_wiring_step_11_4),
                getString(StringResources.y0110_wiring_step_11_5),
                getString(StringResources.y0110_wiring_step_11_6),
                getString(StringResources.y0110_wiring_step_11_7),
                getString(StringResources.y0110_wiring_step_11_8)
            )
        )
    }

    override fun initListeners() {
        // Cancel assumes the host is Y0110OnboardingActivity; the cast throws under any other
        // activity.
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }
        // Bound to viewLifecycleOwner, so the blocker is removed when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackPressBlocker())

        binding.continueBtn.setOnClickListener {
            // Fail and AlreayPair both relabel this button Finish, so any status other than
            // Success closes the activity.
            if (pairingViewModel.pairStatus.value == WifiPairStatus.Success) {
                goNext()
            } else {
                activity?.finish()
            }

        }

    }
}
