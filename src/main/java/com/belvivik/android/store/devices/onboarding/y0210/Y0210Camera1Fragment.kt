/*
 * Shows the second pairing step: a title, an instruction text and image, a cancel action and a
 * continue button. It uses the same activity-scoped Y0210CameraViewModel as the first step. If
 * that view model has no tokenInfo yet, continue reruns the token-then-bind sequence for the
 * stored device before moving to Y0210Camera2Fragment; otherwise it navigates straight on. Cancel
 * is handed to the host activity.
 */
package com.belvivik.android.store.devices.onboarding.y0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.ui.binding.CameraPair1Binding
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.showErrorToast

class Y0210Camera1Fragment : BaseFragment() {
    private var _binding: CameraPair1Binding? = null
    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    private val viewModel: Y0210CameraViewModel by activityViewModels()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        _binding = CameraPair1Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * The device comes from the view model, where the first step stored it. Unlike there, it is
     * not written back. A null device throws NullPointerException at the serial lookup.
     */
    private fun createToken(device: Device?) {
        showLoading()
        viewModel.createToken(device!!.sn, {
            bindCamera(device)
        }, {
            hideLoading()
            showErrorToast(context, it)
        })
    }

    private fun bindCamera(device: Device) {
        viewModel.bindCamera(device,{
            hideLoading()
            goNext()
        },{
            hideLoading()
            showErrorToast(context, it)
        })
    }

    private fun goNext() {
        FragmentNavigator
            .replaceFragment(parentFragmentManager, Y0210Camera2Fragment.newInstance(), ViewIds.contentFrame)
    }

    override fun initListeners() {
        setActionListener {
            // The cast requires the host to be Y0210CameraActivity. Any other host throws
            // ClassCastException when cancel is tapped.
            val activity = this.activity as Y0210CameraActivity
            activity.actionForCancel()
        }
        binding.continueBtn.setOnClickListener {
            // With no token, navigation is left to bindCamera's success callback. The early return
            // keeps goNext from running before binding finishes or running twice.
            if (viewModel.tokenInfo == null) {
                createToken(viewModel.device)
                return@setOnClickListener
            }
            goNext()
        }
    }

    /**
     * Fills in the step-specific title, cancel label, step text and illustration. The binding must
     * already exist, so this runs only after onCreateView.
     */
    override fun initViews() {
        val titleString = getString(StringResources.y0210_title_1)
        setTitle(titleString)

        val actionString = getString(StringResources.dialog_action_cancel)
        setActionText(actionString)

        binding.titleStep2.text = getString(StringResources.y0210_step_1_1)
        binding.ivStep2.setImageResource(DrawableIds.ic_on_boarding_y0210_step1_1)
    }

    companion object {
        const val TAG = "CameraPair1Fragment"

        fun newInstance(): Y0210Camera1Fragment {
            return Y0210Camera1Fragment()
        }
    }
}
