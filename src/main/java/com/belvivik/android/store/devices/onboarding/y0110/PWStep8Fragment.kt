/*
 * Shows the eighth wiring step, with continue leading to step 9 and a bottom button opening a help
 * page in WebViewActivity. The page address comes from a system property, with a built-in default,
 * and the page title is the app name. goHelpDialog builds a help bottom sheet from a shared
 * layout, sets its subtitle text and colour, and wires its no button to dismiss it. The binding is
 * created in onCreateView and released in onDestroyView.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.base.WebViewActivity
import com.belvivik.android.store.util.FragmentNavigator
import app.ui.binding.PairWiringBinding4

class PWStep8Fragment : BaseFragment() {

    //绑定视图
    private var binding: PairWiringBinding4? = null


    //显示帮助Dialog
    private fun goHelpDialog() {
        // Stops when detached, because requireContext would throw.
        context ?: return
        // Wrap-content bottom sheet; the custom layout is set here so getCustomView below can find
        // its subviews.
        val bottomSheet = MaterialDialog(requireContext(), BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
            customView(LayoutResources.bottom_sheet_onboard_default)
        }
        val customView = bottomSheet.getCustomView()
        // The subtitle is forced to black, whatever colour the layout gives it.
        val sumTitle = customView.findViewById<TextView>(ViewIds.subTitle).apply {
            setTextColor(Color.BLACK)
        }
        val noBtn = customView.findViewById<MaterialButton>(ViewIds.noBtn)
        // getText keeps any styling in the string resource, unlike getString.
        sumTitle.text = getText(StringResources.y0310_step_2_help)

        // The no button only closes the sheet and takes no other action.
        noBtn.setOnClickListener {
            bottomSheet.dismiss()
        }
        bottomSheet.show()
    }


    //去下一步
    private fun goNext() {
        FragmentNavigator.replaceFragment(
            fragmentManager = parentFragmentManager,
            fragment = PWStep9Fragment.newInstance(),
            containerId = ViewIds.contentFrame
        )
    }


    override fun initListeners(){
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }

        // Safe calls mean no listeners are attached if the binding is absent.
        binding?.continueButton?.setOnClickListener {
            goNext()
        }

        binding?.bottomButton?.setOnClickListener {
            // The click happens while the view is attached, so requireContext is expected to
            // succeed here.
            WebViewActivity.start(
                requireContext(),
                System.getProperty("onboarding.y0110.pw.wiring.url", "https://help.example/articles/connect-wired-doorbell-with-transformer-and-chime"),
                getString(StringResources.app_name)
            )
        }



    }


    override fun initViews() {
        setTitle(getString(StringResources.y0110_new_wiring_title_8))
        setActionText(getString(StringResources.dialog_action_cancel))


    }

    //CreateView 初始化binding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ):View? {
        // Inflated without attaching, so the fragment manager adds the root to the container.
        binding = PairWiringBinding4.inflate(inflater, container, false)
        return binding!!.root
    }


    //销毁视图时  clear 初始化的binding
    override fun onDestroyView() {
        // Drops the view references once the view is gone; the listeners use safe calls on the
        // binding.
        binding = null
        super.onDestroyView()
    }

    companion object {
        //静态实例对象方法
        fun newInstance(): PWStep8Fragment {
            return PWStep8Fragment()
        }
    }
}
