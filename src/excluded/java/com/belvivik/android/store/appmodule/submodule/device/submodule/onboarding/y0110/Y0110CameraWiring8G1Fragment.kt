/*
 * Shows the side-branch wiring screen reached from the alternative button of
 * Y0110CameraWiring8Fragment, inflated from Wiring8G1Binding. It keeps the step-8 title and offers
 * cancel through Y0110CameraActivity. Its next button sends the user on to
 * Y0110CameraWiring9Fragment, the same screen the main branch reaches.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import databinding.Wiring8G1Binding
import dialog.FragmentNavigator
import resources.IdRes
import resources.StringRes

class Y0110CameraWiring8G1Fragment : BaseFragment() {

    private var binding: Wiring8G1Binding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.binding = Wiring8G1Binding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun initViews() {
        // Uses the same title resource as Y0110CameraWiring8Fragment, so both branch screens show
        // one heading.
        title = getString(StringRes.y0110_wiring_title_8)
        actionText = getString(StringRes.dialog_action_cancel)
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0110CameraActivity).actionForCancel()
        }

        binding?.nextButton?.setOnClickListener { goNext() }
    }

    override fun onDestroyView() {
        // Nulled before super.onDestroyView so the binding does not keep the destroyed view alive.
        this.binding = null
        super.onDestroyView()
    }

    private fun goNext() {
        FragmentNavigator.navigate(parentFragmentManager, Y0110CameraWiring9Fragment.newInstance(), IdRes.contentFrame)
    }

    companion object {
        fun newInstance(): Y0110CameraWiring8G1Fragment {
            return Y0110CameraWiring8G1Fragment()
        }
    }
}
