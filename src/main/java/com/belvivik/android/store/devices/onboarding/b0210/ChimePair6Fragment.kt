/*
 * Shows the final chime pairing step, with a list of four hint strings. Continue either starts
 * CameraPairActivity or shows a confirmation dialog, depending on isShowDialog. In that dialog, OK
 * opens OnboardingActivity and Cancel returns to the dashboard. Every exit path starts another
 * screen and then finishes the host activity after 200 ms.
 */
package com.belvivik.android.store.devices.onboarding.b0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.FragmentChimePair6Binding
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.onboarding.OnboardingActivity
import com.belvivik.android.store.devices.onboarding.y0410.CameraPairActivity
import com.belvivik.android.store.util.DialogUtils

class ChimePair6Fragment : BaseFragment() {

    companion object {
        fun create(): ChimePair6Fragment = ChimePair6Fragment()
    }

    private var _binding: FragmentChimePair6Binding? = null
    private val binding get() = _binding!!

    /**
     * Starts false, so a first tap on Continue shows the dialog instead of launching camera
     * pairing.
     */
    private var isShowDialog = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentChimePair6Binding.inflate(inflater, container, false)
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
            if (isShowDialog) {
                CameraPairActivity.start(context)
                finishSelf()
            } else {
                showDialog()
            }
        }
    }

    override fun initViews() {
        val title = getString(StringResources.chime_title_step_6)
        setTitle(title)

        val txt = getString(StringResources.dialog_action_cancel)
        setActionText(txt)

        // The hints appear in the order of this list, from step string 6_2 through 6_5.
        binding.hintList.setDate(listOf(
            resources.getString(StringResources.chime_step_6_2),
            resources.getString(StringResources.chime_step_6_3),
            resources.getString(StringResources.chime_step_6_4),
            resources.getString(StringResources.chime_step_6_5),
        ))
    }

    /**
     * Delayed finish that depends on the view still existing. After onDestroyView, _binding is
     * null and the activity is not finished.
     */
    private fun finishSelf() {
        _binding?.root?.postDelayed({
            activity?.finish()
        }, 200)
    }

    private fun gotoDashboard() {
        MainActivity.start(context)
        finishSelf()
    }

    private fun showDialog() {
        // When the fragment has no context, for example after it is detached, no dialog is shown
        // and the tap does nothing.
        context?.let {
            // Both callbacks leave the pairing flow: OK moves to OnboardingActivity, and Cancel
            // goes to MainActivity through gotoDashboard. Each one then finishes the host
            // activity.
            DialogUtils.createDialog(
                it,
                getString(StringResources.chime_step_6_6),
                getString(StringResources.chime_step_6_7),
                positiveText = getString(StringResources.dialog_action_ok),
                negativeText = getString(StringResources.dialog_action_cancel),
                positiveCallback = {
                    OnboardingActivity.start(context)
                    finishSelf()
                },
                negativeCallback = {
                    gotoDashboard()
                }
            )
        }
    }
}
