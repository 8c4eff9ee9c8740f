/*
 * Shows the pairing-failed step, where the home button opens the main activity and closes the
 * hosting activity after 200 ms. A head bar cancel action asks for confirmation before it ends the
 * activity. The view binding lives between onCreateView and onDestroyView, and setupView and
 * setupListener both read it, so they must run after inflation.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.R
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import databinding.PairFailedBinding
import utils.DialogHelper

class PairFailedFragment : BaseFragment() {

    private var _binding: PairFailedBinding? = null
    /**
     * Throws if read outside the window between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = PairFailedBinding.inflate(inflater, container, false)

        setupView()
        setupListener()

        return binding.root
    }

    private fun setupListener() {
        binding.homeButton.setOnClickListener {
            MainActivity.start(context)
            binding.root.postDelayed({
                activity?.finish()
            }, 200)
        }
    }

    private fun setupView() {
        // The step label is a fixed string rather than a resource. The cancel text on the right
        // calls actionForCancel with the current activity.
        setupHeadBarWhite(binding.root, "Step 5 of 6",
                rightText = getString(R.string.dialog_action_cancel)) { _, _ -> actionForCancel(activity) }

        // With the back button hidden, the screen can only be left through the home button or the
        // confirmed cancel.
        binding.headBar.backButton.visibility = View.GONE
    }

    /**
     * Shows nothing when the activity is null. OK finishes the given activity, and No only closes
     * the dialog.
     */
    fun actionForCancel(activity: Activity?) {
        if (activity != null) {
            DialogHelper.showConfirmDialog(activity, activity.getString(R.string.dialog_doorbell_pair_title),
                    activity.getString(R.string.dialog_doorbell_pair_message),
                    positiveText = activity.getString(R.string.dialog_action_ok),
                    negativeText = activity.getString(R.string.dialog_action_no),
                    positiveAction = { activity.finish() },
                    negativeAction = {})
        }
    }

    companion object {
        fun create() = PairFailedFragment()
    }
}
