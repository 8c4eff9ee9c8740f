/*
 * Runs the pairing step of device onboarding. It plays a looping "connecting" animation, waits for
 * a pairing result, and then either shows a Next button to the device-naming step or moves to a
 * failure screen. Results arrive from DeviceInfoHolder observers, from checkPairingResult
 * callbacks and from the initial pair_state argument. All of these are written into the shared
 * wifiPairStatus, whose observer changeTextForPair updates the screen. A one-minute timer leads to
 * the failure screen unless a Success, Fail or AlreayPair status cancels it first.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.R
import com.belvivik.android.store.appmodule.activity.BaseFragment
import util.FragmentReplacer
import util.withArguments
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import databinding.PairingBinding
import device.DeviceInfoHolder

class PairingFragment : BaseFragment() {

    companion object {
        private const val PAIR_STATE = "pair_state"

        /**
         * The flag is read back in onCreate; true makes actionPairing start at Success instead of
         * Connecting.
         */
        fun newInstance(success: Boolean): PairingFragment = PairingFragment().withArguments {
            it.putBoolean(PAIR_STATE, success)
        }
    }

    /**
     * Scoped to the activity, so wifiPairStatus, deviceBoundInfo and pairAlready are shared with
     * the other fragments of the same host.
     */
    private val pairingViewModel by activityViewModels<PairViewModel>()

    private var pairState = false

    private var _binding: PairingBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Holds the pending timeout. It is cleared by every result branch except Connecting, and also
     * in onDestroy.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            pairState = it.getBoolean(PAIR_STATE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Binding must exist before the next three calls. The status set in actionPairing still
        // reaches the observer registered in setupListener, because LiveData delivers its latest
        // value once the view lifecycle starts.
        _binding = PairingBinding.inflate(inflater, container, false)
        setupView()
        setupListener()
        actionPairing()
        return binding.root
    }

    private fun actionPairing() {
        // Frames 0–142 form the connecting loop; animationListener widens to 143–270 after
        // success.
        binding.loadingLottie.setMinFrame(LOTTIE_CONNECTING_START)
        binding.loadingLottie.setMaxFrame(LOTTIE_CONNECTING_END)
        binding.loadingLottie.playAnimation()
        if (pairState) {
            pairingViewModel.wifiPairStatus.value = InputWifiNameFragment.WifiPairStatus.Success
        } else {
            pairingViewModel.wifiPairStatus.value = InputWifiNameFragment.WifiPairStatus.Connecting
        }
        binding.loadingLottie.addAnimatorListener(animationListener)
        // Any earlier timer is disposed first, so at most one timeout is pending.
        disposable?.dispose()
        // Pairing counts as failed when no result arrives within a minute
        disposable = Observable.timer(1, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Observed on the main thread because it performs a fragment transaction.
                goPairFailedFragment()
            }
    }

    private fun changeTextForPair(status: InputWifiNameFragment.WifiPairStatus?) {
        val headline = binding.wuukHeadLine
        val loadingLottie = binding.loadingLottie
        when (status) {
            InputWifiNameFragment.WifiPairStatus.Connecting -> {
                headline.text = "We are connecting to the device\u2026"
                loadingLottie.visibility = View.VISIBLE
                binding.nextButton.visibility = View.GONE
            }

            InputWifiNameFragment.WifiPairStatus.Success -> {
                disposable?.dispose()
                binding.nextButton.visibility = View.VISIBLE
                // The serial number comes from the view model first and falls back to
                // DeviceInfoHolder; if both are null, no serial is selected.
                val sn = pairingViewModel.deviceBoundInfo?.sn
                    ?: DeviceInfoHolder.boundDeviceInfo().value?.sn
                if (sn != null) {
                    pairingViewModel.setSelectedSn(sn)
                }
                binding.wuukHeadLine.text = "Your device is now connected!"
            }

            InputWifiNameFragment.WifiPairStatus.Fail -> {
                disposable?.dispose()
                goPairFailedFragment()
            }

            InputWifiNameFragment.WifiPairStatus.AlreayPair -> {
                disposable?.dispose()
                // Unlike Success, this hides the animation entirely rather than letting it play
                // on.
                loadingLottie.visibility = View.GONE
                binding.nextButton.visibility = View.VISIBLE
                headline.text = getString(R.string.doorbell_step_5_2_already)
            }

            else -> {
            }
        }
    }

    private fun goNext() {
        val fragmentManager = parentFragmentManager
        FragmentReplacer.replaceFragment(
            fragmentManager,
            InputDeviceNameFragment.newInstance(pairingViewModel.deviceBoundInfo?.sn),
            R.id.contentFrame,
        )
    }

    private fun goPairFailedFragment() {
        val fragmentManager = parentFragmentManager
        FragmentReplacer.replaceFragment(
            fragmentManager,
            PairFailedFragment.newInstance(),
            R.id.contentFrame,
        )
    }

    private fun setupListener() {
        // Null device info is ignored. A non-null value asks the view model to check the result,
        // and each callback maps onto showWifiBoundStatus.
        DeviceInfoHolder.boundDeviceInfo().observe(viewLifecycleOwner) { deviceInfo ->
            deviceInfo ?: return@observe
            pairingViewModel.checkPairingResult(
                { showWifiBoundStatus(true) },
                { showWifiBoundStatus(false) },
            )
        }

        // Any emission, null included, marks the device as already paired.
        DeviceInfoHolder.alreadyBoundDeviceInfo().observe(viewLifecycleOwner) {
            pairingViewModel.wifiPairStatus.value = InputWifiNameFragment.WifiPairStatus.AlreayPair
        }

        binding.nextButton.setOnClickListener {
            goNext()
        }

        pairingViewModel.wifiPairStatus.observe(viewLifecycleOwner) {
            changeTextForPair(it)
        }
    }

    private fun setupView() {
        // Cancel is delegated to the host, which must be a PairActivity or the cast throws. The
        // left icon is hidden, so this step offers no back action.
        setupHeadBarWhite(binding.root, "Step 5 of 6", rightText = getString(R.string.dialog_action_cancel)) { _, _ ->
            (activity as PairActivity).actionForCancel()
        }
        binding.headBar.leftIcon.visibility = View.GONE
    }

    /**
     * A false result becomes AlreayPair only when pairAlready is exactly true; null or false gives
     * Fail.
     */
    fun showWifiBoundStatus(isPaired: Boolean) {
        if (isPaired) {
            pairingViewModel.wifiPairStatus.value = InputWifiNameFragment.WifiPairStatus.Success
        } else {
            if (pairingViewModel.pairAlready == true) {
                pairingViewModel.wifiPairStatus.value = InputWifiNameFragment.WifiPairStatus.AlreayPair
            } else {
                pairingViewModel.wifiPairStatus.value = InputWifiNameFragment.WifiPairStatus.Fail
            }
        }
    }

    // Loops the connecting part of the animation until pairing succeeds, then the success part
    private val animationListener = object : Animator.AnimatorListener {
        // On each loop the frame range is chosen from the current status. The order of the two
        // setters differs by branch. Going from 0–142 to 143–270, max is raised first; setting min
        // to 143 first would briefly put min above max 142. Going back, min drops to 0 first,
        // giving 0–270, and then max is set to 142.
        override fun onAnimationRepeat(animation: Animator) {
            if (pairingViewModel.wifiPairStatus.value == InputWifiNameFragment.WifiPairStatus.Success) {
                binding.loadingLottie.setMaxFrame(LOTTIE_SUCCESS_END)
                binding.loadingLottie.setMinFrame(LOTTIE_SUCCESS_START)
            } else {
                binding.loadingLottie.setMinFrame(LOTTIE_CONNECTING_START)
                binding.loadingLottie.setMaxFrame(LOTTIE_CONNECTING_END)
            }
        }

        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
        }

        override fun onAnimationCancel(animation: Animator) {
        }
    }

    /**
     * Frame bounds of the Lottie animation; the two ranges are adjacent and do not overlap.
     */
    private val LOTTIE_CONNECTING_START = 0

    private val LOTTIE_CONNECTING_END = 142

    private val LOTTIE_SUCCESS_START = 143

    private val LOTTIE_SUCCESS_END = 270

    override fun onDestroy() {
        super.onDestroy()
        // The timer is disposed here, not in onDestroyView, so a pending timeout survives a view
        // teardown.
        disposable?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released so the destroyed view hierarchy is not kept alive by this fragment.
        _binding = null
    }
}
