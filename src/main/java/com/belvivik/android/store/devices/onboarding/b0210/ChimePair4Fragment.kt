/*
 * Drives the onboarding step that waits for a chime to pair. It starts a loading animation, sends
 * a broadcast through the shared view model, and queries the bound status after one minute.
 * Success can come from the boundDeviceInfo LiveData when its token matches the view model's token
 * info, or from that query; failure comes only from the query. A per-view WeakRefHandler carries
 * every UI update and delay, and onDestroyView empties its queue. Back presses are swallowed until
 * gotoStep2 lowers the flag.
 */
package com.belvivik.android.store.devices.onboarding.b0210

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.base.WebViewActivity
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.widget.HintRecyclerView
import app.ui.binding.ChimePairBinding3
import java.lang.ref.WeakReference

class ChimePair4Fragment : BaseFragment() {

    /**
     * Scoped to the host activity, so token info and the device fields stored here are still there
     * for ChimePair5Fragment after the replace.
     */
    private val mChimePairViewModel by activityViewModels<ChimePairViewModel>()

    /**
     * Created in onCreateView and nulled in onDestroyView; every post is made through a safe call,
     * so nothing is queued once the view is gone.
     */
    private var mHandler: WeakRefHandler? = null

    /**
     * 返回键拦截
     */
    private var shouldInterceptBackPress = true
    /**
     * Set by actionSuccess; stops a later failure callback from the status query from overwriting
     * a success screen.
     */
    private var isPairSucceeded = false

    companion object {
        const val TAG = "ChimePair5Fragment"
        fun newInstance() = ChimePair4Fragment()
    }

    private var _binding: ChimePairBinding3? = null

    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        _binding = ChimePairBinding3.inflate(layoutInflater, viewGroup!!, false)
        // Handler() with no looper binds to the calling thread's looper, which is the main thread
        // here, so posted blocks may touch views.
        mHandler = WeakRefHandler(WeakReference(this))
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the pending one-minute query and the 1500 ms and 200 ms delays, so none of them
        // runs against a null binding.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        _binding = null
    }

    override fun initViews() {
        binding.headBar.backButton.visibility = View.GONE
        setTitle(getString(StringResources.chime_title_step_4))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun initDataObserves() {
        // Cleared before observing, so a value left from an earlier pairing is not delivered at
        // once; the observer skips null.
        StoreViewModelHolder.boundDeviceInfo.value = null
        StoreViewModelHolder.boundDeviceInfo.observe(viewLifecycleOwner) { bean ->
            if (bean == null) {
                return@observe
            }
            val deviceToken = bean.token
            val token = mChimePairViewModel.tokenInfo
            // A bean whose token differs from this flow's token info is ignored.
            if (token?.deviceToken == deviceToken) { //存储最新sn等设备信息
                actionSuccess()
                mChimePairViewModel.deviceId = bean.sn
                mChimePairViewModel.deviceName = bean.device_name
                mChimePairViewModel.did = bean.did
                mChimePairViewModel.dsk = bean.dsk
                mChimePairViewModel.server = bean.init_string
            }
        }
    }

    override fun initListeners() {
        setActionListener {
            (activity as ChimePairActivity).actionForCancel()
        }
        // Bound to viewLifecycleOwner, so the callback is removed together with the view.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object: OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                if (shouldInterceptBackPress) {
                    Log.d(TAG, "-----the backPressed intercept")
                } else {
                    // Disabling itself first makes the following onBackPressed fall through to the
                    // next handler instead of re-entering this one.
                    isEnabled = false
                    activity?.onBackPressed()
                }
            }
        })

        binding.continueBtn.setOnClickListener { goNext() }
        binding.pairFail1Btn.setOnClickListener { gotoDashboard() }
        binding.pairFail4Btn.setOnClickListener { goHelpStep5() }
    }

    override fun loadDatas() {
        actionPairing()
    }

    private fun actionPairing() {
        mHandler?.post {
            //（重新）开启动画与计时
            with(binding.connectIV) {
                invalidate()
                visibility = View.VISIBLE
                startLoadingAnimation()
            }

            mChimePairViewModel.sendBroadcast(viewLifecycleOwner)
            //延时后查询绑定结果
            mHandler?.postDelayed({
                getDeviceBoundStatus()
            }, 60 * 1000L)

        }
    }

    private fun actionSuccess() {
        isPairSucceeded = true
        // Clears the pending status query before the success UI is posted.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler?.post {
            with(binding.connectIV) {
                success()
            }
            mChimePairViewModel.setActive(false)
            binding.continueBtn.visibility = View.INVISIBLE
            binding.titleStep2.text = getString(StringResources.chime_step_5_headline_s)
        }
        // Hidden in the post above, the continue button reappears with its new label 1500 ms
        // later.
        mHandler?.postDelayed({
            binding.continueBtn.visibility = View.VISIBLE
            binding.continueBtn.text = getString(StringResources.button_continue)
        }, 1500)
        mChimePairViewModel.storeDeviceSn()
    }

    private fun actionFailed() {
        mHandler?.post {
            with(binding.connectIV) {
                fail()
                visibility = View.GONE
            }
            binding.group.visibility = View.VISIBLE
            mChimePairViewModel.setActive(false)
            binding.titleStep2.text = getString(StringResources.chime_step_5_headline_f)
        }
    }

    private fun getDeviceBoundStatus() {
        // The success callback is always applied; the failure callback is skipped once
        // isPairSucceeded is true.
        mChimePairViewModel.deviceBoundStatus({ actionSuccess() }, { if (!isPairSucceeded) actionFailed() })
    }

    private fun goHelpStep5() {
        val context = context ?: return
        // Bottom sheet with three hint strings; tapping a hint opens the FAQ after 200 ms, and the
        // finish button dismisses the sheet and goes back to step 2.
        var dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(LayoutResources.bottom_sheet_common_hint)
        val contactView = dialog.view
        val hintRv = contactView.findViewById<HintRecyclerView>(ViewIds.hintRv)
        val finishBtn = contactView.findViewById<MaterialButton>(ViewIds.finishBtn)
        val tips = listOf(
            getString(StringResources.chime_step_4_1),
            getString(StringResources.chime_step_4_2),
            getString(StringResources.chime_step_4_3)
        )
        hintRv.setDate(tips)
        hintRv.setListener {
            mHandler?.postDelayed({
                gotoFAQ()
            }, 200)
        }
        finishBtn.setOnClickListener {
            dialog.dismiss()
            gotoStep2()
        }
        dialog.show()
    }

    private fun goNext() {
        FragmentNavigator.replaceFragment(
            parentFragmentManager, ChimePair5Fragment.create(),
            ViewIds.contentFrame
        )
    }

    private fun gotoFAQ() {
        // The FAQ URL comes from a system property with a built-in fallback; the activity then
        // closes through finishSelf.
        WebViewActivity.start(
            context,
            System.getProperty("onboarding.b0210.faq.url", "https://help.example/hc/en-us/sections/17015880350105")
        )
        finishSelf()
    }

    private fun gotoDashboard() {
        MainActivity.start(context)
        finishSelf()
    }

    private fun gotoStep2() {
        // Token info is cleared, and interception is lifted before the two systemBackPressed
        // calls.
        mChimePairViewModel.clearTokenInfo()
        shouldInterceptBackPress = false
        (activity as BaseActivity).systemBackPressed()
        (activity as BaseActivity).systemBackPressed()
    }

    private fun finishSelf() {
        // Finish is deferred 200 ms through the handler; if the view is destroyed first, the queue
        // is cleared and finish never runs.
        mHandler?.postDelayed({
            activity?.finish()
        }, 200)
    }

    class WeakRefHandler(
        @JvmField val fragmentRef: WeakReference<ChimePair4Fragment>
    ) :
        Handler() {
        /**
         * Messages are only logged; this fragment's work goes through post and postDelayed
         * runnables instead.
         */
        override fun handleMessage(msg: Message) {
            Log.d(TAG, "-------DoorbellHandle $msg")
        }
    }


}
