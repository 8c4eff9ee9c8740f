/*
 * Runs the step of the chime onboarding flow where the user names the device. The view model is
 * shared with the host activity, so a rename request made here goes through the same instance the
 * activity fills with device data. The name field starts with the bound device's current name, and
 * a counter below it shows how many of 50 characters are left. Next sends the rename with an empty
 * callback and moves at once to the completion step, without waiting for a result. The Cancel
 * action opens the dashboard and then finishes this activity, and system back presses are
 * intercepted.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.wuuklib.util.setTextChangeListener
import databinding.Chime4Binding
import dialog.AppLogger
import res.StringRes

class B0110Chime4Fragment : BaseFragment() {

    private var _binding: Chime4Binding? = null

    /**
     * Throws if used before onCreateView or after onDestroyView clears the backing field.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so every step fragment and the host activity share one instance.
     */
    private val mChimePairViewModel: B0110ChimeViewModel by activityViewModels()

    companion object {
        const val TAG = "ChimePair6Fragment"
        fun newInstance() = B0110Chime4Fragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = Chime4Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initListeners() {
        setActionListener { gotoDashboard() }
        activity?.apply {
            // The callback is tied to the view lifecycle, so it is removed when this view is
            // destroyed and does not stay on the dispatcher.
            onBackPressedDispatcher
                    .addCallback(this@B0110Chime4Fragment.viewLifecycleOwner, BackPressedCallback())
        }
        binding.nextButton.setOnClickListener {
            mChimePairViewModel.renameDevice(binding.userEmail.text?.toString()) {}
            goNext()
        }
        // Counts down from the 50-character name limit
        binding.userEmail.setTextChangeListener{ text ->
            binding.nameRemainingText.text = getNameRemaining(50 - text.length)
        }
        // Posted so it runs after the view is attached. It sets the counter to the full limit,
        // then fills in the bound name, or an empty string when none is bound.
        binding.root.post {
            binding.nameRemainingText.text = getNameRemaining(50)
            binding.userEmail.setText(DeviceBoundStore.Instance.boundInfo().e()?.device_name ?: "")
        }
    }

    override fun initViews() {
        binding.titleBar.backButton.visibility = View.GONE
        setTitle(getString(StringRes.b0110_title_4))
        setActionText(getString(StringRes.dialog_action_cancel))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun gotoDashboard() {
        MainActivity.launch(context)
        finishSelf()
    }

    private fun finishSelf() {
        // Finishing waits 200 ms after MainActivity is launched. If the view is already gone, the
        // safe call skips the finish.
        _binding?.root?.postDelayed({
            activity?.finish()
        }, 200)
    }

    /**
     * Fills the remaining count into the localized template. For example, a 12-character name
     * gives 50 - 12 = 38.
     */
    private fun getNameRemaining(remaining: Int) = getString(StringRes.doorbell_step_6_3).format(remaining)

    private fun goNext() {
        toNextFragment(B0110CompleteFragment.newInstance())
    }

    // Swallows back presses on this step
    class BackPressedCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            AppLogger.log(TAG, "-----the backPressed intercept")
        }
    }
}
