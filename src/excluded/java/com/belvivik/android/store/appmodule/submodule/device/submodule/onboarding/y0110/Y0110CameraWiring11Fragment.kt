/*
 * Runs the last camera wiring step: it waits for the device to be reported as bound, shows
 * progress, then shows success or failure, and on success moves on to naming the device. loadDatas
 * posts Connecting, starts a one-minute fallback timer and starts Bluetooth. Either the timer or a
 * matching event from DeviceBoundStore calls fetchDeviceBoundInfo, and its callbacks post a
 * WifiPairStatus into the activity-scoped view model. The observer on that status redraws the
 * views through changeTextForPair, and the action button reads the same status to decide between
 * goNext and finishing the activity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.other.util.DeviceBoundStore
import databinding.Y0110CameraWiring11Binding
import dialog.FragmentNavigator
import resources.IdRes
import resources.StringRes
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class Y0110CameraWiring11Fragment : BaseFragment() {
    /**
     * This property is only valid between onCreateView and onDestroyView.
     */
    private var _binding: Y0110CameraWiring11Binding? = null
    
    /**
     * The !! throws if this is read after onDestroyView has cleared _binding.
     */
    private val binding get() = _binding!!
    
    /**
     * Holds the pending timer so it can be cancelled once a final status arrives or the fragment
     * is destroyed.
     */
    private var disposable: Disposable? = null
    
    /**
     * The view model is scoped to the activity, so its status, token and bound info are shared
     * with the other wiring steps.
     */
    private val pairingViewModel : Y0110CameraViewModel by activityViewModels()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    
    private fun actionPairing() {
        pairingViewModel.wifiPairStatus.postValue(Y0110CameraWiring9Fragment.WifiPairStatus.Connecting)
        // Disposing any earlier timer first means repeated calls leave only one timer pending.
        disposable?.dispose()
        // Query the bound state once a minute has passed.
        disposable = Observable.timer(1, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The query runs on the main thread, and its success and failure callbacks both
                // end in showWifiBoundStatus.
                pairingViewModel.fetchDeviceBoundInfo(
                    {
                        showWifiBoundStatus(true)
                    },
                    {
                        showWifiBoundStatus(false)
                    }
                )
            }
    }
    
    override fun initDataObserves() {
        // Null is posted as a reset, and the observer below returns early on null.
        DeviceBoundStore.boundInfoData().postValue(null)
        DeviceBoundStore.boundInfoData().observe(viewLifecycleOwner, {
            if(it == null) return@observe
            // Only bound info whose token matches this pairing's device token triggers a fetch;
            // events for other devices are ignored.
            if(pairingViewModel.tokenInfo?.deviceToken == it.token) {
                pairingViewModel.fetchDeviceBoundInfo(
                    {
                        showWifiBoundStatus(true)
                    }, {
                        showWifiBoundStatus(false)
                    }
                )
            }
        })
    
        // Unlike the reset above, this sets the value synchronously, so it must run on the main
        // thread.
        DeviceBoundStore.alreadyBoundData().value = null
        DeviceBoundStore.alreadyBoundData().observe(viewLifecycleOwner, {
            if (it == null) return@observe
            // Any non-null value counts as already paired, whatever its content.
            pairingViewModel.wifiPairStatus.postValue(Y0110CameraWiring9Fragment.WifiPairStatus.AlreayPair)
        })

        // Because this status lives in the activity view model, it is cleared before observing.
        // The null then reaches the else branch of changeTextForPair and changes nothing.
        pairingViewModel.wifiPairStatus.value = null
        pairingViewModel.wifiPairStatus.observe(viewLifecycleOwner, {
            changeTextForPair(it)
        })
    }
    
    /**
     * A failed fetch is split by the alreadyBound flag: true gives AlreayPair, while false or null
     * gives Fail.
     */
    private fun showWifiBoundStatus(success: Boolean) {
        if (success) {
            pairingViewModel.wifiPairStatus.postValue(Y0110CameraWiring9Fragment.WifiPairStatus.Success)
        } else {
            if (pairingViewModel.alreadyBound == true) {
                pairingViewModel.wifiPairStatus.postValue(Y0110CameraWiring9Fragment.WifiPairStatus.AlreayPair)
            } else {
                pairingViewModel.wifiPairStatus.postValue(Y0110CameraWiring9Fragment.WifiPairStatus.Fail)
            }
        }
    }
    
    override fun initListeners() {
        setActionListener({
            (activity as Y0110CameraActivity).actionForCancel()
        })
    
        // The callback is enabled and bound to viewLifecycleOwner, so it is removed together with
        // the view.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back navigation is blocked on this step.
                }
            })
    
        // On Success the button proceeds to naming; after Fail or AlreayPair its label reads
        // finish and it closes the activity.
        binding.actionButton.setOnClickListener {
            if (pairingViewModel.wifiPairStatus.value == Y0110CameraWiring9Fragment.WifiPairStatus.Success) {
                goNext()
            } else {
                activity?.finish()
            }
        }
    }
    
    /**
     * The serial comes from the view model's bound info, falling back to the store's last value,
     * and it may still be null.
     */
    private fun goNext() {
        FragmentNavigator.showFragment(
            parentFragmentManager,
            InputDeviceNameFragment.create(pairingViewModel.boundInfo?.sn
                ?: (DeviceBoundStore.boundInfoData().value as DeviceBoundInfo?)?.sn),
            IdRes.contentFrame
        )
    }
    
    private fun changeTextForPair(status: Y0110CameraWiring9Fragment.WifiPairStatus?) {
    
        // Connecting hides the hints and disables the button. Success and failure are both
        // terminal, so each stops the timer.
        when (status) {
            Y0110CameraWiring9Fragment.WifiPairStatus.Connecting -> {
                binding.titleText.visibility = View.GONE
                binding.subtitleText.visibility = View.GONE
                binding.hintList.visibility = View.GONE
                binding.footerText.visibility = View.GONE
                
                binding.actionButton.isEnabled = false
                binding.statusView.visibility = View.VISIBLE
                binding.instructionText.visibility = View.VISIBLE
                binding.instructionText.setText(StringRes.y0110_wiring_step_11_1)
                
            }
            Y0110CameraWiring9Fragment.WifiPairStatus.Success -> {
                // Stopping the timer keeps a later fallback fetch from overwriting the success
                // state.
                disposable?.dispose()
                binding.actionButton.visibility = View.VISIBLE
                binding.actionButton.isEnabled = true
                binding.statusView.visibility = View.INVISIBLE
                binding.connectIV.invalidate()
                binding.connectIV.visibility = View.VISIBLE
                binding.connectIV.success()
                
                val deviceBoundInfo = pairingViewModel.boundInfo
                // The serial is saved only when one of the two sources provides it.
                val sn = deviceBoundInfo?.sn
                    ?: (DeviceBoundStore.boundInfoData().value as DeviceBoundInfo?)?.sn
                if (sn != null) {
    
                    pairingViewModel.saveDeviceSn(sn)
                }
    
                binding.instructionText.setText("")
                binding.successText.setText(StringRes.y0110_wiring_step_11_9)
            }
            Y0110CameraWiring9Fragment.WifiPairStatus.AlreayPair,
            Y0110CameraWiring9Fragment.WifiPairStatus.Fail -> {
                disposable?.dispose()
                binding.titleText.visibility = View.VISIBLE
                binding.subtitleText.visibility = View.VISIBLE
                binding.hintList.visibility = View.VISIBLE
                binding.footerText.visibility = View.VISIBLE
                
                binding.actionButton.isEnabled = true
                // The label matches the click handler, which finishes the activity for any status
                // other than Success.
                binding.actionButton.text = getString(StringRes.button_action_finish)
                binding.statusView.visibility = View.GONE
                binding.instructionText.visibility = View.GONE
            }
            else -> {}
        }
    }
    
    override fun initViews() {
        setTitle(getString(StringRes.y0110_wiring_title_11))
        setActionText(getString(StringRes.dialog_action_cancel))
        binding.titleBar.dividerView.visibility = View.GONE
        val list: List<String> = listOf(
            getString(StringRes.y0110_wiring_step_11_4),
            getString(StringRes.y0110_wiring_step_11_5),
            getString(StringRes.y0110_wiring_step_11_6),
            getString(StringRes.y0110_wiring_step_11_7),
            getString(StringRes.y0110_wiring_step_11_8),
        )
        // Fills the hint list, which is shown only in the failure layout.
        binding.hintList.setDate(list)
    }
    
    override fun loadDatas() {
        // Connecting is posted and the timer starts before Bluetooth is initialised.
        actionPairing()
        pairingViewModel.initBluetooth()
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = Y0110CameraWiring11Binding.inflate(inflater, container, false)
        return binding.root
    }
    
    /**
     * Disposing the timer and stopping Bluetooth follow the fragment's lifetime, not its view's,
     * so neither is cut off by a view teardown alone.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
        pairingViewModel.stopBluetooth()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references; binding must not be used after this point.
        _binding = null
    }
    
    companion object {
        fun create(): Y0110CameraWiring11Fragment {
            val fragment =
                Y0110CameraWiring11Fragment()
            return fragment
        }
    }
}
