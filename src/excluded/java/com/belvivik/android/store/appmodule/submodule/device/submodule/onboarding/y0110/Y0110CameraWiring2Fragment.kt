/*
 * Runs the second wiring step: it sets the title and cancel action, and its next button opens the
 * third step. The view binding sits in a nullable backing field behind a non-null getter, so it is
 * valid only between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import databinding.Y0110CameraWiring2Binding
import res.IdRes
import res.StringRes
import util.FragmentNavigator

class Y0110CameraWiring2Fragment : BaseFragment() {
    companion object {
        fun create() = Y0110CameraWiring2Fragment()
    }

    private var _binding: Y0110CameraWiring2Binding? = null
    /**
     * The getter throws if read before onCreateView or after onDestroyView; it is read in
     * initListeners while the view exists.
     */
    private val binding: Y0110CameraWiring2Binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = Y0110CameraWiring2Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        setTitle(getString(StringRes.y0110_wiring_title_2))
        setActionText(getString(StringRes.dialog_action_cancel))
    }

    override fun initListeners() {
        // The cast assumes the host is Y0110CameraActivity and throws otherwise.
        setActionListener {
            (activity as Y0110CameraActivity).actionForCancel()
        }

        binding.nextButton.setOnClickListener { goNext() }
    }

    private fun goNext() {
        // Opens the third step in contentFrame through the parent fragment manager, the same way
        // the first step reached this one.
        FragmentNavigator.navigate(parentFragmentManager, Y0110CameraWiring3Fragment.create(), IdRes.contentFrame)
    }
}
