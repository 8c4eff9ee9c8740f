/*
 * Onboarding step where the user names a paired camera. The text field is prefilled from the bound
 * device's name, and a counter shows how many of 50 characters remain. Suggestion views copy their
 * label into the field. Continue hands the name to the activity-scoped view model, which calls
 * back to replace this fragment with the next step. Cancel opens the main activity and then
 * finishes the host activity.
 */
package com.belvivik.android.store.container.onBoarding.y0410

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.onboarding.y0410.CameraPairViewModel
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.onTextChanged
import app.ui.binding.PairNameBinding

class CameraPair5Fragment : BaseFragment() {

    /**
     * Activity-scoped, so every fragment of this activity that asks for it shares this one
     * instance.
     */
    private val mCameraPairViewModel: CameraPairViewModel by activityViewModels()

    /**
     * Throws if read before onCreateView or after onDestroyView; callbacks that may outlive the
     * view use _binding instead.
     */
    private val binding: PairNameBinding get() = _binding!!
    private var _binding: PairNameBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = PairNameBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun initViews() {
        binding.headBar.backButton.visibility = View.GONE
        setTitle(getString(StringResources.camera_title_5))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    internal fun goNext() {
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            CameraPair6Fragment.newInstance(),
            ViewIds.contentFrame
        )
    }

    private fun gotoDashboard() {
        MainActivity.start(context)
        finishSelf()
    }

    private fun finishSelf() {
        // Reads the nullable binding, so nothing is scheduled once the view is gone; the host
        // activity finishes 200 ms after posting.
        _binding?.root?.postDelayed({ activity?.finish() }, 200L)
    }

    override fun initListeners() {
        setActionListener { gotoDashboard() }
        // Recomputes on every edit, e.g. a 12-character name shows 50 - 12 = 38.
        binding.userEmail.onTextChanged {
            binding.nameRemaining.text = getNameRemaining(50 - it.length)
        }
        // Sets the counter to 50 first; setText then fires the listener above, so a prefilled name
        // updates the counter, and a null name leaves it at 50.
        binding.root.post {
            binding.nameRemaining.text = getNameRemaining(50)
            binding.userEmail.setText(
                StoreViewModelHolder.getBoundDeviceInfo().value?.device_name ?: ""
            )
        }
        binding.continueBtn.setOnClickListener {
            // goNext runs only when the view model invokes this callback.
            mCameraPairViewModel.updateDeviceSettings(binding.userEmail.text?.toString()) {
                goNext()
            }
        }

        // Each suggestion listener casts its view to TextView and copies that label into the name
        // field, which also refreshes the counter.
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

    private fun getNameRemaining(charCount: Int): String {
        return getString(StringResources.doorbell_step_6_3).format(charCount)
    }

    companion object {
        const val TAG = "CameraPair5Fragment"

        fun newInstance() = CameraPair5Fragment()
    }
}
