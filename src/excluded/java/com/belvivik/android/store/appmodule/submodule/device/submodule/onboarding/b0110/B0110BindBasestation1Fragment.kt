/*
 * Second step of the base station binding flow: it shows a title and a cancel action, and moves to
 * step 3 when next is pressed. Unlike step 1, it makes no requests and does not check state before
 * moving on, so every tap on next advances the flow. The help button opens the same kind of
 * bottom-sheet hint, with the same two hint strings as step 1.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showMessage
import com.belvivik.android.store.other.widget.HintRecyclerView
import databinding.B0110BindBasestation1Binding
import res.R

class B0110BindBasestation1Fragment : BaseFragment() {

    companion object FragmentFactory {
        const val TAG = "CameraPair1Fragment"

        fun create(): B0110BindBasestation1Fragment {
            return B0110BindBasestation1Fragment()
        }
    }

    private var _binding: B0110BindBasestation1Binding? = null
    private val binding
        get() = _binding!!

    private val viewModel: B0110ChimeViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = B0110BindBasestation1Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun initViews() {
        setTitle(getString(R.string.b0110_title_1))
        setActionText(getString(R.string.dialog_action_cancel))
    }

    override fun initListeners() {
        setActionListener {
            (activity as B0110ChimeActivity).actionForCancel()
        }

        binding.nextButton.setOnClickListener {
            // Without a token yet, request one before binding the device
            if (viewModel.getDeviceTokenInfo() == null) {
                createToken(viewModel.getDevice())
            } else {
                goNext()
            }
        }

        binding.helpButton.setOnClickListener {
            goHelpStep()
        }
    }

    private fun goNext() {
        toNextFragment(B0110BindBasestation2Fragment.create())
    }

    private fun goHelpStep() {
        val ctx = context ?: return
        val sheetDialog = MaterialDialog(ctx, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(R.layout.bottom_sheet_common_hint)

        val mRecyclerView = sheetDialog.view.findViewById<HintRecyclerView>(R.id.hintRv)
        val mConfirmBn = sheetDialog.view.findViewById<MaterialButton>(R.id.finishBtn)

        val list = listOf(resources.getString(R.string.b0110_step_1_5), resources.getString(R.string.b0110_step_1_6))
        mRecyclerView.setDate(list)

        mConfirmBn.setOnClickListener {
            sheetDialog.dismiss()
        }

        sheetDialog.show()
    }

    private fun createToken(device: Device?) {
        showLoading()
        viewModel.requestDeviceToken(device!!.sn, {
            bindCamera(device)
        }, {
            hideLoading()
            showMessage(context, it.toString())
        })
    }

    private fun bindCamera(device: Device) {
        viewModel.connectDevice(device, {
            hideLoading()
            goNext()
        }, {
            hideLoading()
            showError(context, it)
        })
    }
}
