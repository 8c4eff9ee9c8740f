/*
 * Shows the success screen at the end of the Y0310 flow. It shares Y0310CameraViewModel with the
 * host activity and reads needsUpdate and boundInfo from it. When the view is created and an
 * update is needed, it starts the firmware update for the bound serial number. Its button opens
 * MainActivity and closes the host activity 200 ms later.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.UpdateFirmwareActivity
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import databinding.CompleteBinding

class Y0310CameraCompleteFragment : BaseFragment() {
    companion object {
        fun newInstance(): Y0310CameraCompleteFragment {
            return Y0310CameraCompleteFragment()
        }
    }

    private var _binding: CompleteBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    private val viewModel by activityViewModels<Y0310CameraViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = CompleteBinding.inflate(inflater, container, false)
        binding.button.setOnClickListener {
            MainActivity.launch(context)
            // The finish is posted on the root view, so it runs on the main thread after the
            // delay. activity?. skips it if the fragment has been detached by then.
            binding.root.postDelayed({
                activity?.finish()
            }, 200)

        }
        // This check sits in onCreateView, so it runs again every time the view is recreated.
        if (viewModel.needsUpdate && viewModel.boundInfo != null)
            context?.run {
                // boundInfo is read a second time here, so a null sn falls back to an empty
                // string.
                UpdateFirmwareActivity.start(this, viewModel.boundInfo?.sn ?: "", false)
            }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
