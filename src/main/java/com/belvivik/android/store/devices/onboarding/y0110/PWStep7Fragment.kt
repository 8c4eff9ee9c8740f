/*
 * Shows the seventh wiring step, where the continue button swaps this fragment for step 8 in the
 * same container and cancel is passed to the onboarding activity. The binding is held in a
 * nullable field behind a non-null getter, valid only between onCreateView and onDestroyView.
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
import app.ui.binding.PairWiringBinding3

class PWStep7Fragment : BaseFragment() {

    //绑定视图
    private var _binding: PairWiringBinding3? = null
    /**
     * Throws NullPointerException if read outside the view's lifetime, so initListeners must run
     * while the view exists.
     */
    private val binding get() = _binding!!


    //去下一步
    private fun goNext() {
        // Uses the parent manager, so step 8 takes this fragment's place in contentFrame.
        FragmentNavigator.replaceFragment(
            fragmentManager = parentFragmentManager,
            fragment = PWStep8Fragment.newInstance(),
            containerId = ViewIds.contentFrame
        )
    }


    override fun initListeners(){
        // The cast throws if the host is not the onboarding activity.
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }

        binding.continueBtn.setOnClickListener {
            goNext()
        }
    }


    override fun initViews() {
        setTitle(getString(StringResources.y0110_new_wiring_title_7))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    //CreateView 初始化binding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ):View {
        _binding = PairWiringBinding3.inflate(inflater, container, false)
        return binding.root
    }

    //析构方法
    override fun onDestroyView() {
        // Clearing the field makes any later binding access fail fast through the getter.
        _binding = null
        super.onDestroyView()
    }

    companion object {
        //静态实例对象方法
        fun newInstance(): PWStep7Fragment {
            return PWStep7Fragment()
        }
    }
}
