/*
 * Third onboarding screen: it waits for the chime to be bound, then switches the loading view to
 * success and reveals a continue button. Success comes either from the shared bound-device holder,
 * when its token equals the view model's deviceTokenInfo token, or from deviceBoundStatus, which
 * is queried 60 seconds after pairing starts if the first token check did not match. Every UI step
 * is posted to a main-thread Handler that onDestroyView clears, so no delayed step touches the
 * binding after the view is gone. The failure step appears only while isPairSucceeded is still
 * false.
 */
package com.belvivik.android.store.devices.onboarding.b0110

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import app.ui.binding.ChimeSetupBinding2
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder

/**
 * Waits for the chime to be bound and shows the result of the pairing.
 */
class B0110Chime3Fragment : BaseFragment() {
    private var _binding: ChimeSetupBinding2? = null
    private val binding get() = _binding!!
    /**
     * While this is true, the back callback swallows back presses and keeps the user on this
     * screen during pairing.
     */
    private var shouldInterceptBackPress = true
    /**
     * Set once success is reached, so a late error from deviceBoundStatus cannot swap in the
     * failure step.
     */
    private var isPairSucceeded = false
    /**
     * Scoped to the activity, so the token and device fields written here are shared with any
     * fragment that gets the view model the same way.
     */
    private val mChimePairViewModel: B0110ChimeViewModel by activityViewModels()
    private var mHandler: DoorbellHandler? = null

    override fun initViews() {
        binding.headBar.backButton.visibility = View.GONE
        setTitle(getString(StringResources.b0110_title_3))
        setActionText(getString(StringResources.dialog_action_cancel))
        binding.hintRv.setDate(listOf(
            resources.getString(StringResources.b0110_step_3_7),
            resources.getString(StringResources.b0110_step_3_8),
            resources.getString(StringResources.b0110_step_3_9),
        ))
    }

    override fun loadDatas() {
        actionPairing()
    }

    override fun initDataObserves() {
        // Clear the last bound info before observing it
        StoreViewModelHolder.getBoundDeviceInfo().value = null
        // Null values, including the one just set, are skipped. A token that differs from
        // deviceTokenInfo's, for example one belonging to another device, leaves the screen
        // waiting.
        StoreViewModelHolder.getBoundDeviceInfo().observe(viewLifecycleOwner) {
            val boundInfo = it as DeviceBoundInfo?
            boundInfo ?: return@observe

            val info = mChimePairViewModel.deviceTokenInfo
            if (info?.deviceToken == boundInfo.token) {
                actionSuccess()
                // sn, device_name, did, dsk and init_string are copied into the view model only
                // after actionSuccess has already run.
                mChimePairViewModel.deviceId = boundInfo.sn
                mChimePairViewModel.pendingDeviceId = boundInfo.device_name
                mChimePairViewModel.did = boundInfo.did
                mChimePairViewModel.dsk = boundInfo.dsk
                mChimePairViewModel.server = boundInfo.init_string
            }
        }
    }

    override fun initListeners() {
        setActionListener { (activity as B0110ChimeActivity).actionForCancel() }
        // Registered with viewLifecycleOwner, so the callback is removed when the view is
        // destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (shouldInterceptBackPress) {
                    Log.d(TAG, "-----the backPressed intercept")
                } else {
                    // Disable this callback and let the activity handle the back event
                    isEnabled = false
                    // The callback disabled itself first, so this second dispatch goes to the next
                    // handler instead of coming back here.
                    activity?.onBackPressed()
                }
            }
        })
        binding.continueBtn.setOnClickListener { goNext() }
        binding.finishBtn.setOnClickListener { actionFailed()}
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ChimeSetupBinding2.inflate(inflater, container, false);
        // Handler() binds to the looper of the thread that creates it, which is the main thread
        // here, so posted blocks may update views.
        mHandler = DoorbellHandler()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Passing null drops every pending post, including the 60-second status query and the 1500
        // ms button reveal.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        _binding = null
    }

    /**
     * Only logs. The fragment uses it just for post and postDelayed, which run the posted blocks
     * rather than handleMessage.
     */
    class DoorbellHandler : Handler() {
        override fun handleMessage(msg: Message) {
            Log.d(TAG, "-------DoorbellHandle $msg")
        }
    }

    /**
     * Show the loading view and check the token of the bound device
     */
    private fun actionPairing() {
        mHandler?.post {
            binding.connectIV.run {
                invalidate()
                visibility = View.VISIBLE
                startLoadingAnimation()
            }

            // 1. Check whether the bound device token matches
            val isTokenMatch = (StoreViewModelHolder.getBoundDeviceInfo().value as DeviceBoundInfo?)?.token.let {
                mChimePairViewModel.isSameDeviceToken(it)
            }
            if (isTokenMatch) {
                // 2. On a match, report success after a short delay
                mHandler?.postDelayed({ actionSuccess() }, 500)
            } else {
                // 3. Otherwise query the bound status after a minute
                mHandler?.postDelayed({ getDeviceBoundStatus() }, 60 * 1000)
            }
        }
    }

    private fun actionSuccess() {
        isPairSucceeded = true
        // Clears the pending status query so that a success from the observer does not trigger a
        // second check a minute later. It also drops earlier success posts, so a repeated call
        // restarts the 1500 ms delay.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler?.post {
            binding.connectIV.success()
            binding.continueBtn.visibility = View.INVISIBLE
            binding.titleStep2.setText(StringResources.y0510_step_55_2)
        }
        mHandler?.postDelayed({
            // 4. Show the continue button a moment after the success title
            binding.continueBtn.visibility = View.VISIBLE
            binding.continueBtn.setText(StringResources.button_continue)
        }, 1500)

        // Called directly rather than posted, so a later removeCallbacksAndMessages cannot cancel
        // it.
        mChimePairViewModel.syncDeviceSerial()
    }

    private fun getDeviceBoundStatus() {
        // onError may arrive after success has already come through the observer, which is why the
        // error branch checks isPairSucceeded.
        mChimePairViewModel.deviceBoundStatus(
            onSuccess = {
                actionSuccess()
            },
            onError = {
                // Show the failure step
                if (!isPairSucceeded) {
                    binding.step2.visibility = View.GONE
                    binding.step3.visibility = View.VISIBLE
                }
            }
        )
    }

    private fun actionFailed() {
        // Replacing this fragment in contentFrame destroys its view, which in turn clears the
        // handler through onDestroyView.
        FragmentNavigator.replaceFragment(parentFragmentManager, B0110FailedFragment.create(), ViewIds.contentFrame)
    }

    private fun goNext() = toNextFragment(B0110Chime4Fragment.create())

    companion object {
        const val TAG = "ChimePair5Fragment"
        fun newInstance() = B0110Chime3Fragment()
    }
}
