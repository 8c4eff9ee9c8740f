/*
 * Third wiring step. The continue button replaces this screen with step four. A second button
 * opens a web page with wiring help, whose address is read from the onboarding.y0110.wp.wiring.url
 * system property, with a built-in default when the property is not set. Cancel is handed to the
 * host onboarding activity. The binding exists only between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.binding.PairWiringBinding4
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.base.WebViewActivity
import com.belvivik.android.store.util.FragmentNavigator

class WPStep3Fragment : BaseFragment() {
    companion object {
        fun create(): WPStep3Fragment = WPStep3Fragment()
    }

    private var binding: PairWiringBinding4? = null

    override fun initViews() {
        setTitle(getString(StringResources.y0110_wiring_title_3))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }
        // Safe calls mean no listener is attached if the binding is null when this runs.
        binding?.continueButton?.setOnClickListener { goNext() }
        binding?.bottomButton?.setOnClickListener {
            // requireContext throws if the fragment is not attached when the button is tapped. The
            // page title is the app name, not the step title.
            WebViewActivity.start(
                context = requireContext(),
                url = System.getProperty("onboarding.y0110.wp.wiring.url", "https://support.example/hc/en-us/articles/How-to-Connect-Your-Wired-Doorbell-With-Transformer-and-Chime"),
                title = getString(StringResources.app_name),
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PairWiringBinding4.inflate(inflater, container, false)
        // Returned through !! right after it is assigned, so it is non-null at this point.
        return binding!!.root
    }

    private fun goHelpDialog() {
        val ctx = context ?: return
        val dialog = MaterialDialog(ctx, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(LayoutResources.bottom_sheet_onboard_default)
        val dialogLayout: View = dialog.view
        val subTitle = dialogLayout.findViewById<TextView>(ViewIds.subTitle)
        subTitle.setTextColor(Color.BLACK)
        val noBtn = dialogLayout.findViewById<MaterialButton>(ViewIds.noBtn)
        subTitle.text = getText(StringResources.y0310_step_2_help)
        noBtn.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun onDestroyView() {
        // The binding is dropped together with the view, while the fragment instance itself may
        // stay alive.
        binding = null
        super.onDestroyView()
    }

    private fun goNext() {
        // Replaces this fragment in contentFrame with a new step four instance.
        FragmentNavigator.replaceFragment(
            fragmentManager = parentFragmentManager,
            fragment = WPStep4Fragment.create(),
            containerId = ViewIds.contentFrame,
        )
    }
}
