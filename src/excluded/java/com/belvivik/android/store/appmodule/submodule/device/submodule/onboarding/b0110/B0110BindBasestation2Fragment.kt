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
import databinding.B0110BindBasestation2Binding
import res.R

class B0110BindBasestation2Fragment : BaseFragment() {

    companion object FragmentFactory {
        const val TAG = "CameraPair1Fragment"

        fun create(): B0110BindBasestation2Fragment {
            return B0110BindBasestation2Fragment()
        }
    }

    private var _binding: B0110BindBasestation2Binding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding
        get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = B0110BindBasestation2Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view tree, which the fragment may outlive while on the
        // back stack.
        _binding = null
    }

    override fun initViews() {
        setTitle(getString(R.string.b0110_title_2))
        setActionText(getString(R.string.dialog_action_cancel))
    }

    override fun initListeners() {
        // Cancelling is handed to the host, so this step must run inside B0110ChimeActivity or the
        // cast fails.
        setActionListener {
            (activity as B0110ChimeActivity).actionForCancel()
        }

        binding.nextButton.setOnClickListener {
            // Step 1 only navigates here once a device token is held, so this step moves on
            // without checking.
            goNext()
        }

        binding.helpButton.setOnClickListener {
            goHelpStep()
        }
    }

    private fun goNext() {
        toNextFragment(B0110BindBasestation3Fragment.create())
    }

    private fun goHelpStep() {
        // A detached fragment has no context, so the sheet is silently not shown.
        val ctx = context ?: return
        val sheetDialog = MaterialDialog(ctx, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(R.layout.bottom_sheet_common_hint)

        val mRecyclerView = sheetDialog.view.findViewById<HintRecyclerView>(R.id.hintRv)
        val mConfirmBn = sheetDialog.view.findViewById<MaterialButton>(R.id.finishBtn)

        // The hint strings are the same two step-1 resources used by step 1, so both steps show
        // identical help text.
        val list = listOf(resources.getString(R.string.b0110_step_1_5), resources.getString(R.string.b0110_step_1_6))
        mRecyclerView.setDate(list)

        // The sheet closes only through this button or the sheet's own dismissal.
        mConfirmBn.setOnClickListener {
            sheetDialog.dismiss()
        }

        sheetDialog.show()
    }
}
