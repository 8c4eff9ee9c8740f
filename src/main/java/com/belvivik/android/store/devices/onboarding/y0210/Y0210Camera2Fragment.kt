/*
 * Walks the user through the step of camera onboarding that first needs a server token and a
 * camera binding, and then moves on to Y0210Camera3Fragment. The view model is shared with the
 * activity, so the device and any token already fetched carry over between steps. Continue runs
 * createToken, then bindCamera, then goNext, and a loading indicator stays up across both
 * requests. The checkbox and its label text both toggle whether Continue is enabled. A bottom
 * sheet shows two extra hints on request.
 */
package com.belvivik.android.store.devices.onboarding.y0210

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
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.HintRecyclerView
import app.ui.binding.CameraPairBinding2

class Y0210Camera2Fragment : BaseFragment() {
    /**
     * Holds the inflated layout only between onCreateView and onDestroyView; the non-null binding
     * getter throws outside that window, so listeners and view setup must run while the view
     * exists.
     */
    private var _binding: CameraPairBinding2? = null
    private val binding: CameraPairBinding2
        get() = _binding!!
    /**
     * Scoped to the hosting activity, so every fragment in that activity gets the same instance
     * and sees the same device and tokenInfo.
     */
    private val viewModel: Y0210CameraViewModel by activityViewModels()

    /**
     * Requests a token for the device, then binds the camera once it arrives.
     */
    private fun createToken(device: Device?) {
        // Loading is hidden by the token error callback or by the bindCamera callbacks.
        showLoading()
        // Throws if the view model has no device; on success loading is left on, because
        // bindCamera runs next and hides it in both of its callbacks.
        viewModel.createToken(device!!.sn, onSuccess = {
            bindCamera(device)
        }, onError = {
            hideLoading()
            showErrorToast(context, it)
        })
    }

    private fun goHelpStep() {
        // When the fragment is detached, context is null and no dialog is built or shown.
        context?.apply {
            val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(
                viewRes = LayoutResources.bottom_sheet_common_hint,
            )
            val customView = dialog.view
            val hintRv: HintRecyclerView = customView.findViewById(ViewIds.hintRv)
            val finishBtn: MaterialButton = customView.findViewById(ViewIds.finishBtn)
            val hints = arrayOf(
                resources.getString(StringResources.y0210_step_2_5),
                resources.getString(StringResources.y0210_step_2_6),
            )
            // The hint list shows the two strings in the order given above.
            hintRv.setDate(hints.toList())
            finishBtn.setOnClickListener { dialog.dismiss() }
            dialog.show()
        }
    }

    private fun goNext() {
        FragmentNavigator.replaceFragment(
            parentFragmentManager, Y0210Camera3Fragment.newInstance(), ViewIds.contentFrame
        )
    }

    override fun initListeners() {
        setActionListener { (activity as Y0210CameraActivity).actionForCancel() }
        binding.continueButton.setOnClickListener {
            // Once a token exists, for example after returning to this step, both network calls
            // are skipped and the user moves straight to step 3.
            if (viewModel.tokenInfo == null) {
                createToken(viewModel.device)
            } else {
                goNext()
            }
        }
        binding.moreButton.setOnClickListener { goHelpStep() }
        binding.checkbox.setOnClickListener {
            // The button state follows the checkbox, so tapping once selects it and enables
            // Continue, and tapping again clears it and disables Continue.
            binding.checkbox.isSelected = !binding.checkbox.isSelected
            binding.continueButton.isEnabled = binding.checkbox.isSelected
        }
        binding.text.setOnClickListener {
            binding.checkbox.isSelected = !binding.checkbox.isSelected
            binding.continueButton.isEnabled = binding.checkbox.isSelected
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0210_title_2))
        setActionText(getString(StringResources.dialog_action_cancel))

        binding.subTitleStep2.text = getString(StringResources.y0210_step_2_2)
        binding.ivStep2.setImageResource(DrawableIds.ic_on_boarding_y0210_step2_1)

        binding.text.text = getString(StringResources.y0210_step_2_3)
        binding.continueButton.text = getString(StringResources.y0210_step_2_3)
        binding.moreButton.text = getString(StringResources.y0210_step_2_4)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = CameraPairBinding2.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references after the view is torn down; any later binding access throws.
        _binding = null
    }

    /**
     * Second network request in the chain; it reaches step 3 only when the bind succeeds, and an
     * error keeps the user here with a toast.
     */
    private fun bindCamera(device: Device) {
        viewModel.bindCamera(
            device,
            onSuccess = {
                hideLoading()
                goNext()
            },
            onError = {
                hideLoading()
                showErrorToast(context, it)
            },
        )
    }

    companion object {
        fun newInstance(): Y0210Camera2Fragment {
            return Y0210Camera2Fragment()
        }

        const val TAG = "CameraPair1Fragment"
    }
}
