/*
 * Shows the last camera pairing step as a list of five instruction strings handed to the hint
 * list. Both the Cancel-labelled action and the continue button open the dashboard, and the
 * hosting activity is then finished after a short delay. The view binding exists only between
 * onCreateView and onDestroyView.
 */
package com.belvivik.android.store.devices.onboarding.y0410

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import app.ui.binding.CameraPairBinding5

class CameraPair8Fragment : BaseFragment() {
    private var _binding: CameraPairBinding5? = null
    /**
     * Throws if read while _binding is null, so any use must happen while the view exists.
     */
    private val binding get() = _binding!!

    override fun initListeners() {
        setActionListener {
            gotoDashboard()
        }
        binding.continueBtn.setOnClickListener {
            gotoDashboard()
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.camera_title_8))
        setActionText(getString(StringResources.dialog_action_cancel))
        val arrays: MutableList<String> = mutableListOf(
            resources.getString(StringResources.camera_step_8_1),
            resources.getString(StringResources.camera_step_8_2),
            resources.getString(StringResources.camera_step_8_3),
            resources.getString(StringResources.camera_step_8_4),
            resources.getString(StringResources.camera_step_8_5)
        )
        // Needs the binding, so this must run after onCreateView has inflated it.
        binding.hintRv.setDate(arrays)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = CameraPairBinding5.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun finishSelf() {
        // Reads _binding rather than binding so this cannot throw after the view is destroyed; in
        // that case nothing is posted and the activity stays open. Otherwise the finish runs 200
        // ms later on the view's queue.
        _binding?.root?.postDelayed({ activity?.finish() }, 200)
    }

    private fun gotoDashboard() {
        // The dashboard is started before the finish is scheduled, so the new screen is requested
        // before this one closes.
        MainActivity.start(context)
        finishSelf()
    }

    companion object {
        const val TAG = "CameraPair2Fragment"
        fun newInstance(): CameraPair8Fragment {
            return CameraPair8Fragment()
        }
    }
}
