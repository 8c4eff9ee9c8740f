/*
 * Second page of the camera pairing flow. Pressing Next either moves straight on to
 * Y0210Camera2Fragment when the view model already holds a device token, or first requests a token
 * and starts P2P binding for the device the first page recorded. The view model is
 * activity-scoped, so the chosen device and the token are shared with the other pages. Each
 * network step shows loading and hides it on both outcomes.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showToast
import databinding.Camera1Binding
import dialog.FragmentNavigator
import res.R

class Y0210Camera1Fragment : BaseFragment() {

    companion object {
        fun create(): Y0210Camera1Fragment {
            return Y0210Camera1Fragment()
        }

        const val TAG = "CameraPair1Fragment"
    }

    private var _binding: Camera1Binding? = null
    /**
     * Throws if read outside the window between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Same instance as Y0210Camera0Fragment, which is how getBindCamera returns the device chosen
     * there.
     */
    private val viewModel: Y0210CameraViewModel by activityViewModels()

    /**
     * Unlike the first page, this does not store the device again, since it comes from
     * getBindCamera.
     */
    private fun createToken(device: Device?) {
        showLoading()
        // The device!! throws if the first page never recorded a device.
        viewModel.requestDeviceToken(device!!.sn, { bindCamera(device) }, {
            hideLoading()
            showToast(context, it.toString())
        })
    }

    private fun goNext() {
        FragmentNavigator.showFragment(
            parentFragmentManager,
            Y0210Camera2Fragment.create(),
            R.id.contentFrame
        )
    }

    override fun initListeners() {
        // The cast throws if this fragment is hosted by any activity other than
        // Y0210CameraActivity.
        setActionListener {
            (activity as Y0210CameraActivity).actionForCancel()
        }

        binding.nextButton.setOnClickListener {
            // 点击下一步
            if (viewModel.getDeviceTokenInfo() == null) {
                // No token yet, for example on a first visit, so request one and bind before
                // advancing.
                createToken(viewModel.getBindCamera())
            } else {
                // A token from an earlier attempt is reused, so no new request is made.
                goNext()
            }
        }
    }

    override fun initViews() {
        val title = getString(R.string.y0210_title_1)
        setTitle(title)

        val cancel = getString(R.string.dialog_action_cancel)
        setActionText(cancel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = Camera1Binding.inflate(
            inflater,
            container,
            false
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view once it is destroyed; binding must not be read after this.
        _binding = null
    }

    private fun bindCamera(device: Device) {
        // Both outcomes hide loading; only success moves on to Y0210Camera2Fragment.
        viewModel.observeP2pEvents(
            device,
            {
                hideLoading()
                goNext()
            },
            {
                hideLoading()
                showError(
                    context,
                    it
                )
            }
        )
    }
}
