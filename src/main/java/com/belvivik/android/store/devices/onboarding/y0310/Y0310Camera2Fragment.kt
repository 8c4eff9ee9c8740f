/*
 * Second screen of the camera onboarding flow: it plays a step animation, and its continue button
 * moves on to step three without any check. Its cancel action and help bottom sheet work the same
 * way as in the first step. The view binding exists only while the fragment has a view.
 */
package com.belvivik.android.store.devices.onboarding.y0310

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.binding.PairFragmentBinding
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

class Y0310Camera2Fragment : BaseFragment() {

    companion object {
        fun newInstance() = Y0310Camera2Fragment()
    }

    private var _binding : PairFragmentBinding? = null
    /**
     * Throws if read outside the span from onCreateView to onDestroyView, because _binding is
     * cleared there.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding =  PairFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0310_title_2))

        setActionText(getString(StringResources.dialog_action_cancel))

        // Loads this step's animation from a raw resource into the animation view.
        binding.animView.setAnimation(RawResources.y0310_hxd)

    }

    override fun initListeners() {
        // Hands cancel to the host activity, which must be Y0310CameraActivity or this cast
        // throws.
        setActionListener {
            (activity as Y0310CameraActivity).actionForCancel()
        }

        // Unlike step one, this step does not check any token before moving on.
        binding.continueBtn.setOnClickListener {
            goNext()
        }
        binding.bottomContent.setOnClickListener {
            goHelpDialog()
        }
    }

    private fun goHelpDialog(){
        context?.let{
            // Bottom sheet with the step-two help text and a button that only dismisses it.
            MaterialDialog(it, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
                customView(LayoutResources.bottom_sheet_onboard_default)
                val subTitle = view.findViewById<TextView>(ViewIds.subTitle)
                subTitle.setTextColor(Color.BLACK)
                val no = view.findViewById<MaterialButton>(ViewIds.noBtn)
                subTitle.text = getText(StringResources.y0310_step_2_help)
                no.setOnClickListener {
                    dismiss()
                }
            }
        }
    }

    private fun goNext(){
        // Puts step three into contentFrame in place of this fragment.
        FragmentNavigator.replaceFragment(
            parentFragmentManager, Y0310Camera3Fragment.newInstance(), ViewIds.contentFrame)
    }
}
