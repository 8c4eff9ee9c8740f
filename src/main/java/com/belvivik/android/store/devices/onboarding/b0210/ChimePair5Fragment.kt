/*
 * Collects the name for the chime being paired. When the view is ready it fills the name field
 * from the bound device info and shows a remaining-characters counter. Six suggestion labels can
 * replace the typed text. Continue passes the text to the activity-scoped ChimePairViewModel and
 * replaces this fragment with ChimePair6Fragment. The cancel action opens MainActivity and
 * finishes the host activity after a short delay. The view binding is valid only between
 * onCreateView and onDestroyView.
 */
package com.belvivik.android.store.devices.onboarding.b0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import app.ui.binding.PairNameBinding
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.onTextChanged

class ChimePair5Fragment : BaseFragment() {

    companion object {
        const val TAG = "ChimePair6Fragment"
        fun create(): ChimePair5Fragment = ChimePair5Fragment()
    }

    private var _binding: PairNameBinding? = null
    /**
     * Throws if read outside the view's lifetime, because _binding is cleared in onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the host activity, so every pairing step fragment in the same activity shares this
     * instance and its state.
     */
    private val mChimePairViewModel: ChimePairViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = PairNameBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun initListeners() {
        setActionListener {
            gotoDashboard()
        }

        binding.continueBtn.setOnClickListener {
            // The result callback is empty and navigation happens at once, so the next step does
            // not wait for the settings update to finish.
            mChimePairViewModel.updateDeviceSettings(binding.userEmail.text?.toString()) {}
            goNext()
        }

        binding.userEmail.onTextChanged {
            // The counter counts down from 50 by the current text length; for example, 12 typed
            // characters show 38.
            val remaining = getNameRemaining(50 - it.length)
            binding.nameRemaining.text = remaining
        }

        // Deferred with post so the binding and resources are ready. The counter starts at the
        // full 50, then the field is filled with the stored device name, or left empty when no
        // bound info or name exists.
        binding.root.post {
            val remaining = getNameRemaining(50)
            binding.nameRemaining.text = remaining

            val boundInfo: DeviceBoundInfo? = StoreViewModelHolder.getBoundDeviceInfo().value
            val deviceName = boundInfo?.device_name.orEmpty()
            binding.userEmail.setText(deviceName)
        }

        // Each suggestion view is cast to TextView, and its label replaces the whole field text.
        binding.suggest1.setOnClickListener { v ->
            binding.userEmail.setText((v as TextView).text)
        }

        binding.suggest2.setOnClickListener { v ->
            binding.userEmail.setText((v as TextView).text)
        }

        binding.suggest3.setOnClickListener { v ->
            binding.userEmail.setText((v as TextView).text)
        }

        binding.suggest4.setOnClickListener { v ->
            binding.userEmail.setText((v as TextView).text)
        }

        binding.suggest5.setOnClickListener { v ->
            binding.userEmail.setText((v as TextView).text)
        }

        binding.suggest6.setOnClickListener { v ->
            binding.userEmail.setText((v as TextView).text)
        }
    }

    override fun initViews() {
        // Hiding the head-bar back button leaves the cancel action and Continue as the only ways
        // out of this step.
        binding.headBar.backButton.visibility = View.GONE

        val title = getString(StringResources.chime_title_step_5)
        setTitle(title)

        val txt = getString(StringResources.dialog_action_cancel)
        setActionText(txt)
    }

    /**
     * Finishes the host activity 200 ms later. If the view is already destroyed, _binding is null,
     * nothing is scheduled, and the activity stays open.
     */
    private fun finishSelf() {
        _binding?.root?.postDelayed({
            activity?.finish()
        }, 200)
    }

    private fun goNext() {
        FragmentNavigator.replaceFragment(parentFragmentManager, ChimePair6Fragment.create(), ViewIds.contentFrame)
    }

    private fun gotoDashboard() {
        MainActivity.start(context)
        finishSelf()
    }

    /**
     * Formats the step string resource with the number using String.format, so the resource must
     * hold a matching integer placeholder.
     */
    private fun getNameRemaining(remainingNum: Int): String {
        val remaining = getString(StringResources.doorbell_step_6_3)
        return String.format(remaining, remainingNum)
    }
}
