/*
 * Shows the second Y0910 camera screen, whose Next button always replaces it in contentFrame with
 * Y0910Camera3Fragment without checking any token. Help opens a bottom sheet with the step 2 text,
 * and cancel is handed to the host Y0910CameraActivity. The binding is valid only between
 * onCreateView and onDestroyView.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0910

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
import databinding.Y0910Camera2Binding
import dialog.FragmentNavigator
import res.IdRes
import res.LayoutRes
import res.StringRes

class Y0910Camera2Fragment : BaseFragment() {
    companion object {
        fun newInstance(): Y0910Camera2Fragment {
            val fragment = Y0910Camera2Fragment()
            return fragment
        }
    }

    private var _binding: Y0910Camera2Binding? = null
    /**
     * Throws if read outside the view's lifetime, which ends in onDestroyView when the binding is
     * set back to null.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = Y0910Camera2Binding.inflate(inflater, container, false).let {
        _binding = it
        it.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        setTitle(getString(StringRes.y0310_title_2))
        setActionText(getString(StringRes.dialog_action_cancel))
    }

    override fun initListeners() {
        // Casting the host to Y0910CameraActivity means any other host activity throws
        // ClassCastException when cancel is tapped.
        setActionListener {
            (activity as Y0910CameraActivity).actionForCancel()
        }

        // Unlike the first screen, advancing here has no precondition, so tapping Next always
        // navigates.
        binding.nextButton.setOnClickListener {
            goNext()
        }

        binding.helpButton.setOnClickListener {
            goHelpDialog()
        }
    }

    private fun goNext() {
        // Replacing in the parent manager destroys this fragment's view, which clears the binding
        // through onDestroyView.
        FragmentNavigator.replace(parentFragmentManager,
            Y0910Camera3Fragment.newInstance(),
            IdRes.contentFrame)
    }

    private fun goHelpDialog() {
        // Without a context the sheet is skipped silently; otherwise noBtn is wired only to
        // dismiss it.
        context?.let { ctx ->
            MaterialDialog(ctx, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(LayoutRes.bottom_sheet_onboard_default).apply {
                view.apply {
                    findViewById<TextView>(IdRes.subTitle).apply {
                        setTextColor(Color.BLACK)
                        text = getText(StringRes.y0310_step_2_help)
                    }
                    findViewById<MaterialButton>(IdRes.noBtn).setOnClickListener {
                        dismiss()
                    }
                }
            }.show()
        } ?: return
    }
}
