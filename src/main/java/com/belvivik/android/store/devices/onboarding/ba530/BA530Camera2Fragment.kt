/*
 * Second BA530 onboarding screen: it plays an animation from a raw resource, replaces itself with
 * the step-three fragment on continue, and offers the same cancel and bottom-sheet help behavior
 * as step one, with step-two text. Unlike step one it reads no view-model state and holds no
 * handler; only the view binding follows the view lifecycle.
 */
package com.belvivik.android.store.devices.onboarding.ba530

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
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.RawResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator
import app.ui.binding.PairFragmentBinding

class BA530Camera2Fragment : BaseFragment() {


    private var _binding: PairFragmentBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; access outside that window throws a
     * NullPointerException.
     */
    private inline val binding get() = _binding!!


    override fun initViews() {
        setTitle(getString(StringResources.y0310_title_2))
        setActionText(getString(StringResources.dialog_action_cancel))
        binding.animView.setAnimation(RawResources.ba530_hxd)
    }

    override fun initListeners() {
        // The cast throws unless the host is BA530CameraActivity.
        setActionListener {
            (this.activity as BA530CameraActivity).actionForCancel()
        }
        binding.continueBtn.setOnClickListener {
            // Continue has no precondition on this screen and always advances.
            goNext()
        }
        binding.bottomContent.setOnClickListener {
            goHelpDialog()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = PairFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        // Cleared so the destroyed view hierarchy is not held while the fragment instance remains.
        super.onDestroyView()
    }

    private fun goNext() {
        // Replaces this fragment in contentFrame with a fresh step-three instance.
        FragmentNavigator.replaceFragment(parentFragmentManager, BA530Camera3Fragment.create(), ViewIds.contentFrame)
    }

    private fun goHelpDialog() {
        // Does nothing without a context; otherwise shows the shared onboarding bottom sheet with
        // the step-two help text in black and a button that dismisses it.
        context?.let {
            BottomSheet(LayoutMode.WRAP_CONTENT).let { layoutMode ->
                MaterialDialog(it, layoutMode).customView(viewRes = LayoutResources.bottom_sheet_onboard_default).let { dialog ->
                    val customView = dialog.view
                    customView.findViewById<TextView>(ViewIds.subTitle).apply {
                        setTextColor(Color.BLACK)
                    }.let { subTitle ->
                        customView.findViewById<MaterialButton>(ViewIds.noBtn).let { noButton ->
                            subTitle.setText(getText(StringResources.y0310_step_2_help))
                            noButton.setOnClickListener {
                                dialog.dismiss()
                            }
                            dialog.show()
                        }
                    }
                }
            }
        }
    }

    companion object {
        fun create(): BA530Camera2Fragment = BA530Camera2Fragment()
    }

}
