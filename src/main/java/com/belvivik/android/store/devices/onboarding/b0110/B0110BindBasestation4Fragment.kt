/*
 * Final naming step of the B0110 base-station binding flow. The userEmail field is pre-filled from
 * the bound device's name once the view is laid out, and six suggestion labels can replace its
 * text. A live counter shows how many of 50 characters remain. Continue sends the entered text to
 * the activity-shared B0110ChimeViewModel and moves on to the completion screen, while the cancel
 * action opens MainActivity and closes the host activity.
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
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.onTextChanged

class B0110BindBasestation4Fragment : BaseFragment() {
    /**
     * Scoped to the host activity, so this is the same view model instance the other B0110 steps
     * use.
     */
    private val mChimePairViewModel: B0110ChimeViewModel by activityViewModels()
    private var _binding: PairNameBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView; only the posted callbacks guard
     * against that by going through _binding.
     */
    private val binding get() = _binding!!

    companion object {
        const val TAG = "ChimePair6Fragment"
        fun create() = B0110BindBasestation4Fragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = PairNameBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references once the view is gone, while the fragment itself may live on
        // in the back stack.
        _binding = null
    }

    override fun initViews() {
        binding.headBar.backButton.visibility = View.GONE
        setTitle(getString(StringResources.b0110_title_4))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    private fun finishSelf() {
        // Uses _binding with safe calls because this can run as the view is torn down; the finish
        // is delayed 200 ms after MainActivity.start is issued.
        _binding?.root?.postDelayed({ activity?.finish() }, 200)
    }

    private fun gotoDashboard() {
        MainActivity.start(context)
        finishSelf()
    }

    override fun initListeners() {
        setActionListener {
            gotoDashboard()
        }
        binding.continueBtn.setOnClickListener {
            // The completion callback is empty, so goNext runs as soon as this call returns,
            // regardless of the update's outcome.
            mChimePairViewModel.updateDeviceSettings(binding.userEmail.text?.toString()) {}
            goNext()
        }
        binding.userEmail.onTextChanged {
            // Remaining count is 50 minus the current length, for example 12 typed characters show
            // 38.
            binding.nameRemaining.setText(getNameRemaining(50 - it.length))
        }

        // Deferred to after layout; because the text listener is already registered, the setText
        // below re-runs it and replaces the initial 50 with the real remainder.
        binding.root.post {
            binding.nameRemaining.setText(getNameRemaining(50))
            // A null holder value or a null device_name leaves the field empty; a value of another
            // type would fail this cast.
            val info = StoreViewModelHolder.boundDeviceInfo.value as DeviceBoundInfo?
            binding.userEmail.setText(info?.device_name ?: "")
        }

        // Each suggestion copies its own label into the field, which also refreshes the counter
        // through the text listener.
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

    /**
     * Substitutes the number into the doorbell_step_6_3 format string.
     */
    private fun getNameRemaining(nameRemaining: Int): String {
        return java.lang.String.format(
            getString(StringResources.doorbell_step_6_3),
            nameRemaining
        )
    }

    private fun goNext() {
        toNextFragment(B0110BindBasestationCompleteFragment.create())
    }
}
