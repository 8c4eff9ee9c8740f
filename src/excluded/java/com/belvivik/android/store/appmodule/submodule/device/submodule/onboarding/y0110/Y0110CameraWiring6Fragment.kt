/*
 * Displays a wiring screen from Wiring6Binding, titled with y0110_wiring_title_6, and moves the
 * setup chain on to Y0110CameraWiring7Fragment. Navigation goes through FragmentNavigator with the
 * parent fragment manager, so the next screen targets the same IdRes.contentFrame container as its
 * siblings. Cancel defers to Y0110CameraActivity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import databinding.Wiring6Binding
import dialog.FragmentNavigator
import resources.IdRes
import resources.StringRes

class Y0110CameraWiring6Fragment : BaseFragment() {

    private var binding: Wiring6Binding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.binding = Wiring6Binding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun initViews() {
        title = getString(StringRes.y0110_wiring_title_6)
        actionText = getString(StringRes.dialog_action_cancel)
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0110CameraActivity).actionForCancel()
        }

        binding?.nextButton?.setOnClickListener { goNext() }
    }

    override fun onDestroyView() {
        this.binding = null
        super.onDestroyView()
    }

    /**
     * Passes parentFragmentManager, the manager this fragment itself belongs to, so the next step
     * is handled at the same level as this one.
     */
    private fun goNext() {
        FragmentNavigator.navigate(parentFragmentManager, Y0110CameraWiring7Fragment.newInstance(), IdRes.contentFrame)
    }

    companion object {
        fun newInstance(): Y0110CameraWiring6Fragment {
            return Y0110CameraWiring6Fragment()
        }
    }
}
