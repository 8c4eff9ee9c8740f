/*
 * Shows the outcome of a camera's Wi-Fi pairing and drives it from a single status LiveData held
 * in the activity-scoped view model, which other fragments of the same activity can also see. A
 * boolean argument picks the start state: true shows Success at once, false shows Connecting and
 * watches the holder's bound-device value for a later change to Success. A one-minute timer then
 * asks the view model whether the device is bound, and that answer becomes Success, AlreayPair or
 * Fail. Every status change goes through changeTextForPair, which updates the views, stops the
 * timer on final states and opens the failure screen on Fail.
 */
package com.belvivik.android.store.devices.onboarding.y0510

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewmodel.CreationExtras
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.withArguments
import app.ui.binding.PairBinding3
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class Y0510Camera55Fragment : BaseFragment() {

    companion object {
        private const val PAIR_STATE = "pair_state"

        /**
         * Passing true starts the screen in Success and skips observing boundDeviceInfo.
         */
        fun newInstance(success: Boolean) = Y0510Camera55Fragment().withArguments {
            putBoolean(PAIR_STATE, success)
        }
    }

    /**
     * Scoped to the activity, so wifiPairStatus is shared with the activity's other fragments.
     */
    private val pairingViewModel: Y0510CameraViewModel by activityViewModels()

    private var _binding: PairBinding3? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Holds the pending one-minute bound check so it can be cancelled.
     */
    private var disposable: Disposable? = null

    private var pairState = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { bundle ->
            pairState = bundle.getBoolean(PAIR_STATE)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        _binding = PairBinding3.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun initDataObserves() {

        if (!pairState) {
            // Cleared before observing so LiveData does not replay a value left by an earlier
            // screen; any later non-null value marks Success.
            StoreViewModelHolder.boundDeviceInfo.value = null

            StoreViewModelHolder.boundDeviceInfo.observe(viewLifecycleOwner) { data ->
                data?.let {
                    showWifiBoundStatus(true)
                }
            }
        }

        StoreViewModelHolder.alreadyPairedInfo.value = null

        // Any non-null value switches the status to AlreayPair, whatever pairState is.
        StoreViewModelHolder.alreadyPairedInfo.observe(viewLifecycleOwner) { data ->
            data?.let {
                pairingViewModel.wifiPairStatus.value = Y0510Camera3Fragment.WifiPairStatus.AlreayPair
            }
        }

        // Reset to null for the same replay reason; changeTextForPair ignores null.
        pairingViewModel.wifiPairStatus.value = null

        pairingViewModel.wifiPairStatus.observe(viewLifecycleOwner) { status ->
            changeTextForPair(status)
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0510_title_5))

        setActionText(getString(StringResources.dialog_action_cancel))

        with(binding) {
            headBar.backButton.visibility = View.GONE
        }
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0510CameraActivity).actionForCancel()
        }

        // Registered with the view lifecycle, so the blocker is removed together with the view.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackPressBlocker())

        with(binding) {
            continueBtn.setOnClickListener {
                // AlreayPair closes the whole activity; every other status moves on to the next
                // step.
                if (pairingViewModel.wifiPairStatus.value == Y0510Camera3Fragment.WifiPairStatus.AlreayPair)
                    activity?.finish()
                else
                    goNext()
            }
        }
    }

    override fun loadDatas() {
        actionPairing()
    }

    override val defaultViewModelCreationExtras: CreationExtras
        get() = CreationExtras.Empty

    /**
     * 开始配对
     */
    private fun actionPairing() {
        // For example, newInstance(true) shows Success at once, while newInstance(false) shows the
        // loading indicator.
        if (pairState)
            pairingViewModel.wifiPairStatus.value = Y0510Camera3Fragment.WifiPairStatus.Success
        else
            pairingViewModel.wifiPairStatus.value = Y0510Camera3Fragment.WifiPairStatus.Connecting

        // Cancels any earlier timer so that only one bound check is ever pending.
        disposable?.dispose()

        // after one minute, ask whether the device got bound
        disposable = Observable.timer(1, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                pairingViewModel.apply {
                    // The first callback reports the device as bound (Success); the second leads
                    // to AlreayPair or Fail through showWifiBoundStatus.
                    deviceBoundStatus(
                        {
                            showWifiBoundStatus(true)
                        },
                        {
                            showWifiBoundStatus(false)
                        }
                    )
                }
            }
    }

    /**
     * Updates the headline, the loading indicator and the continue button for the given pairing status.
     */
    private fun changeTextForPair(pairStatus: Y0510Camera3Fragment.WifiPairStatus?) {
        with(binding) {
            // A null status, such as the reset value, falls through to the empty else branch and
            // changes nothing.
            when (pairStatus) {
                Y0510Camera3Fragment.WifiPairStatus.Connecting -> {
                    headLine.text = getString(StringResources.y0510_step_55_1)

                    connectIv.apply {
                        invalidate()
                        visibility = View.VISIBLE
                        startLoadingAnimation()
                    }

                    continueBtn.visibility = View.GONE
                }
                Y0510Camera3Fragment.WifiPairStatus.Success -> {
                    // Final states cancel the pending timer so a late bound check cannot overwrite
                    // them.
                    disposable?.dispose()

                    continueBtn.visibility = View.VISIBLE

                    connectIv.success()

                    // cache camera sn
                    (pairingViewModel.boundInfo?.sn ?: StoreViewModelHolder.boundDeviceInfo.value?.sn)?.let { sn -> pairingViewModel.cacheSn(sn) }

                    headLine.text = getString(StringResources.y0510_step_55_2)
                }
                Y0510Camera3Fragment.WifiPairStatus.Fail -> {
                    disposable?.dispose()
                    // Leaves this screen by replacing it with the failure fragment.
                    goPairFailedFragment()
                }
                Y0510Camera3Fragment.WifiPairStatus.AlreayPair -> {
                    disposable?.dispose()
                    connectIv.visibility = View.GONE
                    continueBtn.visibility = View.VISIBLE
                    headLine.text = getString(StringResources.doorbell_step_5_2_already)
                }
                else -> {}
            }
        }
    }

    private fun goNext() {
        // Uses the same serial fallback as the cache step, so the next fragment may receive null.
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            Y0510Camera6Fragment.newInstance(pairingViewModel.boundInfo?.sn ?: StoreViewModelHolder.boundDeviceInfo.value?.sn),
            ViewIds.contentFrame
        )
    }

    private fun goPairFailedFragment() {
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            Y0510FailedFragment.create(),
            ViewIds.contentFrame
        )
    }

    /**
     *
     * @param bound True if bound
     */
    fun showWifiBoundStatus(bound: Boolean) {
        // If bound is false, the result depends on alreadyBound: true gives AlreayPair, while
        // false or null gives Fail.
        if (bound)
            pairingViewModel.wifiPairStatus.value = Y0510Camera3Fragment.WifiPairStatus.Success
        else {
            if (pairingViewModel.alreadyBound == true)
                pairingViewModel.wifiPairStatus.value = Y0510Camera3Fragment.WifiPairStatus.AlreayPair
            else
                pairingViewModel.wifiPairStatus.value = Y0510Camera3Fragment.WifiPairStatus.Fail
        }

    }

    /**
     * Enabled from construction and does nothing, so back presses are swallowed while the view
     * exists.
     */
    class BackPressBlocker : OnBackPressedCallback(true) {

        override fun handleOnBackPressed() {
            // do nothing
        }
    }

}
