/*
 * Runs the third wiring step: its next button opens the fourth step, and its help link opens a
 * wiring help article in WebViewActivity. Cancel goes to the host activity, as in the earlier
 * steps. The binding lives only between onCreateView and onDestroyView, so listeners reach it
 * through safe calls.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import android.content.Context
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
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.activity.WebViewActivity
import databinding.Y0110CameraWiring3Binding
import res.IdRes
import res.LayoutRes
import res.StringRes
import util.FragmentNavigator

class Y0110CameraWiring3Fragment : BaseFragment() {
    companion object {
        fun create() = Y0110CameraWiring3Fragment()
    }

    /**
     * Nulled in onDestroyView so the fragment does not hold views that no longer exist.
     */
    private var binding: Y0110CameraWiring3Binding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = Y0110CameraWiring3Binding.inflate(inflater, container, false)
        // Safe right after assignment because inflate returns a non-null binding.
        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        setTitle(getString(StringRes.y0110_wiring_title_3))
        setActionText(getString(StringRes.dialog_action_cancel))
    }

    override fun initListeners() {
        // The cast throws if the host is not Y0110CameraActivity.
        setActionListener {
            (activity as Y0110CameraActivity).actionForCancel()
        }

        binding?.nextButton?.setOnClickListener { goNext() }
        // requireContext throws IllegalStateException if the fragment has no context when the link
        // is clicked.
        binding?.helpLink?.setOnClickListener {
            WebViewActivity.start(requireContext(), "https://help.example/hc/en-us/articles/wired-doorbell-with-transformer-and-chime")
        }
    }

    private fun goNext() {
        // Navigates to the fourth step in contentFrame through the parent fragment manager.
        FragmentNavigator.navigate(parentFragmentManager, Y0110CameraWiring4Fragment.create(), IdRes.contentFrame)
    }

    private fun goHelpDialog() {
        val context: Context? = context
        if (context == null) return

        val dialogView = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(LayoutRes.bottom_sheet_onboard_default)
        val view = dialogView.view
        val subTitleView = view.findViewById<TextView>(IdRes.subTitle)
        subTitleView.setTextColor(Color.BLACK)
        val icon = view.findViewById<MaterialButton>(IdRes.noBtn)
        subTitleView.text = getText(StringRes.y0310_step_2_help)
        icon.setOnClickListener { dialogView.dismiss() }
        dialogView.show()
    }
}
