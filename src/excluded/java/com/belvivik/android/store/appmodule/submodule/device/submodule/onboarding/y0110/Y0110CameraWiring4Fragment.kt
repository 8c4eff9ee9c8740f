/*
 * Shows a wiring screen in the Y0110 camera setup chain, built from Wiring4Binding with a numbered
 * title and a cancel action. Pressing cancel hands control to the hosting Y0110CameraActivity. The
 * next button asks FragmentNavigator, using the parent fragment manager, to show
 * Y0110CameraWiring5Fragment in IdRes.contentFrame.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import databinding.Wiring4Binding
import dialog.FragmentNavigator
import resources.IdRes
import resources.StringRes

class Y0110CameraWiring4Fragment : BaseFragment() {

    /**
     * Non-null only while the view exists, from onCreateView until onDestroyView.
     */
    private var binding: Wiring4Binding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.binding = Wiring4Binding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun initViews() {
        title = getString(StringRes.y0110_wiring_title_4)
        actionText = getString(StringRes.dialog_action_cancel)
    }

    override fun initListeners() {
        // The cast assumes Y0110CameraActivity hosts this fragment; any other host throws
        // ClassCastException when cancel is pressed.
        setActionListener {
            (activity as Y0110CameraActivity).actionForCancel()
        }

        binding?.nextButton?.setOnClickListener { goNext() }
    }

    override fun onDestroyView() {
        this.binding = null
        super.onDestroyView()
    }

    private fun goNext() {
        FragmentNavigator.navigate(parentFragmentManager, Y0110CameraWiring5Fragment.newInstance(), IdRes.contentFrame)
    }

    companion object {
        fun newInstance(): Y0110CameraWiring4Fragment {
            return Y0110CameraWiring4Fragment()
        }
    }
}
