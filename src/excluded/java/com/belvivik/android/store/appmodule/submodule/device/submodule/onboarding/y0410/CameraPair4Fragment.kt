/*
 * Runs the waiting step of camera pairing. When data loads it starts a loading animation and
 * checks whether the record in DeviceBoundStore carries the token that the shared
 * CameraPairViewModel expects. A match shows success after 500 ms. Without a match, verifyToken is
 * queued for 60 s later, and its callbacks lead to actionSuccess or actionFailed. A matching live
 * update can also show success at any moment. All delayed UI work goes through mHandler, and
 * onDestroyView clears that queue before it releases the binding.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0410

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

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
import com.belvivik.android.store.container.onBoarding.y0410.CameraPair5Fragment
import com.belvivik.android.store.other.util.DeviceBoundStore

import dialog.AppLogger
import dialog.FragmentNavigator

import databinding.Pair4Binding

import res.R

import java.lang.ref.WeakReference

class CameraPair4Fragment : BaseFragment() {

    private var _binding: Pair4Binding? = null
    /**
     * Throws if read outside the span from onCreateView to onDestroyView, so the asynchronous
     * paths check _binding first.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so every pairing step reads and writes the same token and device
     * fields.
     */
    private val mCameraPairViewModel: CameraPairViewModel by activityViewModels()

    /**
     * Carries every delayed UI update as a posted Runnable, because WeakHandler.handleMessage only
     * logs.
     */
    private var mHandler : WeakHandler? = null
    /**
     * Back presses are consumed while this is true, and only gotoStep1 sets it to false.
     */
    private var shouldInterceptBackPress = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = Pair4Binding.inflate(inflater, container, false)
        mHandler = WeakHandler(WeakReference(this))
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the pending Runnables here keeps the 60 s status check and the delayed button
        // updates from touching the binding after it is set to null.
        mHandler?.removeCallbacksAndMessages(null)
        _binding = null
        mHandler = null
    }

    override fun initViews() {
        binding.titleBar.backButton.visibility = View.GONE
        title = getString(R.string.camera_title_4)
        actionText = getString(R.string.dialog_action_cancel)
    }

    override fun initListeners() {
        // The cast assumes the host is CameraPairActivity and throws for any other host.
        setActionListener { (activity as CameraPairActivity).actionForCancel() }

        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (shouldInterceptBackPress) {
                    AppLogger.log("ChimePair5Fragment", "-----the ${"backPressed intercept"}")
                } else {
                    // Disabling this callback before calling onBackPressed lets the dispatcher
                    // pass the press to the next handler instead of coming back here.
                    isEnabled = false
                    activity?.onBackPressed()
                }
            }
        })
        binding.helpButton.setOnClickListener { goHelpStep5() }
        binding.actionButton.setOnClickListener {
            // The button text serves as state. After actionFailed it reads finish, so a tap
            // restarts pairing. After actionSuccess it reads continue, so a tap moves to the next
            // step.
            if (binding.actionButton.text.toString() == this.getString(R.string.button_action_finish)) {
                gotoStep1()
            } else {
                goNext()
            }
        }
    }

    override fun initDataObserves() {
        DeviceBoundStore.Instance.liveData.observe(viewLifecycleOwner) { info ->
            if (info == null) return@observe
            // Because actionSuccess clears mHandler, a match that arrives here also cancels the
            // pending 60 s check.
            if (mCameraPairViewModel.matchesToken(info.token)) {
                actionSuccess()
                // A null sn or dsk is stored as an empty string, while did and init_string are
                // copied unchanged.
                mCameraPairViewModel.deviceId = info.sn ?: ""
                mCameraPairViewModel.did = info.did
                mCameraPairViewModel.dsk = info.dsk ?: ""
                mCameraPairViewModel.server = info.init_string
            }
        }
    }

    override fun loadDatas() {
        actionPairing()
    }

    private fun actionPairing() {
        mHandler?.post {
            val connIV = binding.connectIV
            connIV.invalidate()
            connIV.visibility = View.VISIBLE
            connIV.startLoadingAnimation()

            val info = DeviceBoundStore.Instance.liveData.value
            // A null record, a null token or a different token all take the delayed branch.
            if (mCameraPairViewModel.matchesToken(info?.token)) {
                // 说明实时数据正确，立刻触发成功绑定
                mHandler?.postDelayed({
                    actionSuccess()
                }, 500)
            } else {
                // 实时数据没获取到，稍后再查询
                mHandler?.postDelayed({
                    // 60 * 1000 = 60,000 ms, so the server check waits one minute before it runs.
                    getDeviceBoundStatus()
                }, 60 * 1000)
            }
        }
    }

    private fun getDeviceBoundStatus() {
        // The first lambda is the success callback and the second is the failure callback.
        mCameraPairViewModel.verifyToken({
            actionSuccess()
        },{
            actionFailed()
        })
    }

    private fun actionSuccess() {
        // verifyToken or a LiveData update can arrive after the view is destroyed, so this returns
        // before the binding is touched.
        if (_binding == null) return
        // Clears the pending check so that a failure result cannot overwrite a success that has
        // already been shown.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler?.post {
            binding.connectIV.success()
            binding.actionButton.visibility = View.INVISIBLE
            binding.stepText.setText(R.string.camera_step_3_5)
        }
        // The button stays hidden for 1500 ms and then comes back labelled continue, which sends
        // taps to goNext.
        mHandler?.postDelayed({
            binding.actionButton.visibility = View.VISIBLE
            binding.actionButton.setText(R.string.button_continue)
        }, 1500)
        // The serial number is saved at once, not after the delays above.
        mCameraPairViewModel.saveBoundSn()
    }

    private fun actionFailed() {
        if (_binding == null) return
        mHandler?.post{
            binding.connectIV.fail()
            binding.connectIV.visibility = View.GONE
            binding.helpButton.visibility = View.VISIBLE
            binding.actionButton.visibility = View.VISIBLE
            binding.actionButton.setText(R.string.button_action_finish)
            binding.stepText.setText(R.string.camera_step_3_4)
        }
    }

    private fun goHelpStep5(errorStr : String? = null) {
        val context = this.context ?: return
        val dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(R.layout.bottom_sheet_onboard_default)
        val tvTitle = dialog.view.findViewById<TextView>(R.id.subTitle)
        val subBtn1 = dialog.view.findViewById<TextView>(R.id.subTitle2)
        val subBtn2 = dialog.view.findViewById<TextView>(R.id.subTitle3)
        val noBtn = dialog.view.findViewById<MaterialButton>(R.id.noBtn)
        // The help button calls this with no argument, so the null default takes the else branch,
        // showing the camera_step_4_2 title and both sub buttons.
        if (errorStr == "heardNothing") {
            tvTitle.text = getText(R.string.camera_step_4_1)
        } else {
            tvTitle.text = getText(R.string.camera_step_4_2)
            subBtn1.visibility = View.VISIBLE
            subBtn2.visibility = View.VISIBLE
        }
        subBtn2.setOnClickListener {
            // 跳到帮助网站
            mHandler?.postDelayed({ gotoFAQ() }, 200)
        }
        noBtn.setOnClickListener {
            dialog.dismiss()
            mHandler?.postDelayed({ gotoDashboard() }, 500)
        }
        dialog.show()
    }

    private fun goNext() {
        FragmentNavigator.replace(parentFragmentManager, CameraPair5Fragment.create(), R.id.contentFrame)
    }

    private fun gotoStep1() {
        // Clearing the token stops a later DeviceBoundStore update from counting as a match.
        // Interception is then switched off and systemBackPressed is called twice.
        mCameraPairViewModel.clearTokenInfo()
        // 进入第一步：不再拦截backPress
        shouldInterceptBackPress = false
        (activity as BaseActivity).systemBackPressed()
        (activity as BaseActivity).systemBackPressed()
    }

    private fun gotoDashboard() {
        MainActivity.launch(context)
        finishSelf()
    }

    private fun gotoFAQ() {
        AdvancedWebViewActivity.start(context, "https://support.vendor.example/hc/en-us/sections/16933741444761")
        finishSelf()
    }

    private fun finishSelf() {
        // The finish waits 200 ms after the launch. If the view is already gone, nothing is posted
        // and the activity stays open.
        _binding?.root?.postDelayed({ activity?.finish() }, 200)
    }

    companion object {
        const val TAG = "CameraPair4Fragment"

        fun create(): CameraPair4Fragment { return CameraPair4Fragment() }
    }

    /**
     * The Handler is bound to the looper of the thread that creates it, here the main thread in
     * onCreateView.
     */
    class WeakHandler(outClass: WeakReference<CameraPair4Fragment>) : Handler() {
        @JvmField
        val outer : WeakReference<CameraPair4Fragment> = outClass

        override fun handleMessage(msg: Message) {
            AppLogger.log(TAG, "-------DoorbellHandle $msg")
        }
    }
}
