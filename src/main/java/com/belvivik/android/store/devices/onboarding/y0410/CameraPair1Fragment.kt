/*
 * Second pairing step, which reads the device and deviceTokenInfo from the CameraPairViewModel it
 * shares with the activity and the first step. Continue either repeats the token-then-bind chain
 * for the stored device or, when token info already exists, moves straight to CameraPair2Fragment.
 * The action button cancels pairing through the host CameraPairActivity.
 */
package com.belvivik.android.store.devices.onboarding.y0410

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.ui.binding.CameraPair1Binding
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.showErrorToast

class CameraPair1Fragment : BaseFragment() {
    private var _binding: CameraPair1Binding? = null
    private val binding get() = _binding!!
    private val viewModel: CameraPairViewModel by activityViewModels()

    private fun createToken(device: Device?) {
        showLoading()
        // The same chain as the first step: bindCamera runs only after the token succeeds, and the
        // loader is hidden only when binding ends or either call fails.
        viewModel.createToken(device!!.sn, {
            bindCamera(device)
        }, {
            hideLoading()
            showErrorToast(context, it)
        })
    }

    private fun bindCamera(device: Device) {
        viewModel.bindCamera(device, {
            hideLoading()
            goNext()
        }, {
            hideLoading()
            showErrorToast(context, it)
        })
    }

    private fun goNext() {
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            CameraPair2Fragment.newInstance(),
            ViewIds.contentFrame
        )
    }

    override fun initListeners() {
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // CameraPairActivity.
        setActionListener {
            (activity as CameraPairActivity).actionForCancel()
        }
        // Request a token only when none has been obtained yet
        binding.continueBtn.setOnClickListener {
            if (viewModel.deviceTokenInfo == null) {
                // The device comes from the first step's selection; if it is null, createToken
                // throws at its non-null assertion.
                createToken(viewModel.device)
            } else {
                goNext()
            }
        }
    }

    override fun initViews() {
        val title = getString(StringResources.camera_title_1)
        setTitle(title)
        val actionText = getString(StringResources.dialog_action_cancel)
        setActionText(actionText)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = CameraPair1Binding.inflate(inflater, container, false)
        // Only inflates the layout; the click handlers are attached in initListeners, which reads
        // binding and so needs the view to exist.
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        const val TAG = "CameraPair1Fragment"

        fun newInstance(): CameraPair1Fragment {
            return CameraPair1Fragment()
        }
    }
}
