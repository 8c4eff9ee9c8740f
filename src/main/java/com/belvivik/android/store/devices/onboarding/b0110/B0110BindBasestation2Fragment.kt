/*
 * Shows the second base-station binding step, which only presents instructions. Continue moves to
 * the third step without making any request, and More opens the same two-hint bottom sheet as the
 * first step. The toolbar action hands cancelling to the hosting activity, which is cast to
 * B0110ChimeActivity and so must be of that type.
 */
package com.belvivik.android.store.devices.onboarding.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.ui.binding.BindStep2Binding2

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
import com.belvivik.android.store.widget.HintRecyclerView

class B0110BindBasestation2Fragment : BaseFragment() {

    companion object {
        const val TAG = "CameraPair1Fragment"
        fun create() = B0110BindBasestation2Fragment()
    }

    private var _binding: BindStep2Binding2? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Returns without showing anything when the fragment is not attached to a context.
     */
    private fun goHelpStep() {
        val context = context ?: return
        val dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(
            LayoutResources.bottom_sheet_common_hint
        )
        val content = dialog.getCustomView()
        val rv = content.findViewById<HintRecyclerView>(ViewIds.hintRv)
        val tv = content.findViewById<MaterialButton>(ViewIds.finishBtn)
        val data = listOf(
            resources.getString(StringResources.b0110_step_1_5),
            resources.getString(StringResources.b0110_step_1_6)
        )
        // Fills the sheet's list with the same two hints the first step uses; the Finish button
        // below only dismisses the sheet.
        rv.setDate(data)
        tv.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun initListeners() {
        setActionListener {
            (activity as B0110ChimeActivity).actionForCancel()
        }
        binding.continueBtn.setOnClickListener {
            goNext()
        }
        binding.moreBtn.setOnClickListener {
            goHelpStep()
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.b0110_title_2))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Unlike the first step, a null container is passed through as it is.
        _binding = BindStep2Binding2.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Navigation here is unconditional; nothing is checked or sent before leaving this step.
     */
    private fun goNext() {
        toNextFragment(B0110BindBasestation3Fragment.newInstance())
    }
}
