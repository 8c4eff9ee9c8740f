/*
 * Shows the branch screen reached from option2 of Y0110CameraPower5Fragment, with the same title
 * and cancel action, whose single option1 rejoins the main path at Y0110CameraPower6Fragment; the
 * binding lives from onCreateView to onDestroyView.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import databinding.Y0110CameraPower5G1Binding
import resources.StringRes

class Y0110CameraPower5G1Fragment : BaseFragment() {

    private var binding: Y0110CameraPower5G1Binding? = null

    override fun initViews() {
        setTitle(getString(StringRes.y0110_power_title_5))
        setActionText(getString(StringRes.dialog_action_cancel))
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0110CameraActivity).actionForCancel()
        }
        // If binding is still null, the safe calls leave option1 without a listener.
        binding?.option1?.setOnClickListener {
            goNext()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = Y0110CameraPower5G1Binding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Cleared before super so the fragment holds no reference to the torn-down views.
        binding = null
        super.onDestroyView()
    }

    private fun goNext() {
        this.toNextFragment(Y0110CameraPower6Fragment.newInstance())
    }

    companion object {
    }
}
