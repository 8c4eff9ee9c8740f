/*
 * Presents one step of the Y0110 camera onboarding with a cancel action and two choices: option1
 * leads to Y0110CameraPower6Fragment and option2 to Y0110CameraPower5G1Fragment, which itself only
 * leads on to Y0110CameraPower6Fragment.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import databinding.Y0110CameraPower5Binding
import resources.StringRes

class Y0110CameraPower5Fragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists.
     */
    private var binding: Y0110CameraPower5Binding? = null

    override fun initViews() {
        setTitle(getString(StringRes.y0110_power_title_5))
        setActionText(getString(StringRes.dialog_action_cancel))
    }

    override fun initListeners() {
        // Assumes the host activity is a Y0110CameraActivity; any other host makes the cast throw.
        setActionListener {
            (activity as Y0110CameraActivity).actionForCancel()
        }
        binding?.option1?.setOnClickListener {
            goNext()
        }
        binding?.option2?.setOnClickListener {
            goNext1()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = Y0110CameraPower5Binding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    private fun goNext() {
        this.toNextFragment(Y0110CameraPower6Fragment.newInstance())
    }

    private fun goNext1() {
        // Built with the constructor since Y0110CameraPower5G1Fragment's companion offers no
        // newInstance.
        val fragment = Y0110CameraPower5G1Fragment()
        this.toNextFragment(fragment)
    }

    companion object {
        fun newInstance(): Y0110CameraPower5Fragment {
            return Y0110CameraPower5Fragment()
        }
    }
}
