/*
 * Runs the final waiting step of a camera pairing flow and reports whether the device got bound.
 * Loading sets the shared status to Connecting, starts Bluetooth and schedules a one-minute
 * fallback check. Either that timer or a matching bound-device event asks the view model for the
 * bound status. Each result goes through showWifiBoundStatus into wifiPairStatus, whose observer
 * has changeTextForPair redraw the layout. The continue button opens the naming screen only on
 * Success; otherwise it finishes the activity.
 */
package com.belvivik.android.store.devices.onboarding.ba530

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.ui.binding.PairWiringBinding
import com.belvivik.android.store.RawResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class BA530Camera5Fragment : BaseFragment() {


    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var _binding: PairWiringBinding? = null

    /**
     * Throws if read outside that window, for example from a callback that arrives after
     * onDestroyView.
     */
    private val binding: PairWiringBinding get() = _binding!!

    /**
     * Scoped to the activity, so wifiPairStatus, deviceBoundInfo and deviceTokenInfo are shared
     * with the other fragments of that activity.
     */
    private val pairingViewModel: BA530CameraViewModel by activityViewModels()

    companion object {
        fun create(): BA530Camera5Fragment {
            return BA530Camera5Fragment()
        }
    }

    /**
     * Holds the pending timer check so that a final status or onDestroy can cancel it.
     */
    private var disposable: Disposable? = null


    /**
     * Marks the pairing as Connecting and schedules one status check a minute later, as a fallback
     * in case no bound-device event arrives.
     */
    private fun actionPairing() {
        pairingViewModel.wifiPairStatus.value =
            BA530Camera3Fragment.WifiPairStatus.Connecting
        // Disposing any previous timer first leaves at most one pending check when this runs
        // again.
        disposable?.dispose()
        // Check the binding once the one-minute timer has elapsed
        disposable = Observable.timer(1, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The timer emits on a background scheduler, and the observeOn above keeps these
                // callbacks on the main thread, where LiveData values may be set directly.
                pairingViewModel.deviceBoundStatus(
                    onSuccess = {
                        showWifiBoundStatus(true)
                    },
                    onError = {
                        showWifiBoundStatus(false)
                    }
                )
            }
    }

    /**
     * Redraws the layout for a status. Null, which is the reset value, falls into the empty else
     * branch and leaves the views unchanged.
     */
    private fun changeTextForPair(status: BA530Camera3Fragment.WifiPairStatus?) {
        when (status) {
            // Hides the instructions and hint list, disables continue, and shows the loading
            // animation with a progress hint.
            BA530Camera3Fragment.WifiPairStatus.Connecting -> {
                binding.wuukHeadLine.visibility = View.GONE
                binding.text.visibility = View.GONE
                binding.hintRv.visibility = View.GONE
                binding.continueBtn.isEnabled = false
                binding.loadingLottie.visibility = View.VISIBLE
                binding.hintTv.visibility = View.VISIBLE
                binding.hintTv.text = getString(StringResources.y0110_wiring_step_11_1)
            }
            BA530Camera3Fragment.WifiPairStatus.Success -> {

                // A result has arrived, so the pending timer check is cancelled. Fail and
                // AlreayPair do the same.
                disposable?.dispose()

                binding.continueBtn.visibility = View.VISIBLE
                binding.continueBtn.isEnabled = true
                binding.loadingLottie.visibility = View.INVISIBLE
                binding.connectIv.run {
                    invalidate()
                    visibility = View.VISIBLE
                    startLoadingAnimation()
                }

                // The serial comes from the view model's bound info, falling back to the last
                // bound-device event. If both are null, nothing is saved.
                val sn = pairingViewModel.deviceBoundInfo?.sn
                    ?: StoreViewModelHolder.boundDeviceInfo.value?.sn
                if (sn != null) {
                    pairingViewModel.saveSerialNumber(
                        sn = sn
                    )
                }

                binding.hintTv.text = ""
                binding.hintText.text = getString(StringResources.y0110_wiring_step_11_9)
            }
            // Brings back the instructions and hint list and relabels continue as finish. The
            // click handler then finishes the activity.
            BA530Camera3Fragment.WifiPairStatus.Fail -> {
                disposable?.dispose()
                binding.wuukHeadLine.visibility = View.VISIBLE
                binding.text.visibility = View.VISIBLE
                binding.hintRv.visibility = View.VISIBLE

                binding.continueBtn.visibility = View.VISIBLE
                binding.continueBtn.isEnabled = true
                binding.continueBtn.text = getString(StringResources.button_action_finish)
                binding.loadingLottie.visibility = View.GONE
                binding.hintTv.visibility = View.GONE
            }
            // Shows the already-paired headline with a finish button. Text and hintRv keep
            // whatever visibility they already had.
            BA530Camera3Fragment.WifiPairStatus.AlreayPair -> {
                disposable?.dispose()
                binding.wuukHeadLine.visibility = View.VISIBLE
                binding.wuukHeadLine.text = getString(StringResources.doorbell_step_5_2_already)
                binding.continueBtn.visibility = View.VISIBLE
                binding.continueBtn.isEnabled = true
                binding.continueBtn.text = getString(StringResources.button_action_finish)
                binding.loadingLottie.visibility = View.GONE
                binding.hintTv.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    /**
     * Replaces this screen in contentFrame with the naming step and passes it the serial number,
     * which may be null.
     */
    private fun goNext() {
        val fm = parentFragmentManager
        FragmentNavigator.replaceFragment(
            fm,
            BA530InputDeviceNameFragment.newInstance(
                pairingViewModel.deviceBoundInfo?.sn
            ),
            ViewIds.contentFrame
        )
    }

    /**
     * Each source is cleared before it is observed, so a value left from an earlier screen is not
     * delivered at once to the new observer.
     */
    override fun initDataObserves() {
        StoreViewModelHolder.boundDeviceInfo.value = null
        StoreViewModelHolder.boundDeviceInfo.observe(viewLifecycleOwner) {

            // Skips the null written just above.
            val deviceBoundInfo = it ?: return@observe

            val deviceTokenInfo = pairingViewModel.deviceTokenInfo

            // Reacts only to the bound event whose token matches the one this view model holds. A
            // token from a different pairing is ignored.
            if (deviceTokenInfo?.deviceToken == deviceBoundInfo.token) {
                pairingViewModel.deviceBoundStatus(
                    onSuccess = {
                        showWifiBoundStatus(true)
                    },
                    onError = {
                        showWifiBoundStatus(false)
                    }
                )
            }
        }
        StoreViewModelHolder.alreadyPairedInfo.value = null
        // Any non-null paired info switches the status to AlreayPair, which changeTextForPair then
        // renders.
        StoreViewModelHolder.alreadyPairedInfo.observe(viewLifecycleOwner) {

            if (it != null) {
                pairingViewModel.wifiPairStatus.value =
                    BA530Camera3Fragment.WifiPairStatus.AlreayPair
            }
        }
        // This reset clears the status, so the Connecting state set by actionPairing survives only
        // if loadDatas runs after this method.
        pairingViewModel.wifiPairStatus.value = null
        pairingViewModel.wifiPairStatus.observe(viewLifecycleOwner) {
            changeTextForPair(it)
        }
    }

    override fun initListeners() {
        // The cast throws if the fragment is hosted by any other activity.
        setActionListener {
            (activity as BA530CameraActivity).actionForCancel()
        }

        // Swallows system back presses while this view is alive. The header back button is hidden
        // in initViews.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            BackPressBlocker()
        )

        binding.continueBtn.setOnClickListener {
            // Only Success moves on; Fail, AlreayPair, Connecting and null all finish the
            // activity.
            if (pairingViewModel.wifiPairStatus.value == BA530Camera3Fragment.WifiPairStatus.Success) {
                goNext()
            } else {

                activity?.finish()
            }
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0510_title_5))
        setActionText(getString(StringResources.dialog_action_cancel))
        binding.headBar.backButton.visibility = View.GONE
        // These five hints form the list shown when pairing fails.
        binding.hintRv.setDate(
            listOf(
                getString(StringResources.y0110_wiring_step_11_4),
                getString(StringResources.y0110_wiring_step_11_5),
                getString(StringResources.y0110_wiring_step_11_6),
                getString(StringResources.y0110_wiring_step_11_7),
                getString(StringResources.y0110_wiring_step_11_8),
            )
        )
        binding.loadingLottie.setAnimation(RawResources.ba530_pair)
    }

    override fun loadDatas() {
        // The fallback timer starts before Bluetooth, and onDestroy stops both.
        actionPairing()
        pairingViewModel.initBluetooth()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = PairWiringBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Success maps to Success. A failure maps to AlreayPair when bindRequired is true, and to Fail
     * when it is false or null.
     */
    internal fun showWifiBoundStatus(success: Boolean) {
        if (success) {
            pairingViewModel.wifiPairStatus.value =
                BA530Camera3Fragment.WifiPairStatus.Success
        } else if (pairingViewModel.bindRequired == true) {
            pairingViewModel.wifiPairStatus.value =
                BA530Camera3Fragment.WifiPairStatus.AlreayPair
        } else {
            pairingViewModel.wifiPairStatus.value =
                BA530Camera3Fragment.WifiPairStatus.Fail
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer and Bluetooth are tied to the fragment rather than its view, so they keep
        // running across a view recreation.
        disposable?.dispose()
        pairingViewModel.stopBluetooth()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

}
