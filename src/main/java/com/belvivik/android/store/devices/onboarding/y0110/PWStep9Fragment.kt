/*
 * Shows the ninth wiring step, where continue replaces this fragment with step 10 in the same
 * container and cancel is handled by the onboarding activity. The binding is created in
 * onCreateView and cleared in onDestroyView, and listeners reach it only through safe calls.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator
import app.ui.binding.PairWiring5Binding

class PWStep9Fragment : BaseFragment() {

    //绑定视图
    private var binding: PairWiring5Binding? = null


    //去下一步
    private fun goNext() {
        // Uses the parent manager, so step 10 takes this fragment's place in contentFrame.
        FragmentNavigator.replaceFragment(
            fragmentManager = parentFragmentManager,
            fragment = PWStep10Fragment.newInstance(),
            containerId = ViewIds.contentFrame
        )
    }


    override fun initListeners(){
        // The cast throws if the host is not the onboarding activity.
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }
        // If the binding is null, no continue listener is attached.
        binding?.continueBtn?.setOnClickListener {
            goNext()
        }
    }


    override fun initViews() {
        setTitle(getString(StringResources.y0110_new_wiring_title_9))
        setActionText(getString(StringResources.dialog_action_cancel))


    }

    //CreateView 初始化binding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ):View? {
        // Inflated without attaching, so the returned root is added by the fragment manager.
        binding = PairWiring5Binding.inflate(inflater, container, false)
        return binding!!.root
    }


    //销毁视图时  clear 初始化的binding
    override fun onDestroyView() {
        // Releases the view hierarchy so it is not held after the view is destroyed.
        binding = null
        super.onDestroyView()
    }

    companion object {
        //静态实例对象方法
        fun newInstance(): PWStep9Fragment {
            return PWStep9Fragment()
        }
    }
}
