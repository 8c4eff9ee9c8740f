/*
 * Shows one camera pairing step. The next button replaces this fragment with CameraPair8Fragment
 * inside contentFrame. The cancel action leaves onboarding for the main screen.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0410

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.activity.MainActivity

import databinding.Pair7Binding

import dialog.FragmentNavigator

import res.R

class CameraPair7Fragment : BaseFragment() {

    private var _binding: Pair7Binding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = Pair7Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun initViews() {
        title = getString(R.string.camera_title_7)
        actionText = getString(R.string.dialog_action_cancel)
    }

    override fun initListeners() {
        // Cancel leaves the whole flow rather than going back one step. It launches MainActivity
        // and then finishes the host activity.
        setActionListener { gotoDashboard() }
        binding.nextButton.setOnClickListener {
            FragmentNavigator.replace(parentFragmentManager, CameraPair8Fragment.create(), R.id.contentFrame)
        }
    }

    private fun gotoDashboard() {
        MainActivity.launch(context)
        finishSelf()
    }

    private fun finishSelf() {
        // The finish waits 200 ms so that MainActivity can start first. If the view is already
        // destroyed, no finish is scheduled.
        _binding?.root?.postDelayed({ activity?.finish() }, 200)
    }

    companion object {
        const val TAG = "CameraPair2Fragment"

        fun create(): CameraPair7Fragment { return CameraPair7Fragment() }
    }
}
