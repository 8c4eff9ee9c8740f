/*
 * Second onboarding screen of the chime setup. It sets the title and a cancel action, and its two
 * buttons either move on to B0110Chime3Fragment or open a bottom-sheet dialog that lists two help
 * steps. The view binding exists only between onCreateView and onDestroyView, so every listener
 * and view access needs the view to have been created first.
 */
package com.belvivik.android.store.devices.onboarding.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.ChimeSetupBinding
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

class B0110Chime2Fragment : BaseFragment() {
    /**
     * Holds the inflated layout while the view exists. It is set back to null in onDestroyView so
     * the fragment does not keep a destroyed view tree.
     */
    private var _binding: ChimeSetupBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    override fun initViews() {
        setTitle(getString(StringResources.b0110_title_2))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun initListeners() {
        // The host activity handles cancel. The cast throws ClassCastException if any other
        // activity hosts this fragment.
        setActionListener { (activity as B0110ChimeActivity).actionForCancel() }
        with (binding) {
            continueBtn.setOnClickListener { goNext() }
            moreBtn.setOnClickListener { goHelpStep() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ChimeSetupBinding.inflate(inflater, container, false);
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Jump to the next page
     */
    private fun goNext() = toNextFragment(B0110Chime3Fragment.newInstance())

    /**
     * Show help steps
     */
    private fun goHelpStep() {
        context?.run {
            // The sheet is shown only while the fragment has a context. With no context, run is
            // skipped and the tap does nothing.
            MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
                customView(LayoutResources.bottom_sheet_common_hint)
                val contentView = getCustomView()
                val hintList = contentView.findViewById<HintRecyclerView>(ViewIds.hintRv)
                val finishButton = contentView.findViewById<MaterialButton>(ViewIds.finishBtn)
                // The qualified this picks the fragment's resources rather than those of the
                // dialog or context receivers around this block.
                hintList.setDate(listOf(
                        this@B0110Chime2Fragment.resources.getString(StringResources.b0110_step_1_5),
                        this@B0110Chime2Fragment.resources.getString(StringResources.b0110_step_1_6),
                ))
                // Finish only closes the sheet, and the fragment stays on this step.
                finishButton.setOnClickListener { dismiss() }
            }
        }
    }

    companion object {
        const val TAG = "CameraPair1Fragment"
        fun newInstance() = B0110Chime2Fragment()
    }
}
