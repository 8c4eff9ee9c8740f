/*
 * Shows the second chime onboarding step. The view binding exists only between onCreateView and
 * onDestroyView, and initViews and initListeners read it inside that window. Cancel goes to the
 * hosting B0110ChimeActivity, the next button pushes the third step, and the help button opens a
 * bottom sheet listing two hint strings.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.other.widget.HintRecyclerView
import databinding.B0110Chime2Binding
import res.R

class B0110Chime2Fragment  : BaseFragment() {
    private var _binding: B0110Chime2Binding? = null
    /**
     * Non-null accessor that throws a NullPointerException if it is read before onCreateView or
     * after onDestroyView.
     */
    private val binding: B0110Chime2Binding get() = _binding!!
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false for attachToRoot leaves attaching the view to the fragment manager.
        _binding = B0110Chime2Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed view hierarchy while the fragment instance
        // itself may still live.
        _binding = null
    }

    override fun initViews() {
        setTitle(this@B0110Chime2Fragment.getString(R.string.b0110_title_2))
        setActionText(this@B0110Chime2Fragment.getString(R.string.dialog_action_cancel))
    }

    override fun initListeners() {
        // The cast assumes the host is B0110ChimeActivity; any other host throws a
        // ClassCastException on cancel.
        setActionListener {
            (activity as B0110ChimeActivity).actionForCancel()
        }
        binding.nextBtn.setOnClickListener {
            goNext()
        }
        binding.helpBtn.setOnClickListener {
            goHelpStep()
        }
    }

    private fun goHelpStep(){
        // When the fragment is detached, context is null and no dialog is shown.
        context?.let {
            MaterialDialog(it, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
                customView(R.layout.bottom_sheet_common_hint)
                // The dialog's view holds the inflated custom layout, so the hint list and finish
                // button are looked up inside it.
                val verificationLayout = this.view
                // The two step strings are shown in list order.
                verificationLayout.findViewById<HintRecyclerView>(R.id.hintRv).apply { setDate(listOf(this@B0110Chime2Fragment.resources.getString(R.string.b0110_step_1_5),
                    this@B0110Chime2Fragment.resources.getString(R.string.b0110_step_1_6)
                ))
                }
                verificationLayout.findViewById<MaterialButton>(R.id.finishBtn).setOnClickListener { dismiss() }
            }
        }
    }

    companion object{
        const val TAG = "CameraPair1Fragment"
        /**
         * Takes no arguments, so the step carries no state in its arguments bundle.
         */
        fun create() : B0110Chime2Fragment {
            return B0110Chime2Fragment()
        }
    }

    private fun goNext() {
        toNextFragment(B0110Chime3Fragment.create())
    }
}
