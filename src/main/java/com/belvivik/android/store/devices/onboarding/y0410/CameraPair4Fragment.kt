/*
 * Drives the screen that waits for the paired camera to report back, shows a loading animation,
 * and then switches to a success or failure state. loadDatas starts actionPairing, which checks
 * the bound-device info once and, if the token does not match yet, polls the view model after 60
 * seconds. Meanwhile initDataObserves watches the shared bound-device LiveData and can reach
 * success first. All UI updates go through mHandler, which onDestroyView clears so that queued
 * work cannot touch a released binding. The continue button's text records which state was
 * reached, and the click listener reads it back to choose the next step.
 */
package com.belvivik.android.store.devices.onboarding.y0410

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels

import app.ui.binding.CameraPair4Binding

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
import com.belvivik.android.store.container.onBoarding.y0410.CameraPair5Fragment
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder

import java.lang.ref.WeakReference

class CameraPair4Fragment : BaseFragment() {

    /**
     * Runnables posted with post or postDelayed run directly and never reach handleMessage, so
     * this handler only logs messages sent to it; outerRef is not read here.
     */
    class WeakHandler(val outerRef: WeakReference<CameraPair4Fragment>) : Handler() {
        override fun handleMessage(msg: Message) {
            Log.d(TAG, "-------DoorbellHandle $msg")
        }

    }

    companion object {
        const val TAG = "CameraPair4Fragment"
        fun create(): CameraPair4Fragment {
            return CameraPair4Fragment()
        }
    }

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!
    private var _binding: CameraPair4Binding? = null

    /**
     * Created together with the binding and nulled with it, so every mHandler?.post call silently
     * does nothing once the view is gone.
     */
    private var mHandler: WeakHandler? = null

    private val mCameraPairViewModel: CameraPairViewModel by activityViewModels()

    private fun actionPairing() {
        mHandler?.post {
            binding.connectIV.run {
                invalidate()
                visibility = View.VISIBLE
                startLoadingAnimation()
            }
            // If the token already matches here, success is shown after 500 ms; otherwise the view
            // model is asked about the bound status after 60000 ms, unless the observer reaches
            // success first.
            val info = StoreViewModelHolder.getBoundDeviceInfo().value
            if (mCameraPairViewModel.matchesDeviceToken(info?.token)) {
                mHandler?.postDelayed({
                    actionSuccess()
                }, 500)
            } else {
                mHandler?.postDelayed({
                    getDeviceBoundStatus()
                }, 60000)
            }
        }
    }

    /**
     * The success path can be reached from the 500 ms timer, the 60 s poll, or the LiveData
     * observer, so the null check covers callbacks that arrive after onDestroyView.
     */
    private fun actionSuccess() {
        // destroy binding , the fragment is going to exit;
        if (_binding == null) return
        // Cancels every pending runnable, including the 60 s poll, so a later failure callback
        // cannot overwrite the success state; the success UI runs at once and the continue button
        // returns 1500 ms later.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler?.post {
            binding.connectIV.success()
            binding.continueBtn.visibility = View.INVISIBLE
            binding.titleStep2.setText(StringResources.camera_step_3_5)
        }
        mHandler?.postDelayed({
            binding.continueBtn.visibility = View.VISIBLE
            binding.continueBtn.setText(StringResources.button_continue)
        }, 1500)
        mCameraPairViewModel.syncDeviceSn()
    }

    private fun actionFailed() {
        if (_binding == null) return
        mHandler?.post {
            binding.connectIV.let {
                it.fail()
                it.visibility = View.GONE
            }
            binding.group.visibility = View.VISIBLE
            binding.continueBtn.visibility = View.VISIBLE
            // This label is what the continue-button listener compares against to send the user
            // back to step 1 instead of forward.
            binding.continueBtn.setText(StringResources.button_action_finish)
            binding.titleStep2.setText(StringResources.camera_step_3_4)
        }
    }

    private fun getDeviceBoundStatus() {
        mCameraPairViewModel.deviceBoundStatus({
            actionSuccess()
        }, {
            actionFailed()
        })
    }

    private fun goHelpStep5(fromTag: String? = null) {
        val context = context ?: return
        val dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(LayoutResources.bottom_sheet_onboard_default)
        val customView = dialog.view
        val subTitleView = customView.findViewById<TextView>(ViewIds.subTitle)
        val subTitleView2 = customView.findViewById<TextView>(ViewIds.subTitle2)
        val subTitleView3 = customView.findViewById<TextView>(ViewIds.subTitle3)
        val noBtnView = customView.findViewById<MaterialButton>(ViewIds.noBtn)
        if (fromTag == "heardNothing") {
            subTitleView.setText(getText(StringResources.camera_step_4_1))
        } else {
            subTitleView.setText(getText(StringResources.camera_step_4_2))
            subTitleView2.visibility = View.VISIBLE
            subTitleView3.visibility = View.VISIBLE
        }
        subTitleView3.run {
            setOnClickListener {
                mHandler?.postDelayed({
                    gotoFAQ()
                }, 200)
            }
        }
        noBtnView.setOnClickListener {
            dialog.dismiss()
            mHandler?.postDelayed({
                gotoDashboard()
            }, 500)
        }
        dialog.show()
    }

    private fun goNext() {
        val frag = CameraPair5Fragment.newInstance()
        FragmentNavigator.replaceFragment(parentFragmentManager, frag, ViewIds.contentFrame)
    }

    /**
     * While true, the back callback swallows back presses, so the user cannot leave mid-pairing;
     * gotoStep1 clears it before it triggers back navigation itself.
     */
    private var shouldInterceptBackPress = true
    /**
     * Drops the stored device token first, so a new attempt does not match stale data. Then it
     * disables interception and calls systemBackPressed twice.
     */
    private fun gotoStep1() {
        mCameraPairViewModel.clearDeviceTokenInfo()
        // finish current
        shouldInterceptBackPress = false

        (activity as BaseActivity).systemBackPressed()
        (activity as BaseActivity).systemBackPressed()
    }

    private fun gotoDashboard() {
        MainActivity.start(context)
        finishSelf()
    }


    private fun gotoFAQ() {
        WebViewActivity.start(
            context,
            System.getProperty("onboarding.y0410.faq.url", "https://support.shop.example/hc/en-us/sections/16933741444761"),
        )
        finishSelf()
    }

    override fun initDataObserves() {
        // clear the old binding info
        StoreViewModelHolder.getBoundDeviceInfo().value = null
        StoreViewModelHolder.getBoundDeviceInfo().observe(viewLifecycleOwner) {
            it?.run {
                // A matching token triggers success and then copies sn, did, dsk and init_string
                // into the view model; a null sn or dsk is stored as an empty string.
                if (mCameraPairViewModel.matchesDeviceToken(it.token)) {
                    actionSuccess()
                    // update viewModel info
                    mCameraPairViewModel.deviceId = it.sn ?: ""
                    mCameraPairViewModel.did = it.did
                    mCameraPairViewModel.dsk = it.dsk ?: ""
                    mCameraPairViewModel.server = it.init_string
                }
            }
        }
    }

    override fun initListeners() {
        setActionListener {
            (activity as CameraPairActivity).actionForCancel()
        }
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object :
            OnBackPressedCallback(true) {
            // With interception off, the callback disables itself before forwarding, so the
            // activity's onBackPressed does not dispatch back into this same callback.
            override fun handleOnBackPressed() {
                if (shouldInterceptBackPress) {
                    Log.d("ChimePair5Fragment", "-----the backPressed intercept")
                } else {
                    // Disable the callback before passing the event
                    isEnabled = false
                    // Pass the back press event to the activity
                    activity?.onBackPressed()
                }
            }
        })
        binding.continueBtn.setOnClickListener {
            binding.continueBtn.let {
                // Compares the shown label with the finish string: after actionFailed it reads
                // finish and leads to gotoStep1, and any other label (the continue text set on
                // success) moves on to CameraPair5Fragment.
                if (it.text.toString() == getString(StringResources.button_action_finish)) {
                    gotoStep1()
                } else {
                    goNext()
                }
            }
        }
    }

    override fun initViews() {
        binding.headBar.backButton.visibility = View.GONE
        setTitle(getString(StringResources.camera_title_4))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View {
        _binding = CameraPair4Binding.inflate(inflater, container, false)
        // The handler uses the looper of the thread running onCreateView, so posted UI work runs
        // on the main thread.
        mHandler = WeakHandler(WeakReference(this@CameraPair4Fragment))
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending callbacks are removed before the binding is nulled, because any of them that
        // still ran would call binding and crash.
        mHandler?.removeCallbacksAndMessages(null)
        this._binding = null
        mHandler = null
    }

    private fun finishSelf() {
        // Does nothing when the view is already destroyed; otherwise it finishes the activity 200
        // ms later, posted on the root view.
        _binding?.let {
            it.root.postDelayed(
                {
                    activity?.finish()
                },
                200,
            )
        }
    }

    override fun loadDatas() {
        actionPairing()
    }
}
