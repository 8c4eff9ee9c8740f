/*
 * Runs one step of pairing a base station. On load it shows a loading animation. If the shared
 * bound-device info already carries the pairing token, it reports success after a short delay;
 * otherwise it asks the view model for the bound status once, after one minute. A LiveData
 * observer on the shared holder also reports success when a matching token arrives, and it copies
 * the device identifiers into the activity-scoped view model. Success shows the result and then
 * the continue button; failure replaces this screen with the failure fragment.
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
import androidx.lifecycle.viewmodel.CreationExtras
import app.ui.binding.ChimeSetupBinding2
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import java.lang.ref.WeakReference

class B0110BindBasestation3Fragment : BaseFragment() {

    companion object {
        const val TAG = "ChimePair5Fragment"

        fun newInstance(): B0110BindBasestation3Fragment {
            return B0110BindBasestation3Fragment()
        }
    }

    private var _binding: ChimeSetupBinding2? = null

    /**
     * Only valid between onCreateView and onDestroyView, because _binding is null outside that
     * span and the `!!` would throw.
     */
    private val binding get() = _binding!!

    private var mHandler: FragmentHandler? = null

    private val mChimePairViewModel: B0110ChimeViewModel by activityViewModels()
    private var shouldInterceptBackPress: Boolean = true
    /**
     * Set by actionSuccess so that a later failure callback from the status query does not
     * navigate away from a screen that already succeeded.
     */
    private var isPairSucceeded: Boolean = false

    override fun loadDatas() {
        actionPairing()
    }

    override fun initListeners() {
        setActionListener {
            (activity as B0110ChimeActivity).actionForCancel()
        }
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (shouldInterceptBackPress) {
                    Log.d(TAG, "-----the backPressed intercept")
                }else {
                    // Disabled first so the re-dispatched back press reaches the next handler
                    // instead of re-entering this callback.
                    this.isEnabled = false
                    activity?.onBackPressed()
                }
            }
        })
        binding.continueBtn.setOnClickListener {
            goNext()
        }
    }

    override fun initViews() {
        binding.headBar.backButton.visibility = View.GONE
        setTitle(getString(StringResources.b0110_title_3))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun initDataObserves() {
        // Cleared before observing so that a value left from an earlier pairing is not delivered
        // to the new observer as a match.
        StoreViewModelHolder.boundDeviceInfo.value = null
        StoreViewModelHolder.boundDeviceInfo.observe(viewLifecycleOwner) { o->
            val info = o as DeviceBoundInfo?
            info?.let { boundInfo ->
                if (mChimePairViewModel.deviceTokenInfo?.deviceToken == boundInfo.token) {
                    actionSuccess()
                    mChimePairViewModel.deviceId = boundInfo.sn
                    mChimePairViewModel.pendingDeviceId = boundInfo.device_name
                    mChimePairViewModel.did = boundInfo.did
                    mChimePairViewModel.dsk = boundInfo.dsk
                    mChimePairViewModel.server = boundInfo.init_string
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ChimeSetupBinding2.inflate(inflater, container, false)
        // The handler holds the fragment only through a WeakReference, so queued work does not
        // keep the fragment itself reachable.
        mHandler = FragmentHandler(WeakReference(this))
        return binding.root
    }

    override val defaultViewModelCreationExtras: CreationExtras
        get() = CreationExtras.Empty

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping every queued runnable stops the delayed success, poll and button callbacks from
        // touching the binding after it is nulled below.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        _binding = null
    }

    private fun actionPairing() {
        mHandler?.post {
            val connectIV = binding.connectIV
            connectIV.invalidate()
            connectIV.visibility = View.VISIBLE
            connectIV.startLoadingAnimation()
            val info = StoreViewModelHolder.boundDeviceInfo.value as DeviceBoundInfo?
            if (mChimePairViewModel.isSameDeviceToken(info?.token)) {
                // The token already matches, so success shows after 500 ms. Otherwise the bound
                // status is queried once, after 60 * 1000 = 60000 ms.
                mHandler?.postDelayed({
                    actionSuccess()
                }, 500)
            } else {
                mHandler?.postDelayed({
                    getDeviceBoundStatus()
                }, 60 * 1000)
            }
        }
    }
    private fun actionSuccess() {
        isPairSucceeded = true
        // Cancels anything still queued. For example, if the observer matches 10 s in, the pending
        // 60 s status query is dropped.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler?.post {
            binding.connectIV.success()
            binding.continueBtn.visibility = View.INVISIBLE
            binding.titleStep2.setText(StringResources.b0110_step_3_3)
        }
        // The continue button is hidden by the runnable above, then shown again 1500 ms later with
        // the continue label.
        mHandler?.postDelayed({
            binding.continueBtn.visibility = View.VISIBLE
            binding.continueBtn.setText(StringResources.button_continue)
        }, 1500)
        mChimePairViewModel.syncDeviceSerial()
    }

    private fun actionFailed() {
        FragmentNavigator.replaceFragment(parentFragmentManager, B0110BindBasestationFailedFragment.create(), ViewIds.contentFrame)
    }

    private fun getDeviceBoundStatus() {
        mChimePairViewModel.deviceBoundStatus({
            actionSuccess()
        }, {
            // The failure callback can still fire after the observer has already called
            // actionSuccess, so it navigates only while no success was recorded.
            if (!isPairSucceeded) {
                actionFailed()
            }
        })
    }

    private fun goNext() {
        toNextFragment(B0110BindBasestation4Fragment.create())
    }

    /**
     * handleMessage only logs. The fragment's work runs as runnables passed to post and
     * postDelayed on this handler.
     */
    class FragmentHandler(outerRef: WeakReference<B0110BindBasestation3Fragment>) :
        Handler() {
        override fun handleMessage(msg: Message) {
            Log.d(TAG, "-------DoorbellHandle $msg")
        }

        val outerRef: WeakReference<B0110BindBasestation3Fragment>

        init {
            this.outerRef = outerRef
        }
    }
}
