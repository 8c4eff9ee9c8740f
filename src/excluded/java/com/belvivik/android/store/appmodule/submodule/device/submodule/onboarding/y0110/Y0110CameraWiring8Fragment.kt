/*
 * Shows the wiring screen where the setup chain forks: the next button goes to
 * Y0110CameraWiring9Fragment and the alternative button goes to Y0110CameraWiring8G1Fragment. The
 * next button of 8G1 also leads to Wiring9, so both paths rejoin there. Both moves go through
 * FragmentNavigator into IdRes.contentFrame, and cancel is delegated to Y0110CameraActivity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import databinding.Wiring8Binding
import dialog.FragmentNavigator
import resources.IdRes
import resources.StringRes

class Y0110CameraWiring8Fragment : BaseFragment() {

    private var binding: Wiring8Binding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.binding = Wiring8Binding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun initViews() {
        title = getString(StringRes.y0110_wiring_title_8)
        actionText = getString(StringRes.dialog_action_cancel)
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0110CameraActivity).actionForCancel()
        }

        binding?.nextButton?.setOnClickListener { goNext() }
        // This is the second way forward: it leads to the detour screen instead of going straight
        // to Wiring9.
        binding?.alternativeButton?.setOnClickListener { goNext2() }
    }

    override fun onDestroyView() {
        this.binding = null
        super.onDestroyView()
    }

    private fun goNext() {
        FragmentNavigator.navigate(parentFragmentManager, Y0110CameraWiring9Fragment.newInstance(), IdRes.contentFrame)
    }

    /**
     * The detour target, Y0110CameraWiring8G1Fragment, reuses this screen's title resource,
     * y0110_wiring_title_8.
     */
    private fun goNext2() {
        FragmentNavigator.navigate(parentFragmentManager, Y0110CameraWiring8G1Fragment.newInstance(), IdRes.contentFrame)
    }

    companion object {
        fun newInstance(): Y0110CameraWiring8Fragment {
            return Y0110CameraWiring8Fragment()
        }
    }
}
