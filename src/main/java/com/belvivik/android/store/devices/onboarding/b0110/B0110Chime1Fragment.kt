/*
 * Shows the second chime step, with a cancel action and a continue button. The continue button
 * checks the shared B0110ChimeViewModel. If it holds no token info yet, the button requests a
 * token for the device stored by the previous step and then binds that device. After binding, or
 * straight away when token info exists, it moves to B0110Chime2Fragment. A separate button opens a
 * bottom sheet with two help hints.
 */
package com.belvivik.android.store.devices.onboarding.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.ui.binding.ChimeBinding
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.HintRecyclerView

class B0110Chime1Fragment : BaseFragment() {

    companion object {
        const val TAG = "CameraPair1Fragment"
        fun newInstance() = B0110Chime1Fragment()
    }

    private val viewModel: B0110ChimeViewModel by activityViewModels()

    /*
    private value*/

    private var _binding: ChimeBinding? = null
    /**
     * Throws if read outside the onCreateView to onDestroyView window.
     */
    private val binding: ChimeBinding get() = _binding!!

    /*
    initiate View*/

    override fun initViews() {
        setTitle(getString(StringResources.b0110_title_1))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun initListeners() {
        // The cast throws if this fragment is hosted by any activity other than
        // B0110ChimeActivity.
        setActionListener {
            (activity as B0110ChimeActivity).actionForCancel()
        }
        binding.continueBtn.setOnClickListener {
            // With no token info held, the token request and bind run again before moving on;
            // otherwise the step is skipped.
            if (viewModel.deviceTokenInfo == null) {
                createToken(viewModel.device)
            } else {
                goNext()
            }
        }
        binding.moreBtn.setOnClickListener { goHelpStep() }
    }

    /*
    private method*/

    private fun createToken(device: Device?) {
        showLoading()
        // device!! throws if the previous step never stored a device; loading stays shown until
        // bindCamera's callbacks hide it.
        viewModel.createToken(device!!.sn, {
            bindCamera(device)
        }, {
            hideLoading()
            showErrorToast(context, it)
        })
    }

    private fun bindCamera(device: Device) {
        viewModel.bindCamera(device, {
            hideLoading()
            goNext()
        }, {
            hideLoading()
            showErrorToast(context, it)
        })
    }

    /**
     * Shows the help steps in a bottom sheet.
     */
    private fun goHelpStep() {
        // Returns without showing anything when the fragment is not attached to a context.
        val context = context ?: return
        val dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(
            viewRes = LayoutResources.bottom_sheet_common_hint
        )
        val customView: View = dialog.view
        val helpRecyclerView: HintRecyclerView =
            customView.findViewById(ViewIds.hintRv)
        val confirmButton: MaterialButton =
            customView.findViewById(ViewIds.finishBtn)
        // Two hint strings are shown, in this order, in the sheet's list.
        val hintList: MutableList<String> =
            mutableListOf(
                resources.getString(StringResources.b0110_step_1_5),
                resources.getString(StringResources.b0110_step_1_6)
            )
        helpRecyclerView.setDate(hintList)
        // The confirm button only closes the sheet.
        confirmButton.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun goNext() {
        toNextFragment(B0110Chime2Fragment.newInstance())
    }

    /*
    lifecycle*/

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = ChimeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not keep the destroyed view alive.
        _binding = null
    }

}
