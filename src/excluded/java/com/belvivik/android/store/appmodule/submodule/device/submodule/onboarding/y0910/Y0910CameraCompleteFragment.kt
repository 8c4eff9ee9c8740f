/*
 * Final pairing screen. The Done button returns to the main screen and then finishes the host
 * activity. When the view model shared with the activity reports a needed update for a bound
 * device, the firmware update screen opens at once. The view binding lives from onCreateView until
 * onDestroyView.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0910

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.UpdateFirmwareActivity
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import databinding.CompleteBinding

class Y0910CameraCompleteFragment : BaseFragment() {

    companion object {
        fun create() = Y0910CameraCompleteFragment()
    }

    private var _binding: CompleteBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, since the backing field is null
     * outside that window.
     */
    private val binding get() = _binding!!
    private val viewModel by activityViewModels<Y0910CameraViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = CompleteBinding.inflate(inflater, container, false)
        binding.doneButton.setOnClickListener {
            MainActivity.launch(context)
            // Finishing waits 200 ms after the main activity is launched. It is posted on the root
            // view and does nothing if the fragment has no activity by then.
            binding.root.postDelayed({
                activity?.finish()
            }, 200L)
        }
        // Checked on every view creation, so the update screen opens each time this view is
        // rebuilt while both conditions hold; a missing serial is passed as an empty string.
        if (viewModel.needsUpdate && viewModel.boundInfo != null) {
            context?.let { UpdateFirmwareActivity.start(it, viewModel.boundInfo?.sn ?: "", false) }
        }
        return binding.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

}
