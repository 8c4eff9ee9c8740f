/*
 * Second step of the chime pairing flow. The user must tick an agreement box before continuing.
 * Continuing makes sure a pairing token exists in the activity-scoped view model, then replaces
 * this screen with step three. A help button opens a bottom sheet with extra instructions.
 */
package com.belvivik.android.store.devices.onboarding.b0210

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
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator
import app.ui.binding.ChimePairBinding2

class ChimePair2Fragment : BaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, where it is set back to null so the
     * fragment keeps no destroyed views.
     */
    private var _binding: ChimePairBinding2? = null
    /**
     * Throws if read outside that window, so listeners and view setup must run while the view
     * exists.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the host activity, so a token created here stays visible to the other pairing
     * steps in the same activity.
     */
    private val mChimePairViewModel: ChimePairViewModel by activityViewModels()

    override fun initListeners() {
        // The cast assumes the host is ChimePairActivity; any other host throws ClassCastException
        // when the action is tapped.
        setActionListener { (activity as ChimePairActivity).actionForCancel() }

        binding.continueBtn.setOnClickListener {
            // If a token is already present, for example after coming back from step three, no new
            // request is made.
            if (mChimePairViewModel.tokenInfo != null) {
                goNext()
            } else {
                mChimePairViewModel.clearDisposables()
                // Loading is shown before the request and hidden on both outcomes. Only success
                // navigates, so an error leaves the user on this step to try again.
                mChimePairViewModel.createToken(
                    onSuccess = {
                        hideLoading()
                        goNext()
                    },
                    onError = { hideLoading() },
                    onPreFetch = { showLoading() }
                )
            }
        }

        binding.moreBtn.setOnClickListener { goHelpStep2() }

        // Continue follows the checkbox both ways, so unticking disables it again.
        binding.agreeCb.setOnCheckedChangeListener { _, isChecked ->
            binding.continueBtn.isEnabled = isChecked
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.chime_title_step_2))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ChimePairBinding2.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun goNext() {
        FragmentNavigator.replaceFragment(parentFragmentManager, ChimePair3Fragment.create, ViewIds.contentFrame)
    }

    private fun goHelpStep2() {
        // When the fragment has no context, nothing is shown.
        context?.let { ctx ->
            MaterialDialog(ctx, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(
                LayoutResources.bottom_sheet_onboard_default
            ).show {
                val subTitle = this.view.findViewById<TextView>(ViewIds.subTitle)
                val noBtn = this.view.findViewById<MaterialButton>(ViewIds.noBtn)

                // getText keeps any styling spans defined in the string resource.
                subTitle.text = getText(StringResources.chime_step_2_4)
                noBtn.setOnClickListener {
                    dismiss()
                }
            }
        }
    }

    companion object {
        /**
         * Each read builds a new fragment; step one's navigation is not shown, but step two's own
         * goNext reads ChimePair3Fragment.create the same way.
         */
        val create: ChimePair2Fragment
            get() = ChimePair2Fragment()
    }

}
