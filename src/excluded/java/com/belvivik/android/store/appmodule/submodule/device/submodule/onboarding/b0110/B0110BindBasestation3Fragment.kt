/*
 * Shows the third pairing step for a base station. A loading animation runs while the screen waits
 * for a bound-device notice whose token matches the one held in the shared view model. That notice
 * arrives through the observer on DeviceBoundStore's live data. If no match is stored when loading
 * starts, a confirmBinding query is posted 60 seconds later, and its failure opens the failure
 * screen unless success came first. All UI updates are posted through one handler, which is
 * created in onCreateView and emptied in onDestroyView.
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
import resources.IdRes
import resources.StringRes
import java.lang.ref.WeakReference

class B0110BindBasestation3Fragment : BaseFragment() {

    private var _binding: B0110Chime3Binding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so the token and device data written here stay visible to other
     * fragments of the same activity.
     */
    private val mChimePairViewModel: B0110ChimeViewModel by activityViewModels()

    private var mHandler: WeakFragmentHandler? = null
    private var shouldInterceptBackPress = true
    /**
     * Set by actionSuccess so that a later failure callback from confirmBinding does not navigate
     * to the failure screen.
     */
    private var isPairSucceeded = false
    override fun initViews() {
        binding.toolbar.stepIndicator.visibility = View.GONE
        setTitle(getString(StringRes.b0110_title_3))
        setActionText(getString(StringRes.dialog_action_cancel))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = B0110Chime3Binding.inflate(inflater, container, false)
        // The handler holds the fragment only weakly; its handleMessage only logs, and the real
        // work goes through posted runnables.
        this.mHandler = WeakFragmentHandler(WeakReference(this))
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropping every pending runnable before binding is cleared stops the 500 ms, 1.5 s and 60
        // s posts from touching a null binding.
        this.mHandler?.removeCallbacksAndMessages(null)
        this.mHandler = null
        _binding = null
    }


    override fun initDataObserves() {
        // Clearing the stored value first keeps a notice left over from an earlier pairing from
        // being replayed to this new observer.
        DeviceBoundStore.Instance.boundInfoLiveData().value = null
        DeviceBoundStore.Instance.boundInfoLiveData()
            .observe(viewLifecycleOwner) { deviceBoundInfo: DeviceBoundInfo? ->
                if (deviceBoundInfo == null) {
                    return@observe
                }
                val deviceTokenInfo = mChimePairViewModel.getDeviceTokenInfo()
                // For example, a stored token "A" and a notice token "B" make the observer return
                // without doing anything.
                if (deviceTokenInfo?.deviceToken != deviceBoundInfo.token) {
                    // 非本次双向
                    return@observe
                }

                // 收到配对成功的消息
                actionSuccess()

                // 获取数据
                mChimePairViewModel.setDeviceId(deviceBoundInfo.sn ?: "")
                mChimePairViewModel.setPendingSn(deviceBoundInfo.device_name)
                mChimePairViewModel.setDid(deviceBoundInfo.did)
                mChimePairViewModel.setDsk(deviceBoundInfo.dsk ?: "")
                mChimePairViewModel.setServer(deviceBoundInfo.init_string)
            }
    }

    private fun actionPairing() {
        this.mHandler?.post{
            val connectView = binding.connectIV
            connectView.invalidate()
            connectView.visibility = View.VISIBLE
            connectView.startLoadingAnimation()

            // 双向接口判断
            val boundInfo = DeviceBoundStore.Instance.boundInfoLiveData().value

            // 判断双向接口返回的token
            if(mChimePairViewModel.matchesDeviceToken(boundInfo?.token)){
                // The matching notice was already stored before loading, so success follows after
                // a short 500 ms delay.
                this.mHandler?.postDelayed({
                    actionSuccess()
                }, 500L)
            }else{
                // 未匹配时，60秒后主动查询绑定状态
                this.mHandler?.postDelayed({
                    getDeviceBoundStatus()
                }, 60_000L)
            }
        }
    }

    private fun actionSuccess() {
        isPairSucceeded = true
        // Cancels the pending 60 second status query, so a success from the observer also ends the
        // fallback check.
        this.mHandler?.removeCallbacksAndMessages(null)
        // 更改UI
        this.mHandler?.post{
            binding.connectIV.success()
            binding.nextButton.visibility = View.INVISIBLE
            binding.stepText.setText(StringRes.b0110_step_3_3)
        }

        // 1.5秒后显示继续按钮
        this.mHandler?.postDelayed({
            // Runs 1.5 s after the post above, which hid the button first.
            binding.nextButton.visibility = View.VISIBLE
            binding.nextButton.setText(StringRes.button_continue)
        }, 1500L)
        // Called right away, before the posted UI updates run.
        mChimePairViewModel.resetBoundDevice()
    }

    private fun actionFailed() {
        FragmentNavigator.navigate(
            parentFragmentManager,
            B0110BindBasestationFailedFragment.newInstance(),
            IdRes.contentFrame
        )
    }

    override fun loadDatas() {
        actionPairing()
    }

    private fun getDeviceBoundStatus() {
        // The first lambda handles a confirmed binding and the second handles a failure.
        this.mChimePairViewModel.confirmBinding({
            actionSuccess()
       }, {
            if (!isPairSucceeded) {
                actionFailed()
            }
        })
    }

    private fun goNext() {
        toNextFragment(B0110BindBasestation4Fragment.newInstance())
    }

    override fun initListeners() {
        setActionListener {
            (activity as B0110ChimeActivity).actionForCancel()
        }

        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // The flag starts true, so a back press is only logged.
                    if (shouldInterceptBackPress) {
                        // 用户按下返回按键后处理逻辑
                        AppLogger.log(TAG, "-----the backPressed intercept")
                    } else {
                        // Disabling this callback first stops onBackPressed from dispatching
                        // straight back into it.
                        this.isEnabled = false
                        activity?.onBackPressed()
                    }
                }
            })
        binding.nextButton.setOnClickListener {
            goNext()
        }
    }

    /**
     * The no-argument Handler uses the looper of the creating thread, here the one running
     * onCreateView.
     */
    class WeakFragmentHandler(val fragmentRef: WeakReference<B0110BindBasestation3Fragment>) :
        Handler() {
        override fun handleMessage(msg: Message) {

            AppLogger.log(TAG, "-------DoorbellHandle $msg")
        }
    }

    companion object {
        fun newInstance(): B0110BindBasestation3Fragment {
            return B0110BindBasestation3Fragment()
        }

        const val TAG = "ChimePair5Fragment"

    }

}
