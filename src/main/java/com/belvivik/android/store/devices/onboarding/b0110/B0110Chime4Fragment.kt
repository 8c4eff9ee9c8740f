/*
 * Collects a name for the newly paired chime and passes it to the pairing view model. The view
 * model is scoped to the host activity, so this step shares the instance the earlier steps filled
 * in. When shown, the field is prefilled with the bound device's name. A remaining-character
 * counter starting from 50 follows the field's length, and each suggestion view copies its own
 * text into the field. Continue sends the name and opens the completion step, while the header
 * action opens the dashboard and closes the activity.
 */
package com.belvivik.android.store.devices.onboarding.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import app.ui.binding.PairNameBinding
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.afterTextChanged

class B0110Chime4Fragment : BaseFragment() {
    companion object {
        const val TAG = "ChimePair6Fragment"

        fun create(): B0110Chime4Fragment {
            return B0110Chime4Fragment()
        }
    }

    private val mChimePairViewModel: B0110ChimeViewModel by activityViewModels()

    private var _binding: PairNameBinding? = null
    /**
     * Throws if read outside the onCreateView to onDestroyView span, because onDestroyView sets
     * _binding back to null.
     */
    private val binding get() = _binding!!

    private fun gotoDashboard() {
        MainActivity.start(context)
        finishSelf()
    }

    override fun initListeners() {
        setActionListener {
            gotoDashboard()
        }

        binding.continueBtn.setOnClickListener {
            // The result callback is ignored and goNext runs at once, so moving on never waits for
            // the update or depends on it succeeding.
            mChimePairViewModel.updateDeviceSettings(binding.userEmail.text?.toString()) {
                // ignore
            }
            goNext()
        }

        binding.userEmail.afterTextChanged { text ->
            binding.nameRemaining.setText(getNameRemaining(50 - text.length))
        }

        // This is deferred with post, so it runs after the current message; if there is no bound
        // device info or no name, the field is set empty.
        binding.root.post {
            binding.nameRemaining.setText(getNameRemaining(50))
            val device = StoreViewModelHolder.getBoundDeviceInfo().value?.device_name
            binding.userEmail.setText(device ?: "")
        }

        binding.suggest1.setOnClickListener {
            binding.userEmail.setText((it as TextView).text)
        }

        binding.suggest2.setOnClickListener {
            binding.userEmail.setText((it as TextView).text)
        }

        binding.suggest3.setOnClickListener {
            binding.userEmail.setText((it as TextView).text)
        }

        binding.suggest4.setOnClickListener {
            binding.userEmail.setText((it as TextView).text)
        }

        binding.suggest5.setOnClickListener {
            binding.userEmail.setText((it as TextView).text)
        }

        binding.suggest6.setOnClickListener {
            binding.userEmail.setText((it as TextView).text)
        }
    }

    override fun initViews() {
        binding.headBar.backButton.visibility = View.GONE
        setTitle(getString(StringResources.b0110_title_4))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PairNameBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun finishSelf() {
        // Reads _binding rather than binding, so a call after the view is destroyed is skipped
        // instead of throwing; otherwise the activity finishes 200 ms after MainActivity.start was
        // called.
        _binding?.root?.postDelayed({
            activity?.finish()
        }, 200)
    }

    private fun getNameRemaining(remain: Int): String {
        // The string resource serves as a format pattern, and remain is its only argument.
        val formatter = getString(StringResources.doorbell_step_6_3)
        return String.format(formatter, remain)
    }

    private fun goNext() {
        toNextFragment(B0110CompleteFragment.create())
    }
}
