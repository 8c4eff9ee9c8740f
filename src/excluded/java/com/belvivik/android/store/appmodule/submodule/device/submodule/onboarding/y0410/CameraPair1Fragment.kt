/*
 * Second pairing screen, which reuses the device and token that the first screen left in the
 * activity-scoped CameraPairViewModel. If a token is already stored, its button goes straight to
 * CameraPair2Fragment. Otherwise it requests a token for the stored device and waits for P2P
 * status before moving on. The title-bar action hands cancellation to the hosting
 * CameraPairActivity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0410

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showMessage
import databinding.FragmentCameraPair1Binding
import dialog.FragmentNavigator
import res.IdRes
import res.StringRes

class CameraPair1Fragment : BaseFragment() {

    private var _binding: FragmentCameraPair1Binding? = null
    private val binding get() = _binding!!
    private val viewModel: CameraPairViewModel by activityViewModels()

    /**
     * Unlike the first screen, this does not store the device again, because it already came from
     * viewModel.bindCamera.
     */
    private fun createToken(device: Device?) {
        showLoading()
        viewModel.requestToken(device!!.sn, { bindCamera(device) }, {
            hideLoading()
            showMessage(context, it.toString())
        })
    }

    private fun goNext() {
        FragmentNavigator.navigate(
            parentFragmentManager,
            CameraPair2Fragment.newInstance(),
            IdRes.contentFrame
        )
    }

    override fun initListeners() {
        setActionListener {
            (activity as CameraPairActivity).actionForCancel()
        }
        binding.button.setOnClickListener {
            // A null token means the first screen's request failed or never ran, so the whole
            // token and P2P sequence is repeated for the stored device.
            if (viewModel.tokenInfo == null) {
                createToken(viewModel.bindCamera)
            } else {
                goNext()
            }
        }
    }

    override fun initViews() {
        setTitle(getString(StringRes.camera_title_1))
        setActionText(getString(StringRes.dialog_action_cancel))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCameraPair1Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        const val TAG = "CameraPair1Fragment"

        fun newInstance() =
            CameraPair1Fragment()
    }

    private fun bindCamera(device: Device) {
        viewModel.observeP2PStatus(device, {
            hideLoading()
            goNext()
        }, {
            hideLoading()
            showError(context, it)
        })
    }
}
