/*
 * Shows a wiring screen from Wiring7Binding and leads to Y0110CameraWiring8Fragment, the one step
 * in the chain that offers a branch. Its title and cancel text come from string resources in
 * initViews, and cancel is passed to Y0110CameraActivity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import databinding.Wiring7Binding
import dialog.FragmentNavigator
import resources.IdRes
import resources.StringRes

class Y0110CameraWiring7Fragment : BaseFragment() {

    /**
     * Nullable so it can be cleared in onDestroyView; any code that reads it after that point must
     * use safe calls, as initListeners does.
     */
    private var binding: Wiring7Binding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.binding = Wiring7Binding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun initViews() {
        title = getString(StringRes.y0110_wiring_title_7)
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

    private fun goNext() {
        FragmentNavigator.navigate(parentFragmentManager, Y0110CameraWiring8Fragment.newInstance(), IdRes.contentFrame)
    }

    companion object {
        /**
         * Plain factory with no arguments; each call returns a fresh instance.
         */
        fun newInstance(): Y0110CameraWiring7Fragment {
            return Y0110CameraWiring7Fragment()
        }
    }
}
