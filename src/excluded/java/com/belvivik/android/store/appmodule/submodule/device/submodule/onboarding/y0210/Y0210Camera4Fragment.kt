/*
 * Runs one camera pairing step: it shows a loading animation, waits for bound-device info whose
 * token matches the view model's, then switches the action button to continue or to finish. The
 * result arrives by two paths. One is an observer on DeviceBoundStore's info state. The other is a
 * delayed check posted on CameraPairHandler, which either succeeds after 500 ms or asks the view
 * model to unbind the token after 60 s. The binding and handler exist only between onCreateView
 * and onDestroyView, so every use is null-safe. Back presses are swallowed until gotoStep1 lifts
 * the flag.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0210

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels

import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.other.util.DeviceBoundStore

import databinding.Camera4Binding

import dialog.AppLogger
import dialog.FragmentNavigator

import res.IdRes
import res.StringRes

import java.lang.ref.WeakReference

class Y0210Camera4Fragment : BaseFragment() {
    private var binding: Camera4Binding? = null
    private var handler: CameraPairHandler? = null

    private val mCameraPairViewModel: Y0210CameraViewModel by activityViewModels()

    /**
     * Stays true while pairing, so back presses only log; only gotoStep1 sets it to false.
     */
    private var shouldInterceptBackPress = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = Camera4Binding.inflate(inflater, container, false)
        handler = CameraPairHandler(WeakReference(this))
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the pending 500 ms or 60 s runnables so they cannot fire after the view is gone.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        binding = null
    }

    override fun initViews() {
        binding?.actionBar?.backButton?.visibility = View.GONE
        setTitle(getString(StringRes.y0210_title_4))
        setActionText(getString(StringRes.dialog_action_cancel))
        binding?.hintRecyclerView?.let {
            it.setDate(
                listOf(
                    resources.getString(StringRes.y0210_step_4_4),
                    resources.getString(StringRes.y0210_step_4_5),
                    resources.getString(StringRes.y0210_step_4_6),
                )
            )
        }
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0210CameraActivity).actionForCancel()
        }

        // Tied to viewLifecycleOwner, so the callback is removed together with the view.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (shouldInterceptBackPress) {
                    AppLogger.log(TAG, "-----the backPressed intercept")
                } else {
                    // Disabling first stops onBackPressed from dispatching back into this callback
                    // again.
                    isEnabled = false
                    (activity)?.onBackPressed()
                }
            }
        })
        binding?.actionButton?.setOnClickListener {
            // The button text picks the branch: the finish text set by actionFailed leads to
            // gotoStep1, and any other text, such as continue after success, leads to goNext.
            if (binding?.actionButton?.text.toString() == getString(StringRes.button_action_finish)) {
                gotoStep1()
            } else {
                goNext()
            }
        }
    }

    private fun gotoStep1() {
        mCameraPairViewModel.clearDeviceToken()
        // Must be cleared before the systemBackPressed calls so this fragment's callback passes
        // those presses on instead of swallowing them.
        shouldInterceptBackPress = false
        (activity as BaseActivity).systemBackPressed()
        (activity as BaseActivity).systemBackPressed()
    }

    override fun initDataObserves() {
        DeviceBoundStore.Instance.infoState().observe(viewLifecycleOwner) {
            it?.let {
                // Info carrying any other token is ignored. A missing sn or dsk is stored as an
                // empty string.
                if (mCameraPairViewModel.isSameDeviceToken(it.token)) {
                    actionSuccess()
                    mCameraPairViewModel.deviceId = it.sn ?: ""
                    mCameraPairViewModel.did = it.did
                    mCameraPairViewModel.dsk = it.dsk ?: ""
                    mCameraPairViewModel.server = it.init_string
                }
            }
        }
    }

    override fun loadDatas() {
        actionPairing()
    }

    private fun actionPairing() {
        // Posted rather than run directly, so the loading view is touched on the handler's looper
        // after the current work finishes.
        handler?.post {
            val loadingView = binding?.loadingView
            loadingView?.let {
                loadingView.invalidate()
                loadingView.visibility = View.VISIBLE
                loadingView.startLoadingAnimation()
            }

            val deviceBoundInfo = DeviceBoundStore.Instance.infoState().value
            // If a matching token is already stored, success follows after 500 ms. Otherwise,
            // after 60000 ms, unbindToken's callbacks choose success or failure. An earlier match
            // from the observer cancels that timeout through actionSuccess.
            if (mCameraPairViewModel.isSameDeviceToken(deviceBoundInfo?.token)) {
                handler?.postDelayed({
                    actionSuccess()
                }, 500)
            } else {
                handler?.postDelayed({
                    getDeviceBoundStatus()
                }, 60000L) // timeout 1 minute
            }
        }
    }

    private fun getDeviceBoundStatus() {
        mCameraPairViewModel.unbindToken(
            { actionSuccess() },
            { actionFailed() },
        )
    }

    private fun actionSuccess() {
        // Removes every pending handler runnable, including the 60 s timeout, so a late
        // getDeviceBoundStatus cannot follow a success.
        handler?.removeCallbacksAndMessages(null)
        binding?.root?.post {
            binding?.loadingView?.success()
            binding?.actionButton?.visibility = View.INVISIBLE
            binding?.stepText?.setText(StringRes.y0210_step_4_7)
        }
        // The button is hidden at once and reappears 1500 ms later with the continue text, which
        // routes the next click to goNext.
        binding?.root?.postDelayed({
            binding?.actionButton?.visibility = View.VISIBLE
            binding?.actionButton?.setText(StringRes.button_continue)
        }, 1500.toLong())
        mCameraPairViewModel.saveSerialNumber()
    }

    private fun actionFailed() {
        // Shows the finish text so the next click of the action button runs gotoStep1.
        binding?.root?.post {
            binding?.loadingView?.fail()
            binding?.loadingView?.visibility = View.GONE
            binding?.group?.visibility = View.VISIBLE
            binding?.actionButton?.visibility = View.VISIBLE
            binding?.actionButton?.setText(StringRes.button_action_finish)
            binding?.stepText?.setText(StringRes.y0210_step_4_2)
        }
    }

    private fun goNext() {
        FragmentNavigator.navigateTo(
            parentFragmentManager,
            Y0210Camera5Fragment.newInstance(),
            IdRes.contentFrame,
        )
    }

    /**
     * Holds the fragment only weakly. Runnables posted to it bypass handleMessage, which only logs
     * any message it receives.
     */
    class CameraPairHandler(@JvmField val outClass: WeakReference<Y0210Camera4Fragment>) : Handler() {

        override fun handleMessage(msg: Message) {
            AppLogger.log(
                TAG,
                "-------DoorbellHandle $msg"
            )
        }
    }

    companion object {
        const val TAG = "CameraPair4Fragment"

        fun newInstance(): Y0210Camera4Fragment {
            val fragment = Y0210Camera4Fragment()
            return fragment
        }
    }
}
