/*
 * Runs the second step of the same flow. It sets the title and a cancel action that delegates to
 * Y0310CameraActivity, and opens a help bottom sheet with step-two text. Continue replaces this
 * screen in the same container with Y0310Camera3Fragment. Unlike the first step, it checks no view
 * model state and keeps no handler, so the binding is its only lifecycle-bound state.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310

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
import databinding.Y0310Camera2Binding
import res.R
import util.FragmentNavigator

class Y0310Camera2Fragment: BaseFragment() {
    companion object {
        fun create(): Y0310Camera2Fragment {
            return Y0310Camera2Fragment()
        }
    }

    private var _binding: Y0310Camera2Binding? = null
    /**
     * Throws if it is read outside the onCreateView to onDestroyView window.
     */
    private val binding: Y0310Camera2Binding
        get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = Y0310Camera2Binding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        this.setTitle(getString(R.string.y0310_title_2))

        this.setActionText(getString(R.string.dialog_action_cancel))
    }

    override fun initListeners() {
        // The host must be Y0310CameraActivity, or the cast throws.
        this.setActionListener {
            (activity as Y0310CameraActivity).actionForCancel()
        }
        binding.nextBtn.setOnClickListener{ // 繼續
            // Navigates with no check or network call.
            goNext()
        }
        binding.helpBtn.setOnClickListener { //help
            this.goHelpDialog()
        }
    }

    private fun goHelpDialog() {
        // Returns without a dialog when the fragment has no context.
        val dialog = MaterialDialog(context?: return,BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(R.layout.bottom_sheet_onboard_default)

        val layout = dialog.view

        val textView = layout.findViewById<TextView>(R.id.subTitle)
        textView.setTextColor(Color.BLACK);
        val button = layout.findViewById<MaterialButton>(R.id.noBtn)
        // getText keeps the resource's styled spans.
        textView.text = getText(R.string.y0310_step_2_help)
        button.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun goNext() {
        // Uses the same container id as the first step, so the third screen takes this screen's
        // place.
        FragmentNavigator.replace(parentFragmentManager,Y0310Camera3Fragment.create(),R.id.contentFrame)
    }
}
