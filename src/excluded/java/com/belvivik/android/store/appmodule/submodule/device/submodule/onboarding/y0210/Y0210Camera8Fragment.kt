/*
 * Shows the last onboarding step: a title, a cancel action label, five hint lines and a button. It
 * reads the view model shared with the host activity. If that model says a firmware update is
 * needed and holds a device, it starts the update screen with the device's serial number. Both the
 * cancel action and the button open the main screen, then close the host activity 200 ms later.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.UpdateFirmwareActivity
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import databinding.Y0210Camera8Binding
import res.R

class Y0210Camera8Fragment : BaseFragment() {
    companion object {
        const val TAG = "CameraPair2Fragment"

        fun create() = Y0210Camera8Fragment()
    }

    /**
     * Holds a value only between onCreateView and onDestroyView; reading binding outside that
     * window throws because of the !! assertion.
     */
    private var _binding: Y0210Camera8Binding? = null
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so this is the same instance Y0210CameraActivity creates.
     * needsUpdate and device set earlier in the flow are visible here.
     */
    private val viewModel: Y0210CameraViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = Y0210Camera8Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initViews() {
        title = getString(R.string.y0210_title_8)
        actionText = getString(R.string.dialog_action_cancel)

        val hints = binding.hints
        hints.setDate(
            listOf(
                resources.getString(R.string.y0210_step_8_1),
                resources.getString(R.string.y0210_step_8_2),
                resources.getString(R.string.y0210_step_8_3),
                resources.getString(R.string.y0210_step_8_4),
                resources.getString(R.string.y0210_step_8_5)
            )
        )
        if (viewModel.needsUpdate) {
            // 成功以后, 检查是否需要升级, 需要升级, 就去升级固件
            val device = viewModel.device ?: return
            // A detached fragment has no context, so no update screen opens.
            context?.let {
                UpdateFirmwareActivity.start(it, device.sn, false)
            }
        }
    }

    override fun initListeners() {
        setActionListener { gotoDashboard() }
        binding.button.setOnClickListener { gotoDashboard() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, finishSelf finds no view to post on and does not close the activity.
        _binding = null
    }

    /**
     * 直接回到Dashboard
     */
    private fun gotoDashboard() {
        MainActivity.launch(context)
        finishSelf()
    }

    private fun finishSelf() {
        // 延时200毫秒后关闭当前Activity
        _binding?.root?.postDelayed({
            // If the fragment has lost its activity when the delay ends, nothing is finished.
            activity?.finish()
        }, 200)
    }
}
