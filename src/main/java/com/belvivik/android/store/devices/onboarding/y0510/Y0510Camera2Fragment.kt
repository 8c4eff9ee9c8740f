/*
 * Runs the second step of the Y0510 camera onboarding flow, using the same layout pattern and
 * cancel action as the first step. Unlike step 1, Continue checks nothing and always replaces the
 * content frame with Y0510Camera3Fragment. The help link opens the common hint bottom sheet filled
 * with the step 2 hint strings.
 */
package com.belvivik.android.store.devices.onboarding.y0510

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.widget.HintRecyclerView
import app.ui.binding.PairFragmentBinding

class Y0510Camera2Fragment:BaseFragment(){

    /**
     * Non-null only while the view exists, and cleared in onDestroyView so the view is not
     * retained.
     */
    private var _binding: PairFragmentBinding? = null
    private val binding: PairFragmentBinding get() = _binding!!

    companion object {
        fun newInstance(): Y0510Camera2Fragment {
            return Y0510Camera2Fragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View  {
        _binding = PairFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun initListeners() {
        // Assumes the host is Y0510CameraActivity; any other host makes this cast throw
        // ClassCastException.
        setActionListener { (activity as Y0510CameraActivity).actionForCancel() }

        binding.continueBtn.setOnClickListener {
            goNext()
        }
        binding.bottomContent.setOnClickListener {
            goHelpDialog()
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0510_title_2))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    private fun goHelpDialog() {
        // Returns without showing anything if the fragment is detached when the help link is
        // tapped.
        val context = context ?: return
        val bottomSheetDialog = context.let {
            MaterialDialog(it, BottomSheet(LayoutMode.WRAP_CONTENT))
                .customView(LayoutResources.bottom_sheet_common_hint)
        }
        val bottomSheetView = bottomSheetDialog.view
        val hintRv = bottomSheetView.findViewById<HintRecyclerView>(ViewIds.hintRv)
        val finishBtn = bottomSheetView.findViewById<MaterialButton>(ViewIds.finishBtn)
        // Reuses the same hint sheet layout as step 1, but passes this step's two strings.
        hintRv.setDate(listOf(resources.getString(StringResources.y0510_step_2_2), resources.getString(StringResources.y0510_step_2_3)))
        finishBtn.setOnClickListener { bottomSheetDialog.dismiss() }
        bottomSheetDialog.show()
    }

    private fun goNext() {
        // Swaps in step 3 within the same container id, so step 2's view is destroyed.
        FragmentNavigator.replaceFragment(parentFragmentManager, Y0510Camera3Fragment.newInstance(), ViewIds.contentFrame)

    }

}
