/*
 * Shows the Wi-Fi pairing check for the y0110 camera, and drives the screen from one pairing
 * status held in the shared activity view model. Loading data sets the status to Connecting,
 * starts Bluetooth through the view model and starts a one-minute timer. When the timer fires, it
 * asks the view model whether the device is bound. Bound-device and already-paired events from
 * StoreViewModelHolder can settle the status sooner, and each settled status cancels the timer.
 * changeTextForPair renders every status change, and the continue button either opens device
 * naming with the serial number or closes the activity.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import app.ui.binding.PairWiringBinding
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.onboarding.y0110.WPStep9Fragment.WifiPairStatus
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * PW Step 4 - Wifi Pair 檢查 Fragment
 */
class PWStep4Fragment : BaseFragment() {

    private var _binding: PairWiringBinding? = null
    /**
     * Non-null access to the view binding. It is valid only between onCreateView and
     * onDestroyView, which set and clear _binding.
     */
    private val binding: PairWiringBinding get() = _binding!!

    /**
     * Scoped to the activity, so its pairing status and bound info outlive this fragment's view
     * and are shared with any fragment of the same activity that uses activityViewModels.
     */
    private val pairingViewModel: Y0110CameraViewModel by activityViewModels()

    /**
     * The pending one-minute bound check. Each actionPairing call replaces it, and it is disposed
     * once a settled status is shown or the fragment is destroyed.
     */
    private var disposable: Disposable? = null

    override fun initViews() {
        setTitle(getString(StringResources.y0110_new_wiring_title_4))
        setActionText(getString(StringResources.dialog_action_cancel))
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

    override fun initDataObserves() {
        // Clearing first stops a value left from an earlier bind from reaching the new observer at
        // once and marking this pairing a success.
        StoreViewModelHolder.boundDeviceInfo.value = null
        StoreViewModelHolder.boundDeviceInfo.observe(viewLifecycleOwner) { boundInfo ->
            if (boundInfo == null) {
                return@observe
            }
            showWifiBoundStatus(true)
        }
        // Same reset for the already-paired event. Any later non-null event turns the status into
        // AlreayPair.
        StoreViewModelHolder.alreadyPairedInfo.value = null
        StoreViewModelHolder.alreadyPairedInfo.observe(viewLifecycleOwner) { event ->
            event ?: return@observe
            pairingViewModel.pairStatus.value = WifiPairStatus.AlreayPair
        }
        // Reset before observing so a stale status is not rendered. This must run before
        // actionPairing sets Connecting, or that status would be wiped.
        pairingViewModel.pairStatus.value = null
        pairingViewModel.pairStatus.observe(viewLifecycleOwner) {
            changeTextForPair(it)
        }
    }

    override fun loadDatas() {
        actionPairing()
        pairingViewModel.initBluetooth()
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }
        // 監聽返回按鈕
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
                    // Consumes back presses while this view is alive, so pairing can be left only
                    // through the cancel action or the continue button.
                    override fun handleOnBackPressed() {
                        // 不做任何事情，防止返回
                    }
                })
        binding.continueBtn.setOnClickListener {
            // Only Success moves on. Fail and AlreayPair label the button as finish and close the
            // activity, and during Connecting the button is disabled.
            if (pairingViewModel.pairStatus.value == WifiPairStatus.Success) {
                goNext()
            } else {
                activity?.finish()
            }
        }
    }

    private fun actionPairing() {
        pairingViewModel.pairStatus.value = WifiPairStatus.Connecting
        disposable?.dispose()
        // After one minute, on the main thread, the view model's bound check decides the outcome:
        // onSuccess gives Success, and onError gives AlreayPair or Fail through
        // showWifiBoundStatus.
        disposable = Observable.timer(1, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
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

    private fun changeTextForPair(status: WifiPairStatus?) {
        // A null status, such as the one set by the reset in initDataObserves, falls to the empty
        // else branch and leaves the views unchanged.
        when (status) {
            WifiPairStatus.Connecting -> {
                binding.wuukHeadLine.visibility = View.GONE
                binding.text.visibility = View.GONE
                binding.hintRv.visibility = View.GONE
                binding.continueBtn.isEnabled = false
                binding.loadingLottie.visibility = View.VISIBLE
                binding.hintTv.visibility = View.VISIBLE
                binding.hintTv.text = getString(StringResources.y0110_wiring_step_11_1)
            }

            WifiPairStatus.Success -> {
                // Binding was confirmed before the timeout, so the pending check is cancelled and
                // cannot overwrite Success.
                disposable?.dispose()
                binding.continueBtn.visibility = View.VISIBLE
                binding.continueBtn.isEnabled = true
                binding.loadingLottie.visibility = View.INVISIBLE
                binding.connectIv.run {
                    invalidate()
                    visibility = View.VISIBLE
                    startLoadingAnimation()
                }
                // Prefer the view model's bound serial and fall back to the cart value delivered
                // by the boundDeviceInfo observer.
                val sn: String? = pairingViewModel.boundInfo?.sn
                    ?: StoreViewModelHolder.boundDeviceInfo.value?.sn
                // When neither source holds a serial, nothing is saved, and goNext later passes
                // null to the naming screen.
                if (sn != null) {
                    pairingViewModel.saveSerialNumber(sn)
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
                binding.continueBtn.text = getString(StringResources.button_action_finish)
                binding.loadingLottie.visibility = View.GONE
                binding.hintTv.visibility = View.GONE
            }

            WifiPairStatus.AlreayPair -> {
                disposable?.dispose()
                binding.wuukHeadLine.visibility = View.VISIBLE
                // Unlike Fail, this branch does not make the hint list or body text visible; only
                // the headline changes, to the already-paired message.
                binding.wuukHeadLine.text = getString(StringResources.doorbell_step_5_2_already)
                binding.continueBtn.visibility = View.VISIBLE
                binding.continueBtn.isEnabled = true
                binding.continueBtn.text = getString(StringResources.button_action_finish)
                binding.loadingLottie.visibility = View.GONE
                binding.hintTv.visibility = View.GONE
            }

            else -> {}
        }
    }

    private fun goNext() {
        // Reads the serial with the same precedence as the Success branch, so the saved value and
        // the value passed on match.
        val sn: String? = pairingViewModel.boundInfo?.sn
            ?: StoreViewModelHolder.boundDeviceInfo.value?.sn
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            NewInputDeviceNameFragment.newInstance(sn),
            ViewIds.contentFrame
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Bluetooth is stopped only when the fragment itself is destroyed, not when just its view
        // goes, so the session keeps running if the view is rebuilt.
        disposable?.dispose()
        pairingViewModel.stopBluetooth()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = PairWiringBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    internal fun showWifiBoundStatus(boundSuccess: Boolean) {
        if (boundSuccess) {
            pairingViewModel.pairStatus.value = WifiPairStatus.Success
        } else {
            // Compared with true so that a null flag counts as not rejected. For example, an error
            // with bindRejected null shows Fail, and an error with bindRejected true shows
            // AlreayPair.
            if (pairingViewModel.bindRejected == true) {
                pairingViewModel.pairStatus.value = WifiPairStatus.AlreayPair
            } else {
                pairingViewModel.pairStatus.value = WifiPairStatus.Fail
            }
        }
    }

    companion object {
        fun newInstance(): PWStep4Fragment = PWStep4Fragment()
    }
}
