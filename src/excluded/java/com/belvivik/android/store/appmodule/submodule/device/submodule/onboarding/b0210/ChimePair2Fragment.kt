/*
 * Second pairing step, which makes sure a device token exists before moving to step 3. The
 * activity-scoped ChimePairViewModel holds the token and does the request. The next button's
 * enabled state follows the confirmation checkbox. Pressing next either navigates at once or
 * requests a token, showing and hiding loading through callbacks. The help button opens a bottom
 * sheet, and the view binding is held only between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.appmodule.activity.BaseFragment
import databinding.ChimePair2Binding
import navigation.FragmentNavigator
import res.R

class ChimePair2Fragment : BaseFragment() {

    companion object {
        fun create(): ChimePair2Fragment {
            return ChimePair2Fragment()
        }
    }

    private var _binding: ChimePair2Binding? = null
    /**
     * Non-null access throws if used before onCreateView or after onDestroyView, so listeners must
     * only touch it while the view exists.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the hosting activity, so every pairing step fragment sees the same instance and
     * the token stored here is still there in later steps.
     */
    private val mChimePairViewModel: ChimePairViewModel by activityViewModels()

    private fun goHelpStep2() {
        // A detached fragment has no context, so the sheet is simply not shown.
        val context = context ?: return

        MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            customView(R.layout.bottom_sheet_onboard_default)
            view.findViewById<TextView>(R.id.subTitle).text = getText(R.string.chime_step_2_4)
            view.findViewById<MaterialButton>(R.id.noBtn).setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * Swaps the content of contentFrame in the parent fragment manager for a new step 3 fragment.
     */
    internal fun goNext() {
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            ChimePair3Fragment.create(),
            R.id.contentFrame
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ChimePair2Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initViews() {
        title = getString(R.string.chime_title_step_2)
        actionText = getString(R.string.dialog_action_cancel)
    }

    override fun initListeners() {
        // Assumes the host is ChimePairActivity; any other host throws ClassCastException on the
        // cast.
        setActionListener {
            (activity as ChimePairActivity).actionForCancel()
        }
        binding.nextBtn.setOnClickListener {
            // A token already held, for example after coming back to this step, skips the network
            // request.
            if (mChimePairViewModel.getDeviceTokenInfo() != null) {
                goNext()
            } else {
                mChimePairViewModel.prepareDeviceToken()
                // Third callback shows loading, first hides it and navigates, second only hides
                // it, leaving the user on this step to retry.
                mChimePairViewModel.requestDeviceToken(
                    {
                        hideLoading()
                        goNext()
                    },
                    {
                        hideLoading()
                    },
                    {
                        showLoading()
                    })
            }

        }
        binding.helpBtn.setOnClickListener {
            goHelpStep2()
        }
        // Checking enables next and unchecking disables it.
        binding.confirmCheckBox.setOnCheckedChangeListener { _, isChecked ->
            binding.nextBtn.isEnabled = isChecked
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep the destroyed view hierarchy alive.
        _binding = null
    }
}
