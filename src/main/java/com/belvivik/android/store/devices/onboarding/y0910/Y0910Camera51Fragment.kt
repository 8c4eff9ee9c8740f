/*
 * Shows the progress screen of a camera's Wi-Fi pairing step and sends the user on once the
 * outcome is known. Every outcome is written into the shared activity view model's wifiPairStatus,
 * and one observer on that value redraws the headline, spinner and continue button, or opens the
 * failure screen. The status can come from the pairState argument, from the shared bound-device
 * and already-paired events, or from a one-minute fallback check of the device binding. The
 * Success, Fail and AlreayPair outcomes each dispose the pending timer.
 */
package com.belvivik.android.store.devices.onboarding.y0910

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.withArguments
import app.ui.binding.PairBinding3
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class Y0910Camera51Fragment : BaseFragment() {
    private var _binding: PairBinding3? = null
    private val binding get() = _binding!!
    private var disposable: Disposable? = null
    private val pairingViewModel: Y0910CameraViewModel by activityViewModels()
    /**
     * Read from the PAIR_STATE argument in onCreate. When true, actionPairing starts at Success
     * and initDataObserves does not watch boundDeviceInfo.
     */
    private var pairState: Boolean = false

    private fun actionPairing() {
        if(pairState) {
            pairingViewModel.wifiPairStatus.value = Y0910Camera3Fragment.WifiPairStatus.Success
        } else {
            pairingViewModel.wifiPairStatus.value = Y0910Camera3Fragment.WifiPairStatus.Connecting
        }
        // Any earlier timer is disposed before a new one is made, so repeated calls leave only one
        // pending check.
        disposable?.dispose()
        // Fallback: if nothing has settled the status after one minute, checkDeviceBound decides
        // it through showWifiBoundStatus.
        disposable = Observable.timer(1, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
            pairingViewModel.checkDeviceBound(onSuccess = {
                showWifiBoundStatus( true)
            }, onError = {
                showWifiBoundStatus(false)
            })
        }
    }

    /**
     * Maps each status to the screen. A null status, which initDataObserves sets before it starts
     * observing, falls to the else branch and changes nothing.
     */
    private fun changeTextForPair(status: Y0910Camera3Fragment.WifiPairStatus?) {
        val headlineTextView = binding.headLine
        val connectImageView = binding.connectIv
        when (status) {
            Y0910Camera3Fragment.WifiPairStatus.Connecting -> {
                headlineTextView.setText(getString(StringResources.y0510_step_55_1))
                connectImageView.invalidate()
                connectImageView.visibility = View.VISIBLE
                connectImageView.startLoadingAnimation()
                val binding = binding.continueBtn
                binding.visibility = View.GONE
            }

            Y0910Camera3Fragment.WifiPairStatus.Success -> {
                disposable?.dispose()
                val binding = binding.continueBtn
                binding.visibility = View.VISIBLE
                this.binding.connectIv.success()
                //保存信息到设备对象
                val serialNumber = pairingViewModel.deviceBoundInfo?.sn ?: StoreViewModelHolder.boundDeviceInfo.value?.sn
                if(serialNumber != null) {
                    pairingViewModel.storeSerialNumber(serialNumber)
                }
                headlineTextView.setText(getString(StringResources.y0510_step_55_2))
            }

            Y0910Camera3Fragment.WifiPairStatus.Fail -> {
                disposable?.dispose()
                goPairFailedFragment()
            }
            Y0910Camera3Fragment.WifiPairStatus.AlreayPair -> {
                disposable?.dispose()
                connectImageView.visibility = View.GONE
                val binding = binding.continueBtn
                binding.visibility = View.VISIBLE
                // The continue button shown here finishes the activity instead of going to the
                // naming screen.
                headlineTextView.setText(getString(StringResources.doorbell_step_5_2_already))
            }
            else -> {}
        }
    }

    /**
     * The serial may be null when deviceBoundInfo is unset, and it is passed on as is.
     */
    private fun goNext() {
        val deviceBoundInfo = pairingViewModel.deviceBoundInfo
        FragmentNavigator.replaceFragment(
            parentFragmentManager, InputDeviceNameFragment.newInstance(deviceBoundInfo?.sn), ViewIds.contentFrame
        )
    }

    private fun goPairFailedFragment(){
        FragmentNavigator.replaceFragment(
            parentFragmentManager, Y0910CameraFailedFragment.create(), ViewIds.contentFrame
        )
    }


    /**
     * On failure, deviceUnbound decides the outcome. For example, true gives AlreayPair, while
     * false or null gives Fail.
     */
    fun showWifiBoundStatus(success: Boolean) {
       if(success) {
            pairingViewModel.wifiPairStatus.value = Y0910Camera3Fragment.WifiPairStatus.Success
        } else {
            val unboundSn = pairingViewModel.deviceUnbound
            if(unboundSn == true) {
               pairingViewModel.wifiPairStatus.value = Y0910Camera3Fragment.WifiPairStatus.AlreayPair
            } else {
               pairingViewModel.wifiPairStatus.value = Y0910Camera3Fragment.WifiPairStatus.Fail
            }
        }
    }

    override fun initDataObserves() {
        if(!pairState) {
            // Cleared before observing because LiveData hands its last value to a new observer. A
            // stale device from an earlier run would otherwise mark success at once.
            StoreViewModelHolder.boundDeviceInfo.value = null
            StoreViewModelHolder.boundDeviceInfo.observe(viewLifecycleOwner) { deviceBoundInfo ->
                if (deviceBoundInfo == null) return@observe
                showWifiBoundStatus(true)
            }
        }

        //此处表示设备已经绑定
        StoreViewModelHolder.alreadyPairedInfo.value = null
        // alreadyPairedInfo was cleared just above, so only an event arriving after this point marks the
        // device as already paired.
        StoreViewModelHolder.alreadyPairedInfo.observe(viewLifecycleOwner) { kvmap ->
            if (kvmap == null) return@observe
            pairingViewModel.wifiPairStatus.value = Y0910Camera3Fragment.WifiPairStatus.AlreayPair
        }

        // Reset so the new observer first receives null, which changeTextForPair ignores, rather
        // than an old outcome.
        pairingViewModel.wifiPairStatus.value = null
        pairingViewModel.wifiPairStatus.observe(viewLifecycleOwner) { status ->
            changeTextForPair(status)
        }
    }

    override fun initListeners() {
        // The cast requires the host activity to be a Y0910CameraActivity.
        this.setActionListener {
            (this@Y0910Camera51Fragment.activity as Y0910CameraActivity).actionForCancel()
        }

        // The callback is enabled and does nothing, so back presses are swallowed. It is tied to
        // viewLifecycleOwner and goes away with the view.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // 配网过程中屏蔽返回键
            }
        })

        binding.continueBtn.setOnClickListener { //添加成功以后,设备名称设置页面进行设备重命名
            // AlreayPair closes the activity. Any other status, Success included, opens the
            // device-naming screen.
            if (pairingViewModel.wifiPairStatus.value == Y0910Camera3Fragment.WifiPairStatus.AlreayPair) {
                activity?.finish()
            } else {
                goNext()
            }
        }
    }

    override fun initViews() {
        binding.headBar.backButton.visibility = View.GONE
        setTitle(getString(StringResources.y0310_title_5))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun loadDatas() {
        // Starts the pairing display and arms the one-minute fallback check.
        actionPairing()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            pairState = it.getBoolean(PAIR_STATE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = PairBinding3.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending binding check, so its callbacks no longer fire once the fragment is
        // destroyed.
        disposable?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, reading binding throws, because the getter asserts non-null.
        _binding = null
    }

    companion object {
        private const val PAIR_STATE = "pair_state"
        /**
         * The success flag is stored under PAIR_STATE and read back into pairState in onCreate.
         */
        fun newInstance(success:Boolean): Y0910Camera51Fragment =
            Y0910Camera51Fragment().withArguments {
                putBoolean(
                    PAIR_STATE,
                    success
                )
            } as Y0910Camera51Fragment
    }
}
