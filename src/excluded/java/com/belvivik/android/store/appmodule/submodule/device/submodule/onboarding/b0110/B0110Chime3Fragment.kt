/*
 * Runs the chime pairing wait step, using a handler for every deferred UI change. loadDatas starts
 * the loading animation. For a cold-boot device it reports success after 500 ms. Otherwise it asks
 * the shared view model to confirm binding after 60 s and shows the failure layout if that fails.
 * Meanwhile an observer on DeviceBoundStore reports success as soon as a bound-info value carries
 * the view model's device token, then copies that device's identity into the view model. Success
 * cancels all pending handler work, so an early token match prevents the delayed confirm call.
 * Back presses are swallowed while shouldInterceptBackPress is true.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0110

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.other.util.DeviceBoundStore
import databinding.B0110Chime3Binding
import dialog.AppLogger
import dialog.FragmentNavigator
import res.R
import java.lang.ref.WeakReference

class B0110Chime3Fragment    : BaseFragment() {
    /**
     * Scoped to the activity, so the values written here stay visible to the host activity and to
     * other fragments that request the same view model class there.
     */
    private val mChimePairViewModel: B0110ChimeViewModel by activityViewModels()
    private var _binding: B0110Chime3Binding? = null
    private val binding: B0110Chime3Binding get() = _binding!!
    /**
     * Nullable so that onDestroyView can cancel and drop it; each later mHandler?.post becomes a
     * no-op.
     */
    private var mHandler : WeakHandler? = null
    private var shouldInterceptBackPress = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = B0110Chime3Binding.inflate(inflater, container, false)
        mHandler = WeakHandler(WeakReference(this))
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A null token matches every callback and message, so the pending 500 ms, 60 s and 1500 ms
        // runnables cannot touch the cleared binding.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        _binding = null
    }

    override fun initViews() {
        binding.topLayout.tipView.visibility = View.GONE
        setTitle(this@B0110Chime3Fragment.getString(R.string.b0110_title_3))
        setActionText(this@B0110Chime3Fragment.getString(R.string.dialog_action_cancel))

        binding.hintRv.setDate(listOf(
            resources.getString(R.string.b0110_step_3_7),
            resources.getString(R.string.b0110_step_3_8),
            resources.getString(R.string.b0110_step_3_9),
        ))
    }

    override fun initListeners() {
        setActionListener {
            (activity as B0110ChimeActivity).actionForCancel()
        }
        // The callback is registered against viewLifecycleOwner, so it is removed when the view is
        // destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                if(shouldInterceptBackPress){
                    AppLogger.log(TAG, "-----the backPressed intercept")
                }else{
                    // The callback disables itself first, so the dispatcher's call does not
                    // re-enter it and the next handler or default back behavior runs.
                    isEnabled = false
                    activity?.onBackPressed()
                }
            }
        })
        binding.nextBtn.setOnClickListener { goNext() }
        binding.failedBtn.setOnClickListener { actionFailed() }

    }

    override fun initDataObserves() {
        val deviceBoundStore = DeviceBoundStore.Instance
        //初始化 boundInfoLiveData 为 null
        deviceBoundStore.boundInfoLiveData().value = null
        deviceBoundStore.boundInfoLiveData().observe(viewLifecycleOwner) { bindInfo ->
            val cur : DeviceBoundInfo = bindInfo ?: return@observe
            val deviceTokenInfo = mChimePairViewModel.getDeviceTokenInfo()
            // If the view model has no token info, the left side is null and matches only a null
            // token in the store.
            if (deviceTokenInfo?.deviceToken == cur.token) {
                // actionSuccess calls resetBoundDevice synchronously, so that reset happens before
                // the fields below are assigned.
                actionSuccess()
                // A null sn or dsk becomes an empty string; the other fields are copied as they
                // are.
                mChimePairViewModel.deviceId = cur.sn ?: ""
                mChimePairViewModel.pendingSn = cur.device_name
                mChimePairViewModel.did = cur.did
                mChimePairViewModel.dsk = cur.dsk ?: ""
                mChimePairViewModel.server = cur.init_string
            }
        }
    }

    override fun loadDatas() {
        actionPairing()
    }

    private fun actionPairing() {
        // Posting defers the view changes until after the current message on the handler's looper.
        mHandler?.post {
            binding.connectIV.apply {
                invalidate()
                visibility = View.VISIBLE
                startLoadingAnimation()
            }
            val bindInfo = DeviceBoundStore.Instance.boundInfoLiveData().value
            if (mChimePairViewModel.isColdBootDevice(bindInfo?.token)) {
                // Cold-boot devices skip the binding check and succeed after half a second.
                mHandler?.postDelayed({
                    actionSuccess()
                }, 500)
            } else {
                mHandler?.postDelayed({
                    // Runs after 60 * 1000 = 60000 ms, unless actionSuccess has already removed
                    // it.
                    getDeviceBoundStatus()
                }, 60 * 1000)
            }
        }
    }

    private fun getDeviceBoundStatus() {
        mChimePairViewModel.confirmBinding({
            actionSuccess()
        }, {
            // The failure callback replaces the pairing layout with the failure layout, which
            // offers the failed button.
            binding.pairingLayout.visibility = View.GONE
            binding.failedLayout.visibility = View.VISIBLE
        })
    }

    // 配对成功
    private fun actionSuccess() {
        // This cancels the pending confirm or cold-boot timer, so success reached by both the
        // observer and a timer does not run twice from queued work.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler?.post {
            binding.connectIV.success()
            // INVISIBLE keeps the button's layout space while it is hidden during the success
            // animation.
            binding.nextBtn.visibility = View.INVISIBLE
            binding.statusTv.setText( R.string.y0510_step_55_2)
        }
        mHandler?.postDelayed({
            //成功后才允许点击完成按钮
            binding.nextBtn.visibility = View.VISIBLE
            binding.nextBtn.setText(R.string.button_continue)
        }, 1500)
        // This runs immediately, not after the 1500 ms delay.
        mChimePairViewModel.resetBoundDevice()
    }

    class WeakHandler(val reference: WeakReference<B0110Chime3Fragment>) : Handler() {
        override fun handleMessage(msg: Message) {
            // Only logs; the runnables posted with post and postDelayed run directly and never
            // reach this method.
            AppLogger.log(TAG, "-------DoorbellHandle $msg")
        }
    }

    //失败
    private fun actionFailed(){
        // Shows the failure fragment in contentFrame through the parent fragment manager, instead
        // of through toNextFragment.
        FragmentNavigator.showFragment(parentFragmentManager, B0110FailedFragment.create(), R.id.contentFrame)
    }

    private fun goNext() {
        toNextFragment(B0110Chime4Fragment.create())
    }

    companion object {
        const val TAG = "ChimePair5Fragment"
        fun create() : B0110Chime3Fragment {
            return B0110Chime3Fragment()
        }
    }
}
