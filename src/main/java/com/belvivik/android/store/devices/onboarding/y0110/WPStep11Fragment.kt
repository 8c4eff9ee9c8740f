/*
 * Runs the last wiring step of a device onboarding flow. It shows a list of hints, starts a
 * one-minute pairing wait, and turns the shared pairStatus into screen states. actionPairing sets
 * Connecting and arms a timer that asks the view model for the bound status. The bound-device and
 * already-paired holders can settle the status sooner. Every status change reaches
 * changeTextForPair through the LiveData observer, and the continue button then either opens the
 * device-name screen on Success or finishes the activity.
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
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import app.ui.binding.PairWiringBinding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class WPStep11Fragment : BaseFragment() {


    companion object {

        fun newInstance(): WPStep11Fragment {
            return WPStep11Fragment()
        }
    }


    /**
     * Non-null only between onCreateView and onDestroyView; cleared afterwards so the fragment
     * does not keep a dead view tree.
     */
    private var _binding: PairWiringBinding? = null

    /**
     * Throws if read outside that window, for example from a callback that arrives after
     * onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so pairStatus, boundInfo and bindRejected are shared with the other
     * onboarding steps.
     */
    private val pairingViewModel: Y0110CameraViewModel by activityViewModels()

    /**
     * Holds the pending one-minute timer; replaced on each actionPairing and disposed on any final
     * status or in onDestroy.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = PairWiringBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun initViews() {
        setTitle(getString(StringResources.y0110_wiring_title_11))
        setActionText(getString(StringResources.dialog_action_cancel))
        // With the back button hidden and BackPressBlocker registered, the user leaves only
        // through the cancel action or the continue button.
        binding.headBar.backButton.visibility = View.GONE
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
        // The cast assumes the host is Y0110OnboardingActivity; any other host throws
        // ClassCastException here.
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }

        // Bound to viewLifecycleOwner, so the blocker is removed when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            BackPressBlocker()
        )

        binding.continueBtn.setOnClickListener {
            // Only Success moves forward; any other value, including Fail, AlreayPair or null,
            // finishes the activity.
            if (pairingViewModel.pairStatus.value == WifiPairStatus.Success) {
                goNext()
            } else {
                activity?.finish()
            }

        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }


    private fun actionPairing() {
        // Set before the timer starts so the loading state shows at once rather than after a
        // minute.
        pairingViewModel.pairStatus.value = WifiPairStatus.Connecting
        // Drops any earlier timer so at most one check is pending.
        disposable?.dispose()
        // Fires once after one minute; observeOn keeps the LiveData writes in showWifiBoundStatus
        // on the main thread, which setValue requires.
        disposable = Observable.timer(1, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                pairingViewModel.deviceBoundStatus(onSuccess = {
                    showWifiBoundStatus(true)
                }, onError = {
                    showWifiBoundStatus(false)
                })
            }
    }

    /**
     * The else branch leaves the views untouched for null, the value initDataObserves writes
     * before observing.
     */
    private fun changeTextForPair(it: WifiPairStatus?) {
        when (it) {
            WifiPairStatus.Connecting -> {
                binding.apply {

                    wuukHeadLine.visibility = View.GONE
                    text.visibility = View.GONE
                    hintRv.visibility = View.GONE
                    continueBtn.isEnabled = false
                    loadingLottie.visibility = View.VISIBLE
                    hintTv.visibility = View.VISIBLE
                    hintTv.text =
                        getString(StringResources.y0110_wiring_step_11_1)
                }

            }

            WifiPairStatus.Success -> {
                // Stops the timer so a late deviceBoundStatus check cannot overwrite this result.
                disposable?.dispose()
                binding.apply {
                    continueBtn.visibility = View.VISIBLE
                    continueBtn.isEnabled = true
                    loadingLottie.visibility = View.INVISIBLE
                    connectIv.apply {
                        invalidate()
                        visibility = View.VISIBLE
                        startLoadingAnimation()
                    }

                    // Prefers the view model's boundInfo and falls back to the shared holder; if
                    // both are null, nothing is saved.
                    val sn = pairingViewModel.boundInfo?.sn
                        ?: StoreViewModelHolder.boundDeviceInfo.value?.sn
                    sn?.let {
                        pairingViewModel.saveSerialNumber(it)
                    }

                    hintTv.text = ""
                    hintText.text = getString(StringResources.y0110_wiring_step_11_9)
                }
            }

            WifiPairStatus.Fail -> {
                disposable?.dispose()
                binding.apply {
                    wuukHeadLine.visibility = View.VISIBLE
                    text.visibility = View.VISIBLE
                    hintRv.visibility = View.VISIBLE
                    continueBtn.visibility = View.VISIBLE
                    continueBtn.isEnabled = true
                    continueBtn.text = getString(StringResources.button_action_finish)
                    loadingLottie.visibility = View.GONE
                    hintTv.visibility = View.GONE
                }
            }
            // Unlike Fail, this leaves text and hintRv as they were and only rewrites the
            // headline.
            WifiPairStatus.AlreayPair -> {
                disposable?.dispose()
                binding.apply {
                    wuukHeadLine.apply {
                        visibility = View.VISIBLE
                        text = getString(StringResources.doorbell_step_5_2_already)
                    }
                    continueBtn.visibility = View.VISIBLE
                    continueBtn.isEnabled = true
                    continueBtn.text = getString(StringResources.button_action_finish)
                    loadingLottie.visibility = View.GONE
                    hintTv.visibility = View.GONE
                }
            }

            else -> {

            }
        }
    }

    private fun goNext() {
        // Uses the same serial fallback as the Success branch, so the next screen may receive
        // null.
        FragmentNavigator.replaceFragment(
            fragmentManager = parentFragmentManager,
            fragment = InputDeviceNameFragment.newInstance(
                pairingViewModel.boundInfo?.sn ?: StoreViewModelHolder.boundDeviceInfo.value?.sn
            ),
            containerId = ViewIds.contentFrame
        )
    }

    /**
     * A failure becomes AlreayPair only when bindRejected is exactly true; null or false gives
     * Fail.
     */
    internal fun showWifiBoundStatus(success: Boolean) {
        if (success) {
            pairingViewModel.pairStatus.value = WifiPairStatus.Success
        } else {
            if (pairingViewModel.bindRejected == true) {
                pairingViewModel.pairStatus.value = WifiPairStatus.AlreayPair
            } else {
                pairingViewModel.pairStatus.value = WifiPairStatus.Fail
            }

        }
    }


    /**
     * Done here rather than in onDestroyView, so the timer and Bluetooth live as long as the
     * fragment; the timer callback touches only the view model, not the binding.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
        pairingViewModel.stopBluetooth()
    }

    override fun initDataObserves() {
        // LiveData hands its current value to a new observer, so clearing it first keeps a result
        // from an earlier run from reporting success at once.
        StoreViewModelHolder.boundDeviceInfo.value = null
        StoreViewModelHolder.boundDeviceInfo.observe(viewLifecycleOwner) {
            it ?: return@observe
            showWifiBoundStatus(true)
        }
        StoreViewModelHolder.alreadyPairedInfo.value = null
        StoreViewModelHolder.alreadyPairedInfo.observe(viewLifecycleOwner) {
            it ?: return@observe
            pairingViewModel.pairStatus.value = WifiPairStatus.AlreayPair
        }
        // Also reset; the observer first receives null, which changeTextForPair ignores.
        pairingViewModel.pairStatus.value = null
        pairingViewModel.pairStatus.observe(viewLifecycleOwner) {
            changeTextForPair(it)
        }
    }


    /**
     * Enabled from construction, so every back press is consumed while it is registered.
     */
    class BackPressBlocker : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Back navigation is swallowed on this step.
        }
    }

    override fun loadDatas() {
        // Arms the pairing timer before Bluetooth starts.
        actionPairing()
        pairingViewModel.initBluetooth()
    }
}
