/*
 * Drives the pairing-in-progress step of the Y0310 camera onboarding: a Lottie loading loop plays
 * while a pair status, held in the activity-shared pairingViewModel.wifiPairStatus, decides the
 * headline, the animation and the next button through changeTextForPair. A status can come from
 * several places: the pairState argument (Success at once when true), queryBoundInfo results
 * mapped by showWifiBoundStatus, or an already-bound record in DeviceBoundStore. A one-minute
 * RxJava timer re-queries bound info as a fallback, and the Success, Fail and AlreayPair branches
 * dispose it. Back presses are blocked for the view's lifetime, and the next button either
 * finishes the activity or moves on to naming the device.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.activityViewModels

import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.other.util.DeviceBoundStore

import databinding.Y0310Onboarding5_2Binding

import dialog.FragmentNavigator
import dialog.args

import res.IdRes
import res.StringRes

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class Y0310Camera51Fragment : BaseFragment() {
    private var _binding: Y0310Onboarding5_2Binding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window the !! throws.
     */
    private val binding: Y0310Onboarding5_2Binding get() = _binding!!
    /**
     * Scoped to the activity, so status and boundInfo are shared with the other onboarding
     * fragments.
     */
    private val pairingViewModel: Y0310CameraViewModel by activityViewModels()
    /**
     * The pending fallback timer; disposed on terminal statuses and in onDestroy.
     */
    private var disposable: Disposable? = null
    private var pairState = false
    companion object{
        private const val PAIR_STATE = "pair_state"
        /**
         * The flag goes into the arguments so it survives fragment recreation; onCreate reads it
         * back.
         */
        fun newInstance(pairState:Boolean)=Y0310Camera51Fragment().args {  putBoolean(PAIR_STATE,pairState) }
    }

    /**
     * Frames 0 to 142 form the waiting loop; the repeat listener below switches to the finishing
     * segment once the status is Success.
     */
    private fun actionPairing() {
        binding.loadingLottie.setMinFrame(0)
        binding.loadingLottie.setMaxFrame(142)
        binding.loadingLottie.v()
        if (pairState) {
            pairingViewModel.wifiPairStatus.n(Y0310Camera3Fragment.WifiPairStatus.Success)
        } else {
            pairingViewModel.wifiPairStatus.n(Y0310Camera3Fragment.WifiPairStatus.Connecting)
        }
        binding.loadingLottie.j(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            // On each loop, a non-Success status keeps the range at 0 to 142; Success moves it to
            // 143 to 270 with one repeat. Max is raised before min so the range never has min 143
            // above max 142.
            override fun onAnimationRepeat(animation: Animator) {
                if (pairingViewModel.wifiPairStatus.e() != Y0310Camera3Fragment.WifiPairStatus.Success) {
                    binding.loadingLottie.setMinFrame(0)
                    binding.loadingLottie.setMaxFrame(142)
                } else {
                    binding.loadingLottie.setMaxFrame(270)
                    binding.loadingLottie.setMinFrame(143)
                    binding.loadingLottie.setRepeatCount(1)

                }
            }

        })

        // Dropping any earlier timer keeps repeated calls from stacking queries.
        disposable?.dispose()
        // After one minute, bound info is queried once, delivered on the main thread, and the
        // result is mapped by showWifiBoundStatus.
        disposable = Observable.timer(1, TimeUnit.MINUTES).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                pairingViewModel.queryBoundInfo({ showWifiBoundStatus(true) }, {
                    showWifiBoundStatus(
                        false
                    )
                })
            }

    }

    private fun changeTextForPair(status: Y0310Camera3Fragment.WifiPairStatus?) {
        val textView = binding.headLine
        val lottie = binding.loadingLottie
        // A null status, as passed at reset, falls into else and changes nothing.
        when (status) {
            Y0310Camera3Fragment.WifiPairStatus.Connecting -> {
                binding.headLine.setText(getString(StringRes.y0510_step_55_1))
                binding.loadingLottie.visibility = View.VISIBLE
                binding.nextButton.visibility = View.GONE
            }
            Y0310Camera3Fragment.WifiPairStatus.Success -> {
                disposable?.dispose()
                binding.nextButton.visibility = View.VISIBLE
                // Prefers the view model's boundInfo, falling back to the sn from
                // DeviceBoundStore; nothing is saved when both are null.
                val sn = pairingViewModel.boundInfo?.sn
                    ?: DeviceBoundStore.boundDeviceInfo().e()?.sn
                if (sn !=null){
                    pairingViewModel.saveSerialNumber(sn)
                }
                binding.headLine.setText(getString(StringRes.y0510_step_55_2))
            }
            Y0310Camera3Fragment.WifiPairStatus.Fail -> {
                disposable?.dispose()
                goPairFailedFragment()
            }
            Y0310Camera3Fragment.WifiPairStatus.AlreayPair -> {
                disposable?.dispose()
                lottie.visibility = View.GONE
                binding.nextButton.visibility = View.VISIBLE
                textView.setText(getString(StringRes.doorbell_step_5_2_already))
            }
            else -> {}
        }
    }

    /**
     * The serial number may be null here, and unlike the Success branch there is no
     * DeviceBoundStore fallback.
     */
    private fun goNext() {
        val sn= pairingViewModel.boundInfo?.sn
        FragmentNavigator.showFragment(
            parentFragmentManager,
            InputDeviceNameFragment.newInstance(sn),
            IdRes.contentFrame
        )
    }

    private fun goPairFailedFragment() {
        FragmentNavigator.showFragment(
            parentFragmentManager,
            Y0310CameraFailedFragment.newInstance(),
            IdRes.contentFrame
        )
    }

    internal fun showWifiBoundStatus(result: Boolean) {
        // A true result gives Success; on false, alreadyBound == true gives AlreayPair, while
        // false or null gives Fail.
        if (result) {
            pairingViewModel.wifiPairStatus.n(Y0310Camera3Fragment.WifiPairStatus.Success)
        } else if (pairingViewModel.alreadyBound == true) {
            pairingViewModel.wifiPairStatus.n(Y0310Camera3Fragment.WifiPairStatus.AlreayPair)
        } else {
            pairingViewModel.wifiPairStatus.n(Y0310Camera3Fragment.WifiPairStatus.Fail)
        }
    }

    override fun initDataObserves() {
        // Only when pairing wasn't already confirmed does each non-null bound record trigger a
        // query.
        if (!pairState) {
            DeviceBoundStore.boundDeviceInfo().h(viewLifecycleOwner){
                it?.let {
                    pairingViewModel.queryBoundInfo({ showWifiBoundStatus(true) }, {
                        showWifiBoundStatus(false)
                    })

                }
            }
        }

        DeviceBoundStore.alreadyBoundDeviceInfo().n(null)
        DeviceBoundStore.alreadyBoundDeviceInfo().h(viewLifecycleOwner) {
            // Only non-null records act, marking the status AlreayPair.
            if (it != null) {
                pairingViewModel.wifiPairStatus.n(Y0310Camera3Fragment.WifiPairStatus.AlreayPair)
            }
        }
        pairingViewModel.wifiPairStatus.n(null)
        pairingViewModel.wifiPairStatus.h(viewLifecycleOwner) {
            changeTextForPair(it)
        }
    }

    override fun initListeners() {
        // Cancelling goes through the host activity; the cast throws if the host is not
        // Y0310CameraActivity.
        setActionListener {
            (activity as Y0310CameraActivity).actionForCancel()
        }
        // Tied to viewLifecycleOwner, so blocking ends when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner,
            BlockBackPressCallback())
        binding.nextButton.setOnClickListener {
            // An already-bound device ends the flow; any other status continues to device naming.
            if (pairingViewModel.wifiPairStatus.e() == Y0310Camera3Fragment.WifiPairStatus.AlreayPair) {
                activity?.finish()
            } else {
                goNext()

            }
        }
    }

    override fun initViews() {
        binding.header.stepIndicator.visibility = View.GONE//不显示步骤指示
        setTitle(getString(StringRes.y0310_title_5))
        setActionText(getString(StringRes.dialog_action_cancel))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // pairState stays false when there are no arguments.
            pairState = it.getBoolean(PAIR_STATE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = Y0310Onboarding5_2Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending timer so its query won't run after the fragment is gone.
        disposable?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy; binding must not be read after this.
        _binding = null
    }

    override fun loadDatas() {
        actionPairing()
    }
}
