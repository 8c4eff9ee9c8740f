/*
 * Shows the sixth wiring step and makes sure the activity-shared view model holds token info
 * before moving on to step 7. The continue button reuses an existing token or asks the view model
 * to create one, showing a loading state while it waits. If creation fails, a dialog that cannot
 * be dismissed sends the user to the main screen. The host activity is then finished after a short
 * delay posted on a main-looper handler. The binding lives from onCreateView to onDestroyView, and
 * the handler is cleared in onDestroy.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import app.ui.binding.PairWiringBinding2

class PWStep6Fragment : BaseFragment() {

    private var binding: PairWiringBinding2? = null
    private var mHandler: Handler? = null
    /**
     * Scoped to the activity, so a token created here stays visible to the other steps hosted by
     * the same activity.
     */
    private val pairViewModel by activityViewModels<Y0110CameraViewModel>()


    //初始化绑定事件
    override fun initListeners() {

        // Cancel is handled by the host; the cast throws if this fragment is placed in any other
        // activity.
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }

        // Safe calls mean no listener is attached if the binding is not yet created.
        binding?.continueBtn?.setOnClickListener {
            // When a token already exists, for example after coming back from step 7, the step
            // advances at once without a new request.
            if (pairViewModel.tokenInfo != null) {
                goNext()
                return@setOnClickListener
            }

            // The view model's subscriptions are cleared before each new createToken call.
            pairViewModel.clearSubscriptions()
            showLoading()
            pairViewModel.createToken(
                onSuccess = {
                    goNext()
                    hideLoading()
                },
                onError = {
                    actionForNoToken()
                    hideLoading()
                }
            ) {

            }
        }
    }


    //没有得到Token信息
    fun actionForNoToken() {
        // Stops when the fragment is detached, because requireContext below would throw.
        context ?: return
        DialogUtils.createDialog(
            requireContext(),
            positiveText = getString(StringResources.dialog_action_ok),
            positiveCallback = {
                gotoDashboard()
            },
            message = getString(StringResources.something_wrong),
            cancelable = false,
            cancelOnTouchOutside = false,
        )
    }


    //去下一步
    fun goNext(){
        FragmentNavigator.replaceFragment(
            fragmentManager = parentFragmentManager,
            fragment = PWStep7Fragment.newInstance(),
            containerId = ViewIds.contentFrame
        )
    }


    //去首页
    private fun gotoDashboard() {
        // Opens the main screen first, then schedules the host activity to finish.
        MainActivity.start(context)
        finishSelf()
    }


    //CreateView 初始化binding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ):View? {
        binding = PairWiringBinding2.inflate(inflater, container, false)
        // Main-looper handler so the delayed finish runs on the UI thread.
        mHandler = Handler(Looper.getMainLooper())
        return binding!!.root
    }


    //初始化界面属性
    override fun initViews() {
        setTitle(getString(StringResources.y0110_new_wiring_title_6))
        setActionText(getString(StringResources.dialog_action_cancel))

    }

    //析构方法
    override fun onDestroy() {
        // Drops a finish still pending from finishSelf once this fragment is destroyed.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }

    //销毁视图时  clear 初始化的binding
    override fun onDestroyView() {
        // Release the view hierarchy; the listeners reach the binding only through safe calls.
        binding = null
        super.onDestroyView()
    }


    //delay 后关闭当前页面
    private fun finishSelf() {
        // Finishes after 200 ms, and does nothing if the fragment is no longer attached by then.
        mHandler?.postDelayed({
            activity?.finish()
        }, 200)
    }

    companion object {
        //静态实例对象方法
        fun newInstance(): PWStep6Fragment {
            return PWStep6Fragment()
        }
    }
}
