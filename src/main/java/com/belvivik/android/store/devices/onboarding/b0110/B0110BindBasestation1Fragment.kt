/*
 * Runs the first base-station binding step of the B0110 onboarding flow, where Continue makes sure
 * a device token exists and the device is bound before moving on to the second step. When the
 * shared view model holds no token yet, createToken and bindCamera run as a chain of callbacks,
 * and one loading indicator covers both requests. The More button opens a bottom sheet with two
 * hint strings. The toolbar action hands cancelling to the hosting B0110ChimeActivity.
 */
package com.belvivik.android.store.devices.onboarding.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.activityViewModels

import app.ui.binding.BindStep2Binding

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
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.HintRecyclerView

class B0110BindBasestation1Fragment : BaseFragment() {

    companion object {
        const val TAG = "CameraPair1Fragment"
        fun create() = B0110BindBasestation1Fragment()
    }

    private var _binding: BindStep2Binding? = null
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so the token and device it holds outlive this fragment and are
     * visible to the other steps.
     */
    private val viewModel: B0110ChimeViewModel by activityViewModels()

    /**
     * Shows the loading indicator and leaves it up on success. It is hidden either by the error
     * callback here or by bindCamera once binding finishes.
     */
    private fun createToken(device: Device?) {
        showLoading()
        viewModel.createToken(device!!.sn, { bindCamera(device) }, {
            hideLoading()
            showErrorToast(context, it)
        })
    }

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
        binding.continueButton.setOnClickListener {
            // If a token was already stored by an earlier press, both requests are skipped and the
            // flow moves straight to the next step.
            if (viewModel.deviceTokenInfo == null) {
                createToken(viewModel.device)
            } else {
                goNext()
            }
        }
        binding.moreButton.setOnClickListener {
            goHelpStep()
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.b0110_title_1))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = BindStep2Binding.inflate(inflater, container!!, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view is not held; the binding getter throws if it is read after
        // this point.
        _binding = null
    }

    /**
     * Second request of the chain. Only its success callback navigates, so a failed bind leaves
     * the user on this step, where pressing Continue again skips token creation.
     */
    private fun bindCamera(device: Device) {
        viewModel.bindCamera(device, {
            hideLoading()
            goNext()
        }, {
            hideLoading()
            showErrorToast(context, it)
        }
        )
    }

    private fun goNext() {
        toNextFragment(B0110BindBasestation2Fragment.create())
    }
}
