/*
 * Fragment for one device onboarding step where the user renames the bound device. On setup it
 * disables back navigation, makes the cancel action return to the main screen, fills the name
 * field from the stored bound-device info and keeps a remaining-characters label current while
 * typing. Next passes the entered name to the activity-scoped view model and opens the following
 * step in the content frame once the model calls back.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.wuuklib.util.setTextChangeListener
import databinding.FragmentY0210Camera5Binding
import dialog.FragmentNavigator
import res.IdRes
import res.StringRes

class Y0210Camera5Fragment : BaseFragment() {

    private var _binding: FragmentY0210Camera5Binding? = null

    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Activity-scoped, so the same view model instance is shared with the other onboarding step
     * fragments.
     */
    private val mCameraPairViewModel: Y0210CameraViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentY0210Camera5Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun initViews() {
        // no top title
        binding.topBar.title.visibility = View.GONE

        setTitle(getString(StringRes.y0210_title_5))
        setActionText(getString(StringRes.dialog_action_cancel))
    }

    override fun initListeners() {
        setActionListener {
            gotoDashboard()
        }

        // The callback is bound to the view lifecycle, so it is removed with the view; its empty
        // handler makes back presses do nothing here.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            BackPressCallback()
        )

        // The count is 50 minus the text length, so a 12-character name shows 38.
        setTextChangeListener(binding.userEmail) { text ->
            binding.nameRemaining.text = getNameRemaining(50 - text.length)
        }

        // Posted so it runs after the view is attached; if no device is bound, the field is filled
        // with an empty string.
        binding.root.post {
            binding.nameRemaining.text = getNameRemaining(50)
            val deviceInfo = DeviceBoundStore.Instance.getBoundInfo().value as DeviceBoundInfo?
            binding.userEmail.setText(deviceInfo?.device_name ?: "")
        }

        binding.btnNext.setOnClickListener {
            mCameraPairViewModel.renameDevice(binding.userEmail.text?.toString()) {
                goNext()
            }
        }
    }

    companion object {

        const val TAG = "CameraPair5Fragment"

        fun newInstance(): Y0210Camera5Fragment {
            return Y0210Camera5Fragment()
        }
    }

    private fun finishSelf() {
        // If the view is already gone, nothing is posted and the activity is not finished.
        _binding?.root?.postDelayed({
            activity?.finish()
        }, 200)
    }

    private fun gotoDashboard() {
        MainActivity.launch(context)
        finishSelf()
    }

    private fun goNext() {
        FragmentNavigator.showFragment(
            parentFragmentManager, Y0210Camera6Fragment.newInstance(),
            IdRes.contentFrame
        )
    }

    private fun getNameRemaining(maxLength: Int) =
        getString(StringRes.doorbell_step_6_3).format(maxLength)
}
