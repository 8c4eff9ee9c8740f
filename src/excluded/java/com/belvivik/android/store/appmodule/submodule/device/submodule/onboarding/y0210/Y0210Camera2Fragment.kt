/*
 * Runs one screen of the Y0210 camera flow. The user must tick a check box to enable the next
 * button. On tap, the screen requests a device token for the shared view model's bindCamera device
 * if none is stored, then waits on observeP2pEvents before replacing itself with
 * Y0210Camera3Fragment in R.id.contentFrame. The action button hands cancelling to the host
 * activity. The help button opens a bottom sheet with two hints.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0210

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
import databinding.Y0210Camera2Binding
import dialog.FragmentNavigator
import res.R

class Y0210Camera2Fragment : BaseFragment() {
    companion object {
        const val TAG = "CameraPair1Fragment"

        fun newInstance(): Y0210Camera2Fragment {
            return Y0210Camera2Fragment()
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView. Reading binding outside that window throws
     * through the !!.
     */
    private var _binding: Y0210Camera2Binding? = null
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so deviceTokenInfo and bindCamera are shared with the other
     * fragments the same activity hosts.
     */
    private val viewModel: Y0210CameraViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = Y0210Camera2Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initViews() {
        setTitle(getString(R.string.y0210_title_2))
        setActionText(getString(R.string.dialog_action_cancel))

    }

    override fun initListeners() {
        // Requires the host activity to be Y0210CameraActivity; any other host throws
        // ClassCastException here.
        setActionListener {
            (activity as Y0210CameraActivity).actionForCancel()
        }

        // Request a device token first if there is none yet, then move on
        binding.nextBtn.setOnClickListener {
            // If the shared view model already holds a token, both the token request and the P2P
            // wait are skipped and the flow navigates at once.
            if (viewModel.deviceTokenInfo == null) {
                createToken(viewModel.bindCamera)
            } else {
                goNext()
            }
        }

        binding.helpBtn.setOnClickListener {
            goHelpStep()
        }

        // The next button is only enabled while the check box is selected
        binding.checkBox.setOnClickListener {
            // Each tap flips the state: a first tap selects the box and enables next, and a second
            // tap disables it again.
            binding.checkBox.isSelected = (!binding.checkBox.isSelected)
            binding.nextBtn.isEnabled = binding.checkBox.isSelected
        }

        // Tapping the label toggles the box exactly as tapping the box does.
        binding.checkLabel.setOnClickListener {
            binding.checkBox.isSelected = (!binding.checkBox.isSelected)
            binding.nextBtn.isEnabled = binding.checkBox.isSelected
        }
    }

    private fun createToken(device: Device?) {
        // The loading indicator stays up through the token request and the following bindCamera
        // call. It is hidden only in a failure callback or in bindCamera's callbacks.
        showLoading()
        viewModel.requestDeviceToken(device!!.sn, {
            bindCamera(device)
        }, {
            hideLoading()
            showMessage(context, it.toString())
        })
    }

    private fun bindCamera(device: Device) {
        // Navigation happens only after this success callback, so the next screen is reached only
        // once P2P observation reports success.
        viewModel.observeP2pEvents(device, {
            hideLoading()
            goNext()
        }, {
            hideLoading()
            showError(context, it)
        })
    }

    private fun goNext() {
        FragmentNavigator.replaceFragment(
            parentFragmentManager, Y0210Camera3Fragment.newInstance(),
            R.id.contentFrame
        )

    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun goHelpStep() {
        // If the fragment is detached, it returns without showing the sheet.
        val context = context ?: return
        MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            customView(R.layout.bottom_sheet_common_hint)
            val recyclerView: HintRecyclerView = view.findViewById(R.id.hintRv)
            val finishBtn: MaterialButton = view.findViewById(R.id.finishBtn)
            val hint2 = resources.getString(R.string.y0210_step_2_5)
            val hint3 = resources.getString(R.string.y0210_step_2_6)
            val hintArray = arrayOf(hint2, hint3)
            // The hints are shown in array order: step 2_5, then step 2_6.
            recyclerView.setDate(listOf(*hintArray))
            finishBtn.setOnClickListener {
                dismiss()
            }
        }
    }
}
