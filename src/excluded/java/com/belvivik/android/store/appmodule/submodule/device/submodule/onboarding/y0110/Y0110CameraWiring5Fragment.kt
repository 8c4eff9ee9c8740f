/*
 * Shows the wiring screen that follows Wiring4, built from Wiring5Binding, and moves on to
 * Y0110CameraWiring6Fragment through FragmentNavigator when its next button is pressed. The cancel
 * action is delegated to the host Y0110CameraActivity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import databinding.Wiring5Binding
import dialog.FragmentNavigator
import resources.IdRes
import resources.StringRes

class Y0110CameraWiring5Fragment : BaseFragment() {

    private var binding: Wiring5Binding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.binding = Wiring5Binding.inflate(inflater, container, false)
        // The !! cannot fail here because binding was assigned on the line above.
        return binding!!.root
    }

    override fun initViews() {
        title = getString(StringRes.y0110_wiring_title_5)
        actionText = getString(StringRes.dialog_action_cancel)
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0110CameraActivity).actionForCancel()
        }

        // If binding is null at this point, the safe calls skip attaching the listener without any
        // error.
        binding?.nextButton?.setOnClickListener { goNext() }
    }

    override fun onDestroyView() {
        // Dropping the binding before super.onDestroyView lets the old view tree be collected
        // while the fragment object may outlive it.
        this.binding = null
        super.onDestroyView()
    }

    private fun goNext() {
        FragmentNavigator.navigate(parentFragmentManager, Y0110CameraWiring6Fragment.newInstance(), IdRes.contentFrame)
    }

    companion object {
        fun newInstance(): Y0110CameraWiring5Fragment {
            return Y0110CameraWiring5Fragment()
        }
    }
}
