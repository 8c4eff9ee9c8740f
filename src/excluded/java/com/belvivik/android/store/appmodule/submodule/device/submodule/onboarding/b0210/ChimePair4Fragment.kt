/*
 * Runs the pairing step of a chime setup flow and shows whether the device was bound. When data
 * loads, a loading animation starts, pairing starts on the view model shared with the host
 * activity, and a one-minute fallback status check is scheduled. Whichever comes first, the
 * bound-device live data or that fallback check, leads to the success or failure UI, and all of it
 * is posted through a handler. The handler and binding exist only from onCreateView to
 * onDestroyView. Back presses are swallowed until the hint sheet's finish button clears the
 * intercept flag.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0210

import android.os.Bundle
import android.os.Handler
import android.os.Message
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
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.activity.AdvancedWebViewActivity
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.widget.HintRecyclerView
import pd.FragmentChimePair4Binding
import fe.AppLogger
import fe.FragmentNavigator
import fd.IdRes
import fd.LayoutRes
import fd.StringRes
import java.lang.ref.WeakReference

class ChimePair4Fragment : BaseFragment() {

    companion object {

        const val TAG = "ChimePair5Fragment"

        fun create(): ChimePair4Fragment {
            return ChimePair4Fragment()
        }
    }

    private var _binding: FragmentChimePair4Binding? = null

    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * The no-argument Handler constructor binds to the looper of the creating thread, and
     * onCreateView runs on the main thread, so posted work can touch views.
     */
    private var mHandler: ChimeHandler? = null

    /**
     * Scoped to the activity, so pairing state set here is visible to other fragments hosted by
     * the same activity.
     */
    private val mChimePairViewModel: ChimePairViewModel by activityViewModels()

    private var shouldInterceptBackPress = true

    @Suppress("UNCHECKED_CAST")
    override fun initDataObserves() {
        DeviceBoundStore.deviceBoundLiveData().n(null)
        DeviceBoundStore.deviceBoundLiveData().observe(viewLifecycleOwner) {
            if (it == null) return@observe
            val deviceToken = mChimePairViewModel.currentTokenInfo()?.deviceToken
            // If there is no current token info, deviceToken is null and a non-null bound token
            // never matches, so only the device being paired here counts.
            if (deviceToken == it.token) {
                // Called before the setters; it also cancels the pending one-minute status check.
                actionSuccess()
                @Suppress("USELESS_ELVIS")
                mChimePairViewModel.setSn(it.sn ?: "")
                mChimePairViewModel.setDeviceName(it.device_name)
                mChimePairViewModel.setDid(it.did)
                mChimePairViewModel.setDsk(it.dsk ?: "")
                mChimePairViewModel.setInitString(it.init_string)
            }
        }
    }

    override fun initListeners() {

        setActionListener {
            (activity as ChimePairActivity).actionForCancel()
        }

        // Tied to the view lifecycle, so the callback is removed when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (shouldInterceptBackPress){
                    AppLogger.log(TAG, "-----the backPressed intercept")
                }else{
                    // Disabling itself first makes the following onBackPressed skip this callback
                    // instead of re-entering it.
                    isEnabled = false
                    activity?.onBackPressed()
                }
            }
        })
        binding.nextBtn.setOnClickListener {
            goNext()
        }
        binding.dashboardBtn.setOnClickListener {
            gotoDashboard()
        }
        binding.helpBtn.setOnClickListener {
            goHelpStep5()
        }
    }

    override fun initViews() {
        binding.titleBar.backBtn.visibility = View.GONE
        setTitle(getString(StringRes.chime_title_step_4))
        setActionText(getString(StringRes.dialog_action_cancel))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentChimePair4Binding.inflate(inflater, container, false)
        mHandler = ChimeHandler(WeakReference(this))
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Queued runnables are dropped before the binding is nulled, so none of them can
        // dereference a null binding afterwards.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        _binding = null
    }

    override fun loadDatas() {
        actionPairing()
    }

    private fun actionPairing() {
        mHandler?.post {
            val connectIV = binding.connectIV
            connectIV.invalidate()
            connectIV.visibility = View.VISIBLE
            connectIV.startLoadingAnimation()
            mChimePairViewModel.startPairing(viewLifecycleOwner)
            // 60000 ms is one minute, counted from when pairing starts. If no matching bound event
            // has arrived by then, the view model is asked directly.
            mHandler?.postDelayed({
                // 绑定设备的状态
                getDeviceBoundStatus()
            }, 60000)
        }
    }

    private fun actionSuccess() {
        // Clears every queued post, including the one-minute fallback, so a success reported by
        // the observer does not also trigger a later status check.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler?.post {
            binding.connectIV.success()
            mChimePairViewModel.setPairing(false)
            binding.nextBtn.visibility = View.INVISIBLE
            binding.headlineTv.setText(StringRes.chime_step_5_headline_s)
        }
        // The next button stays hidden for 1500 ms after success, then reappears with the continue
        // label.
        mHandler?.postDelayed({
            binding.nextBtn.visibility = View.VISIBLE
            binding.nextBtn.setText(StringRes.button_continue)
        }, 1500)
        mChimePairViewModel.onPaired()
    }

    private fun actionFailed() {
        mHandler?.post {
            binding.connectIV.fail()
            binding.connectIV.visibility = View.GONE
            binding.failedView.visibility = View.VISIBLE
            mChimePairViewModel.setPairing(false)
            binding.headlineTv.setText(StringRes.chime_step_5_headline_f)
        }
    }

    private fun finishSelf() {
        // The finish runs 200 ms later. If the view is destroyed first, onDestroyView removes this
        // post and the activity is not finished here.
        mHandler?.postDelayed({
            activity?.finish()
        }, 200)
    }

    /**
     * 获取设备配网状态
     */
    private fun getDeviceBoundStatus() {
        // The first lambda handles a bound device and the second the failure case. Both reuse the
        // same UI paths as the observer.
        mChimePairViewModel.checkDeviceBound({
            actionSuccess()
        },{
            actionFailed()
        })
    }

    private fun goHelpStep5() {
        val context = context ?: return
        val builder = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(LayoutRes.bottom_sheet_common_hint)
        val customView = builder.view
        val rv = customView.findViewById<HintRecyclerView>(IdRes.hintRv)
            .apply {
                val hintStr = listOf(
                    getString(StringRes.chime_step_4_1),
                    getString(StringRes.chime_step_4_2),
                    getString(StringRes.chime_step_4_3),
                )
                setDate(hintStr)
            }
        val finishTv = customView.findViewById<MaterialButton>(IdRes.finishBtn)

        // Tapping a hint opens the help page after a 200 ms delay, which also finishes the
        // activity.
        rv.setListener {
            mHandler?.postDelayed({
                gotoFAQ()
            }, 200)
        }
        finishTv.setOnClickListener {
            builder.dismiss()
            gotoStep2()
        }
        builder.show()
    }

    private fun goNext() {
        FragmentNavigator.navigate(parentFragmentManager,ChimePair5Fragment.create(), IdRes.contentFrame)
    }

    private fun gotoDashboard() {
        MainActivity.launch(context)
        finishSelf()
    }

    private fun gotoFAQ() {
        AdvancedWebViewActivity.start(
            context,
            "https://support.store.example/hc/en-us/sections/17015880350105"
        )
        finishSelf()
    }

    private fun gotoStep2() {
        mChimePairViewModel.resetPairing()
        // The flag is cleared first so the back callback from initListeners passes on the two back
        // presses that follow instead of swallowing them.
        shouldInterceptBackPress = false
        (activity as BaseActivity).systemBackPressed()
        (activity as BaseActivity).systemBackPressed()
    }

    class ChimeHandler(outerFragment: WeakReference<ChimePair4Fragment>) :
        Handler() {

        val outerRef = outerFragment

        /**
         * Only logs. Runnables sent with post or postDelayed go to their own callback and never
         * reach this method.
         */
        override fun handleMessage(msg: Message) {
            AppLogger.log(TAG, "-------DoorbellHandle $msg")
        }
    }
}
