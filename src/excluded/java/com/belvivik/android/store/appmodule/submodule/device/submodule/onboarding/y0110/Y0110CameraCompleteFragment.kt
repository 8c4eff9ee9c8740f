/*
 * Shows the completion screen of the Y0110 wiring step. Its pair button opens a dialog with two
 * choices. OK starts OnBoardingActivity, and Cancel goes to MainActivity. After either launch,
 * finishSelf closes the host activity 200 ms later via a post on the root view. The binding exists
 * only between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.OnBoardingActivity
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import fd.StringRes
import fe.DialogHelper
import pd.CompleteBinding

class Y0110CameraCompleteFragment : BaseFragment() {

    companion object {
        fun newInstance(): Y0110CameraCompleteFragment {
            return Y0110CameraCompleteFragment()
        }
    }

    /**
     * Nulled in onDestroyView so the fragment does not hold the view tree after it is gone.
     */
    private var _binding: CompleteBinding? = null

    // This property is only valid between onCreateView and onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = CompleteBinding.inflate(inflater, container, false)

        binding.pairButton.setOnClickListener { letsGoToPair() }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Shows nothing while the fragment is detached, since context is null then.
     */
    private fun letsGoToPair() {
        context?.let { ctx ->
            DialogHelper.showDialog(
                ctx,
                message = getString(StringRes.y0110_wiring_complete_1),
                leftText = getString(StringRes.dialog_action_ok),
                rightText = getString(StringRes.dialog_action_cancel),
                leftAction = {
                    OnBoardingActivity.start(context)
                    finishSelf()
                },
                rightAction = {
                    MainActivity.launch(context)
                    finishSelf()
                },
            )
        }
    }

    private fun finishSelf() {
        // When the view is already destroyed, _binding is null, nothing is posted, and the
        // activity is not finished. The activity is also looked up only when the post runs, 200 ms
        // later, so a detached fragment finishes nothing.
        _binding?.root?.postDelayed(
            {
                activity?.finish()
            },
            200
        )
    }
}
