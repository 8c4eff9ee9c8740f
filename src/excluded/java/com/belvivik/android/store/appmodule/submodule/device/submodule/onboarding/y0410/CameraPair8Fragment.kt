/*
 * Final screen of the camera pairing flow. It shows a title, a cancel action and five step hints,
 * and it may start a firmware update for the paired camera. Both the cancel action and the done
 * button launch the main dashboard and then close the hosting activity. Pairing state comes from
 * the CameraPairViewModel shared with CameraPairActivity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0410

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.UpdateFirmwareActivity
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import databinding.FragmentCameraPair8Binding
import res.StringRes

class CameraPair8Fragment : BaseFragment() {
    companion object {
        const val TAG = "CameraPair2Fragment"

        fun create(): CameraPair8Fragment {
            return CameraPair8Fragment()
        }
    }

    /**
     * Scoped to the hosting activity, so this is the same instance that CameraPairActivity fills
     * when bound-device updates arrive.
     */
    private val viewModel: CameraPairViewModel by activityViewModels()

    private var _binding: FragmentCameraPair8Binding? = null
    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding: FragmentCameraPair8Binding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCameraPair8Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the fragment does not hold onto a destroyed view hierarchy.
        _binding = null
    }


    /**
     * Shared by the cancel action and the done button, so both exits behave identically.
     */
    private fun gotoDashboard() {
        MainActivity.launch(context)
        finishSelf()
    }

    override fun initViews() {
        setTitle(getString(StringRes.camera_title_8))
        setActionText(getString(StringRes.dialog_action_cancel))
        binding.hintRecyclerView.setDate(
            listOf(
                resources.getString(StringRes.camera_step_8_1),
                resources.getString(StringRes.camera_step_8_2),
                resources.getString(StringRes.camera_step_8_3),
                resources.getString(StringRes.camera_step_8_4),
                resources.getString(StringRes.camera_step_8_5)
            )
        )

        // The update screen opens only when the flag is set and a camera device is present; a null
        // device or null context skips it silently.
        if (viewModel.needsUpdate) {
            val cameraDevice = viewModel.cameraDevice ?: return
            context?.let { UpdateFirmwareActivity.start(it, cameraDevice.sn, false) }
        }
    }

    override fun initListeners() {
        setActionListener { gotoDashboard() }
        binding.doneButton.setOnClickListener { gotoDashboard() }
    }


    private fun finishSelf() {
        // Close the hosting activity shortly after the dashboard has been launched
        _binding?.root?.postDelayed({
            // The activity may already be gone when the delayed callback runs, and then nothing
            // happens.
            activity?.finish()
        }, 200)
    }
}
