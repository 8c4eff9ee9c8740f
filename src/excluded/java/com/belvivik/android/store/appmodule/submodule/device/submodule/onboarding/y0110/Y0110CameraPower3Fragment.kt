/*
 * Shows the third step of the power instructions, with its own title and a cancel action. Next
 * moves on to the fourth step through the base class's toNextFragment. The binding is cleared in
 * onDestroyView, and the click listener is reached only through safe calls.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import databinding.Y0110Power3Binding
import res.StringRes

class Y0110CameraPower3Fragment : BaseFragment() {

    companion object {

        fun newInstance(): Y0110CameraPower3Fragment {
            return Y0110CameraPower3Fragment()
        }

    }

    private var binding: Y0110Power3Binding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = Y0110Power3Binding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        title = getString(StringRes.y0110_power_title_3)
        actionText = getString(StringRes.dialog_action_cancel)
    }

    override fun initListeners() {
        // Cancel is delegated to the host; the cast throws ClassCastException if the host is not
        // Y0110CameraActivity.
        actionListener = { (activity as Y0110CameraActivity).actionForCancel() }

        binding?.btnNext?.setOnClickListener {
            goNext()
        }
    }

    private fun goNext() {
        // Creates a new step-four instance on every tap.
        toNextFragment(Y0110CameraPower4Fragment.newInstance())
    }
}
