/*
 * Shows a camera's Wi-Fi pairing progress and routes the user onward once the pairing outcome is
 * known. A looping Lottie animation runs while an activity-scoped pairStatus LiveData moves
 * through Connecting, Success, AlreayPair or Fail. That status is set by the pair_state argument,
 * by bound-info fetches from DeviceBoundStore emissions or a one-minute timer, and by
 * boundInfoEvents. A single observer turns each status into headline text, button visibility or
 * navigation.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0910

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.other.util.DeviceBoundStore
import databinding.Y0910Camera51Binding
import dialog.FragmentNavigator
import dialog.withArguments
import res.IdRes
import res.StringRes
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class Y0910Camera51Fragment() : BaseFragment() {

    companion object {
        private const val PAIR_STATE = "pair_state"

        /**
         * Passing true makes actionPairing set Success at once and skips the bound-info observer
         * in initDataObserves.
         */
        fun newInstance(pairState: Boolean) =
            Y0910Camera51Fragment().withArguments {
                it.putBoolean(PAIR_STATE, pairState)
            }
    }

    private var _binding: Y0910Camera51Binding? = null

    /**
     * Non-null accessor, valid only between onCreateView and onDestroyView, where _binding is set
     * and cleared.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so pairStatus, boundInfo and tokenExpired are shared with the other
     * fragments hosted there.
     */
    private val pairingViewModel: Y0910CameraViewModel by activityViewModels()

    /**
     * Holds the pending one-minute timer; it is disposed on AlreayPair, Success, Fail and in
     * onDestroy.
     */
    private var disposable: Disposable? = null
    private var pairState: Boolean = false

    /**
     * Loops frames 0 to 142 while waiting; each repeat rechecks pairStatus, and once it is Success
     * the range becomes 143 to 270 with repeatCount 1. A new listener is added on every call.
     */
    private fun actionPairing() {
        binding.loadingLottie.setMinFrame(0)
        binding.loadingLottie.setMaxFrame(142)
        binding.loadingLottie.playAnimation()

        if (pairState) {
            pairingViewModel.pairStatus.value = Y0910Camera3Fragment.WifiPairStatus.Success
        } else {
            pairingViewModel.pairStatus.value = Y0910Camera3Fragment.WifiPairStatus.Connecting
        }
        binding.loadingLottie.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator) {
            }

            override fun onAnimationEnd(p0: Animator) {
            }

            override fun onAnimationRepeat(p0: Animator) {
                if (pairingViewModel.pairStatus.value == Y0910Camera3Fragment.WifiPairStatus.Success) {
                    binding.loadingLottie.setMaxFrame(270)
                    binding.loadingLottie.setMinFrame(143)
                    binding.loadingLottie.repeatCount = 1
                } else {
                    binding.loadingLottie.setMinFrame(0)
                    binding.loadingLottie.setMaxFrame(142)
                }
            }

            override fun onAnimationCancel(p0: Animator) {
            }

        })

        // Drops any earlier timer so at most one delayed fetch is pending.
        disposable?.dispose()
        // If no terminal status has disposed it after one minute, fetches bound info once on the
        // main thread, and the outcome goes through showWifiBoundStatus.
        disposable = Observable.timer(1, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                pairingViewModel.fetchBoundInfo(
                    { showWifiBoundStatus(true) },
                    { showWifiBoundStatus(false) }
                )
            }
    }

    /**
     * The null set in initDataObserves falls through to the empty else branch, leaving the layout
     * unchanged.
     */
    private fun changeTextForPair(status: Y0910Camera3Fragment.WifiPairStatus?) = with(binding) {
        when (status) {
            Y0910Camera3Fragment.WifiPairStatus.Connecting -> {
                wuukHeadLine.setText(getString(StringRes.y0510_step_55_1))
                loadingLottie.visibility = View.VISIBLE
                actionButton.visibility = View.GONE
            }
            Y0910Camera3Fragment.WifiPairStatus.AlreayPair -> {
                disposable?.dispose()
                loadingLottie.visibility = View.GONE
                actionButton.visibility = View.VISIBLE
                wuukHeadLine.setText(getString(StringRes.doorbell_step_5_2_already))
            }
            Y0910Camera3Fragment.WifiPairStatus.Success -> {
                disposable?.dispose()
                actionButton.visibility = View.VISIBLE

                (pairingViewModel.boundInfo?.sn ?: DeviceBoundStore.boundInfoLiveData().value?.sn)?.let {
                    pairingViewModel.saveSn(it)
                }

                wuukHeadLine.setText(getString(StringRes.y0510_step_55_2))
            }
            Y0910Camera3Fragment.WifiPairStatus.Fail -> {
                disposable?.dispose()
                goPairFailedFragment()
            }
            else -> {
            }
        }
    }

    private fun goNext() {
        val fm = parentFragmentManager
        // Uses the same serial-number fallback, so the next fragment can receive null.
        FragmentNavigator.replaceFragment(
            fm,
            InputDeviceNameFragment.newInstance(pairingViewModel.boundInfo?.sn ?: DeviceBoundStore.boundInfoLiveData().value?.sn), IdRes.contentFrame
        )
    }

    private fun goPairFailedFragment() {
        val fm = parentFragmentManager
        FragmentNavigator.replaceFragment(
            fm,
            Y0910CameraFailedFragment.newInstance(),
            IdRes.contentFrame
        )
    }

    /**
     * A failed fetch maps to AlreayPair only when tokenExpired is exactly true; false or null maps
     * to Fail.
     */
    internal fun showWifiBoundStatus(isSuccess: Boolean) {
        if (isSuccess) {
            pairingViewModel.pairStatus.value = Y0910Camera3Fragment.WifiPairStatus.Success
        } else {
            if (pairingViewModel.tokenExpired == true) {
                pairingViewModel.pairStatus.value = Y0910Camera3Fragment.WifiPairStatus.AlreayPair
            } else {
                pairingViewModel.pairStatus.value = Y0910Camera3Fragment.WifiPairStatus.Fail
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments, pairState stays false and the pairing path waits for bound info.
        arguments?.run {
            pairState = getBoolean(PAIR_STATE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = Y0910Camera51Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initViews() {
        binding.headerBar.titleText.visibility = View.GONE

        setTitle(getString(StringRes.y0310_title_5))
        setActionText(getString(StringRes.dialog_action_cancel))
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0910CameraActivity).actionForCancel()
        }
        // The callback is enabled and consumes back presses, so back does nothing while this view
        // exists.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackPressCallback())

        binding.actionButton.setOnClickListener {
            // In the AlreayPair state the button closes the activity; otherwise it moves on to
            // naming the device.
            if (pairingViewModel.pairStatus.value == Y0910Camera3Fragment.WifiPairStatus.AlreayPair) {
                activity?.finish()
            } else {
                goNext()
            }
        }
    }

    override fun initDataObserves() {
        if (!pairState) {
            // Each non-null emission starts another fetch, so repeated emissions can report status
            // more than once.
            DeviceBoundStore.boundInfoLiveData().observe(viewLifecycleOwner) {
                if (it != null) {
                    pairingViewModel.fetchBoundInfo(
                        { showWifiBoundStatus(true) },
                        { showWifiBoundStatus(false) }
                    )
                }
            }
        }

        // Clearing the stored value first keeps a value left from an earlier screen from being
        // delivered to the new observer and marking AlreayPair at once.
        DeviceBoundStore.boundInfoEvents().value = null
        DeviceBoundStore.boundInfoEvents().observe(viewLifecycleOwner) {
            if (it != null) {
                pairingViewModel.pairStatus.value = Y0910Camera3Fragment.WifiPairStatus.AlreayPair
            }
        }

        // Resets the shared status so a value from a previous pairing attempt is not replayed into
        // changeTextForPair.
        pairingViewModel.pairStatus.value = null
        pairingViewModel.pairStatus.observe(viewLifecycleOwner) {
            changeTextForPair(it)
        }
    }

    override fun loadDatas() {
        actionPairing()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view binding so the destroyed view hierarchy is not retained past
        // onDestroyView.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer outlives the view, so it is disposed only when the fragment itself is
        // destroyed.
        disposable?.dispose()
    }

    /**
     * Registered as enabled, so it intercepts back presses and ignores them.
     */
    class BackPressCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // do nothing
        }
    }
}
