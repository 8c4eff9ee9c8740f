/*
 * Runs the last waiting step of a camera pairing flow. Once data loads, it starts a one-minute
 * timer and Bluetooth. Either the timer firing or a bound-device update with a matching token asks
 * the view model whether the device is bound. The answer becomes a WifiPairStatus on the
 * activity-scoped view model, and one observer of that value redraws the layout for connecting,
 * success, failure or already paired. The continue button then opens the naming screen or closes
 * the activity, while back presses are swallowed.
 */
package com.belvivik.android.store.devices.onboarding.ba540

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.RawResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.onboarding.ba540.BA540Camera3Fragment.WifiPairStatus
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import app.ui.binding.PairWiringBinding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * A simple [BaseFragment] subclass.
 * Use the [BA540Camera5Fragment.create] factory method to
 * create an instance of this fragment.
 */
class BA540Camera5Fragment : BaseFragment() {

    companion object {
        fun create() = BA540Camera5Fragment()
    }

    private var _binding: PairWiringBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that window.
     */
    private val binding  get() = _binding!!
    /**
     * Holds the timeout subscription; it is replaced in actionPairing and disposed on every final
     * status and in onDestroy.
     */
    private var disposable : Disposable? = null
    /**
     * Scoped to the activity, so status, boundInfo and the device token set by earlier steps of
     * the same activity are visible here.
     */
    private val pairingViewModel :BA540CameraViewModel by activityViewModels()

    /**
     * Shows the connecting state first, then disposes any earlier timer so repeated calls never
     * leave two pending checks.
     */
    private fun actionPairing() {
        pairingViewModel.wifiPairStatus.value = WifiPairStatus.Connecting
        disposable?.dispose()
        // Emits once after one minute; observing on the main thread keeps the bound check and its
        // status update on the UI thread.
        disposable = Observable.timer(1,TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                pairingViewModel.checkDeviceBound({
                    showWifiBoundStatus(true)
                },{
                    showWifiBoundStatus(false)
                })
            })
    }

    /**
     * A null status, set while the observers are reset, falls into the empty else branch and
     * leaves the layout unchanged.
     */
    private fun changeTextForPair(status: WifiPairStatus?){

        when(status){

            WifiPairStatus.Connecting->{
                binding.wuukHeadLine.visibility = View.GONE
                binding.text.visibility = View.GONE
                binding.hintRv.visibility = View.GONE
                binding.continueBtn.isEnabled = false
                binding.loadingLottie.visibility = View.VISIBLE
                binding.hintTv.visibility = View.VISIBLE
                binding.hintTv.text = getString(StringResources.y0110_wiring_step_11_1)
            }
            WifiPairStatus.Success->{
                // Stops the pending one-minute check so it cannot rerun the bound check after
                // success.
                disposable?.dispose()
                binding.continueBtn.visibility = View.VISIBLE
                binding.continueBtn.isEnabled = true
                binding.loadingLottie.visibility = View.INVISIBLE
                binding.connectIv.invalidate()
                binding.connectIv.visibility = View.VISIBLE
                binding.connectIv.startLoadingAnimation()
                // Prefers the view model's bound serial number and falls back to the shared
                // holder's last bound device; if both are null, nothing is saved.
                val sn = pairingViewModel.boundInfo?.sn?:StoreViewModelHolder.boundDeviceInfo.value?.sn
                sn?.also { pairingViewModel.saveSerialNumber(it) }

                binding.hintTv.text = ""
                binding.hintText.text = getString(StringResources.y0110_wiring_step_11_9)

            }

            WifiPairStatus.Fail->{
                disposable?.dispose()
                binding.wuukHeadLine.visibility = View.VISIBLE
                binding.text.visibility = View.VISIBLE
                binding.hintRv.visibility = View.VISIBLE
                binding.continueBtn.visibility = View.VISIBLE
                binding.continueBtn.isEnabled = true
                // Labelled as finish because, in any state other than Success, the click handler
                // finishes the activity.
                binding.continueBtn.text = getString(StringResources.button_action_finish)
                binding.loadingLottie.visibility = View.GONE
                binding.hintTv.visibility = View.GONE
            }
            WifiPairStatus.AlreayPair->{
                disposable?.dispose()
                binding.wuukHeadLine.visibility = View.VISIBLE
                binding.wuukHeadLine.text = getString(StringResources.doorbell_step_5_2_already)
                binding.continueBtn.visibility = View.VISIBLE
                binding.continueBtn.isEnabled = true
                binding.continueBtn.text = getString(StringResources.button_action_finish)
                binding.loadingLottie.visibility = View.GONE
                binding.hintTv.visibility = View.GONE
            }
            else->{}
        }

    }

    private fun goNext(){
        // Uses the same serial-number fallback as the success branch, so the next screen may
        // receive null.
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            BA540InputDeviceNameFragment.newInstance(pairingViewModel.boundInfo?.sn?:StoreViewModelHolder.boundDeviceInfo.value?.sn),
            ViewIds.contentFrame
        )
    }

    /**
     * A failed check maps to AlreayPair only when alreadyBound is exactly true; false or null
     * gives Fail.
     */
    fun showWifiBoundStatus(result:Boolean) {
        if (result) pairingViewModel.wifiPairStatus.value = WifiPairStatus.Success
        else{
            if (pairingViewModel.alreadyBound == true){
                pairingViewModel.wifiPairStatus.value = WifiPairStatus.AlreayPair
            } else {
                pairingViewModel.wifiPairStatus.value = WifiPairStatus.Fail
            }
        }
    }

    override fun initDataObserves() {

        StoreViewModelHolder.apply {
            // Cleared before observing so a value left from an earlier pairing is not replayed to
            // the new observer and does not start a check; nulls are then skipped.
            boundDeviceInfo.value = null
            boundDeviceInfo.observe(viewLifecycleOwner) {
                if (it == null) return@observe
                val deviceToken = pairingViewModel.deviceTokenInfo?.deviceToken
                // Reacts only to the device this flow registered: a bound update carrying another
                // token is ignored.
                if (deviceToken == it.token) {
                    pairingViewModel.checkDeviceBound({
                        showWifiBoundStatus(true)
                    },{
                        showWifiBoundStatus(false)
                    })
                }
            }
            // Cleared for the same replay reason; any later non-null value jumps straight to
            // AlreayPair without a bound check.
            alreadyPairedInfo.value = null
            alreadyPairedInfo.observe(viewLifecycleOwner){
                if (it != null){
                    pairingViewModel.wifiPairStatus.value = WifiPairStatus.AlreayPair
                }
            }
        }

        // Reset so the observer below starts from a blank state instead of redrawing a previous
        // outcome.
        pairingViewModel.wifiPairStatus.value = null
        pairingViewModel.wifiPairStatus.observe(viewLifecycleOwner){
            changeTextForPair(it)

        }
    }
    /**
     * Enabled from creation with an empty handler, so it consumes every back press while
     * registered.
     */
    class BackPressBlocker : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            /** Prohibition User return */
        }
    }
    override fun initListeners() {

        // The toolbar action hands cancellation to the host activity.
        setActionListener {
            (activity as BA540CameraActivity).actionForCancel()
        }

        // Tied to the view lifecycle, so the blocker is removed automatically when the view is
        // destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackPressBlocker())
        binding.continueBtn.setOnClickListener {
            // Only a successful pairing advances. Fail and AlreayPair close the activity, and
            // Connecting keeps the button disabled.
            if (pairingViewModel.wifiPairStatus.value == WifiPairStatus.Success){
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
        binding.hintRv.setDate(
            listOf(
            getString(StringResources.y0110_wiring_step_11_4),
            getString(StringResources.y0110_wiring_step_11_5),
            getString(StringResources.y0110_wiring_step_11_6),
            getString(StringResources.y0110_wiring_step_11_7),
            getString(StringResources.y0110_wiring_step_11_8)
        ))
        binding.loadingLottie.setAnimation(RawResources.ba530_pair)
    }

    /**
     * Starts the timeout before Bluetooth, so the one-minute limit covers the whole Bluetooth
     * phase.
     */
    override fun loadDatas() {
        actionPairing()
        pairingViewModel.initBluetooth()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View  {
        // Inflate the layout for this fragment
        _binding = PairWiringBinding.inflate(inflater,container,false)
        return binding.root
    }

    /**
     * Pairs with loadDatas: the timer is disposed and Bluetooth stopped only when the fragment
     * itself is destroyed, not merely its view.
     */
    override fun onDestroy() {
        super.onDestroy()

        disposable?.dispose()
        pairingViewModel.stopBluetooth()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment holds no views after its view is gone.
        _binding = null
    }
}
