/*
 * Shows the waiting screen while a camera finishes binding, then moves the user on to naming the
 * device, a failure screen, or closing the activity. The PAIR_STATE argument sets pairState, and
 * loadDatas then calls actionPairing, which posts a first status and schedules one bound check a
 * minute later. Status changes from that check, from shared StoreViewModelHolder data and from the
 * activity-scoped view model all go into wifiPairStatus. Its observer passes each one to
 * changeTextForPair, which updates the views or navigates. The shared disposable holds the pending
 * check and is cancelled once a final status arrives.
 */
package com.belvivik.android.store.devices.onboarding.y0310

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import app.ui.binding.PairBinding3
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.withArguments
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class Y0310Camera51Fragment : BaseFragment()  {
    /**
     * Holds the view binding only between onCreateView and onDestroyView; reading binding outside
     * that window throws.
     */
    private var _binding : PairBinding3? = null
    private val binding  : PairBinding3
        get() = _binding!!
    /**
     * True when the caller reports pairing already succeeded; the screen then starts at Success
     * and skips the bound-device observer.
     */
    private var pairState  = false
    private val pairingViewModel : Y0310CameraViewModel by activityViewModels()

    /**
     * The pending one-minute bound check, disposed on Success, Fail, AlreayPair, a new
     * actionPairing and onDestroy, so a late result cannot override a final status.
     */
    private var disposable: Disposable?= null


    companion object {
        private const val PAIR_STATE = "pair_state"

        fun newInstance(success : Boolean): Y0310Camera51Fragment {
            return Y0310Camera51Fragment().withArguments {
                putBoolean(PAIR_STATE, success)
            } as Y0310Camera51Fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments pairState stays false, so the screen waits for binding.
        arguments?.run {
            pairState = getBoolean(PAIR_STATE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        _binding = PairBinding3.inflate(inflater, container, false)
        return binding.root
    }

    override fun initDataObserves() {
        if (!pairState){
            // Clearing the shared value before observing keeps a value left from an earlier screen
            // from being delivered at once and marking Success.
            StoreViewModelHolder.boundDeviceInfo.value = null
            StoreViewModelHolder.boundDeviceInfo.observe(viewLifecycleOwner, {
                if (it != null){
                    showWifiBoundStatus(true)
                }
            })
        }

        // Cleared for the same reason; any later non-null value turns the screen into the
        // already-paired state.
        StoreViewModelHolder.alreadyPairedInfo.value  = null
        StoreViewModelHolder.alreadyPairedInfo.observe(viewLifecycleOwner, {
            if (it != null){
                pairingViewModel.wifiPairStatus.value =  Y0310Camera3Fragment.WifiPairStatus.AlreayPair
            }
        })

        // Reset so the observer is not handed a stale status held by the activity-scoped view
        // model.
        pairingViewModel.wifiPairStatus.value = null
        pairingViewModel.wifiPairStatus.observe(viewLifecycleOwner, {
            changeTextForPair(it)
        })
    }

    private fun actionPairing() {
        if ( pairState ) {
            pairingViewModel.wifiPairStatus.value =  Y0310Camera3Fragment.WifiPairStatus.Success
        } else {
            pairingViewModel.wifiPairStatus.value =  Y0310Camera3Fragment.WifiPairStatus.Connecting
        }
        // Keeps at most one timer pending if actionPairing runs again.
        disposable?.dispose()
        // After a minute, ask whether the device got bound
        disposable = Observable
            .timer(1, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // After one minute, success maps to showWifiBoundStatus(true) and an error to
                // showWifiBoundStatus(false).
                pairingViewModel.deviceBoundStatus(onSuccess = {
                    showWifiBoundStatus(true)
                }, onError = {
                    showWifiBoundStatus(false)
                })
            }
    }

    fun showWifiBoundStatus(status : Boolean){
        if (status){
            pairingViewModel.wifiPairStatus.value =  Y0310Camera3Fragment.WifiPairStatus.Success

        }else{
            // A null bindConflict counts as false, so an error with no conflict flag gives Fail.
            if (pairingViewModel.bindConflict == true){
                pairingViewModel.wifiPairStatus.value =  Y0310Camera3Fragment.WifiPairStatus.AlreayPair
            }else{
                pairingViewModel.wifiPairStatus.value =  Y0310Camera3Fragment.WifiPairStatus.Fail
            }
        }
    }

    private fun changeTextForPair(status: Y0310Camera3Fragment.WifiPairStatus?) {
        // A null status, as set by the reset in initDataObserves, falls through to the empty else
        // branch and changes nothing.
        when (status) {
            Y0310Camera3Fragment.WifiPairStatus.Connecting -> {
                binding.headLine.text = getString(StringResources.y0510_step_55_1)
                binding.connectIv.run {
                    invalidate()
                    visibility = View.VISIBLE
                    startLoadingAnimation()
                }
                binding.continueBtn.visibility = View.GONE
            }
            Y0310Camera3Fragment.WifiPairStatus.Success -> {
                disposable?.dispose()
                binding.continueBtn.visibility = View.VISIBLE
                binding.connectIv.success()
                // Prefers the view model's bound info, falls back to the shared one; if both lack
                // a serial number nothing is saved.
                val sn = pairingViewModel.deviceBoundInfo?.sn ?: StoreViewModelHolder.boundDeviceInfo.value?.sn
                if (sn != null) {
                    pairingViewModel.saveSerialNumber(sn)
                }
                binding.headLine.text = getString(StringResources.y0510_step_55_2)
            }
            Y0310Camera3Fragment.WifiPairStatus.Fail -> {
                disposable?.dispose()
                // Fail replaces this screen in contentFrame with the failed screen.
                goPairFailedFragment()
            }
            Y0310Camera3Fragment.WifiPairStatus.AlreayPair ->{
                disposable?.dispose()
                binding.connectIv.visibility = View.GONE
                binding.continueBtn.visibility = View .VISIBLE
                binding.headLine.text = getString(StringResources.doorbell_step_5_2_already)
            }
            else -> {}
        }
    }

    private fun goNext() {
        // If deviceBoundInfo is null, the naming screen receives a null serial number.
        val deviceInfo = pairingViewModel.deviceBoundInfo
        FragmentNavigator.replaceFragment(
            fragmentManager = parentFragmentManager,
            fragment = InputDeviceNameFragment.newInstance(
                deviceInfo?.sn
            ),
            containerId =  ViewIds.contentFrame
        )
    }

    private fun goPairFailedFragment(){
        FragmentNavigator.replaceFragment(
            fragmentManager = parentFragmentManager,
            fragment = Y0310CameraFailedFragment.newInstance(),
            containerId =  ViewIds.contentFrame
        )
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0310CameraActivity).actionForCancel()
        }
        // Back presses are swallowed on this screen
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                // The empty body consumes the press; the callback is tied to viewLifecycleOwner
                // and is removed with the view.
                override fun handleOnBackPressed() {
                }
            })

        binding.continueBtn.setOnClickListener {
            // Continue closes the activity when the device is already paired, otherwise opens
            // device naming.
            if (pairingViewModel.wifiPairStatus.value ==  Y0310Camera3Fragment.WifiPairStatus.AlreayPair){
                activity?.finish()
            }else{
                goNext()
            }

        }
    }

    override fun initViews() {
        // Hidden to match the swallowed system back press.
        binding.headBar.backButton.visibility = View.GONE
        setTitle(getString(StringResources.y0310_title_5))
        setActionText(getString(StringResources.dialog_action_cancel))
    }
    override fun loadDatas() {
        // Starts the pairing flow.
        actionPairing()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a bound check still pending when the fragment is destroyed.
        disposable?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding with the view.
        _binding = null
    }
}
