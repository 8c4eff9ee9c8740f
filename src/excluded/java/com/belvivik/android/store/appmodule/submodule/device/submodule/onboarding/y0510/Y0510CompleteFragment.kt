/*
 * Shows the last Y0510 onboarding screen, sharing Y0510CameraViewModel with its activity. If
 * firmwareUpdateNeeded is already set when the view is built, it opens the firmware update screen
 * for the bound device. The done button opens the main screen and finishes the activity 200 ms
 * later.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0510

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.activityViewModels

import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.UpdateFirmwareActivity
import com.belvivik.android.store.appmodule.ui.activity.MainActivity

import databinding.FragmentY0510CompleteBinding

class Y0510CompleteFragment : BaseFragment() {

    private var _binding: FragmentY0510CompleteBinding? = null
    private val viewModel: Y0510CameraViewModel by activityViewModels()

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentY0510CompleteBinding.inflate(inflater, container, false)

        binding.btnDone.setOnClickListener {
            context.let {
                MainActivity.launch(context)
                binding.root.postDelayed({
                    activity?.finish()

                }, 200L)
            }
        }
        // Checked once per view creation, so a result bindCamera delivers later does not open the
        // update screen here.
        if (viewModel.firmwareUpdateNeeded) {
            viewModel.boundInfo?.let {
                val sn = it.sn ?: ""
                context?.let { context ->
                    UpdateFirmwareActivity.start(context, sn, false)
                }
            }
        }
        return binding.root
    }

    companion object {
        fun newInstance(): Y0510CompleteFragment {
            val fragment = Y0510CompleteFragment()
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

}
