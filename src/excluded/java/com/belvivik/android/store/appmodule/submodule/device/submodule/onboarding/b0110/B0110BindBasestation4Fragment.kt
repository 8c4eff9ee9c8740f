/*
 * Screen in the base station onboarding flow where the user names the bound device. After layout,
 * the name field is filled with device_name from AppEventBus's bound-device info, and a counter
 * shows how many of 50 characters remain. Next sends the text to the activity-scoped
 * B0110ChimeViewModel through renameDevice and moves to the completion fragment. Cancel opens
 * MainActivity and finishes the host activity, and back presses are swallowed while this view
 * exists.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import com.belvivik.android.store.other.util.AppEventBus
import com.belvivik.android.wuuklib.util.setTextChangeListener
import dialog.AppLogger
import resources.StringRes
import databinding.Chime4Binding

class B0110BindBasestation4Fragment : BaseFragment() {

    companion object {
        fun newInstance(): B0110BindBasestation4Fragment =
            B0110BindBasestation4Fragment()

        const val TAG = "ChimePair6Fragment"
    }

    private var _binding: Chime4Binding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the host activity, so the other onboarding fragments get this same instance.
     */
    private val mChimePairViewModel: B0110ChimeViewModel by activityViewModels()

    /**
     * Leaves onboarding and opens the dashboard
     */
    private fun gotoDashboard() {
        MainActivity.launch(context)
        finishSelf()
    }

    override fun initViews() {
        binding.titleBar.backButton.isVisible = false
        setTitle(getString(StringRes.b0110_title_4))
        setActionText(getString(StringRes.dialog_action_cancel))
    }

    /**
     * Swallows back presses on this step
     */
    class BackPressedInterceptor: OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            AppLogger.log(TAG, "-----the backPressed intercept")
        }
    }

    override fun initListeners() {
        setActionListener { gotoDashboard() }
        // Registered against viewLifecycleOwner, so the interceptor is dropped when this view is
        // destroyed.
        activity
            ?.onBackPressedDispatcher
            ?.addCallback(viewLifecycleOwner, BackPressedInterceptor())

        binding.nextButton.setOnClickListener {
            val newName = this.binding.userEmail.text
            // The completion callback is empty, and goNext runs right after this call rather than
            // from the callback.
            mChimePairViewModel.renameDevice(newName?.toString()) {

            }
            goNext()
        }

        binding.userEmail.setTextChangeListener {
            // For example, 12 typed characters show 38.
            this.binding.nameRemaining.text = getNameRemaining(50 - it.length)
        }
        binding.root.post {
            binding.nameRemaining.text = getNameRemaining(50)
            binding.userEmail.setText(AppEventBus.deviceBoundInfo().value?.device_name ?: "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = Chime4Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun finishSelf() {
        // Finishes the host activity 200 ms after the MainActivity launch; once the view is gone,
        // _binding is null and nothing is scheduled.
        _binding?.root?.postDelayed({
            this@B0110BindBasestation4Fragment.activity?.finish()
        }, 200)
    }

    private fun getNameRemaining(cnt: Int): String {
        return String.format(getString(StringRes.doorbell_step_6_3), cnt)
    }

    private fun goNext() {
        toNextFragment(B0110BindBasestationCompleteFragment.newInstance())
    }
}
