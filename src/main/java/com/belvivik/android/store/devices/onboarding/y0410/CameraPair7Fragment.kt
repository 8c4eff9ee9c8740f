/*
 * Shows a step in the camera pairing flow whose continue button replaces it with
 * CameraPair8Fragment in the content frame. The header action, labeled with the cancel text, opens
 * the main dashboard instead and then finishes the hosting activity. The view binding is created
 * in onCreateView and released in onDestroyView.
 */
package com.belvivik.android.store.devices.onboarding.y0410

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.ui.binding.CameraPairBinding4

import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator

class CameraPair7Fragment : BaseFragment() {

    companion object {
        const val TAG = "CameraPair2Fragment"
        fun create(): CameraPair7Fragment {
            return CameraPair7Fragment()
        }
    }

    /**
     * Throws if read before onCreateView or after onDestroyView; finishSelf reads _binding
     * directly for that reason.
     */
    private val binding get() = _binding!!
    private var _binding: CameraPairBinding4? = null

    private fun gotoDashboard() {
        MainActivity.start(context)
        finishSelf()
    }

    override fun initListeners() {
        // Cancelling here leaves the flow for the dashboard rather than stepping back through
        // earlier pairing screens.
        setActionListener {
            gotoDashboard()
        }
        binding.continueBtn.setOnClickListener {
            val frag = CameraPair8Fragment.newInstance()
            FragmentNavigator.replaceFragment(
                parentFragmentManager,
                frag,
                ViewIds.contentFrame,
            )
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.camera_title_7))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View {
        _binding = CameraPairBinding4.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this._binding = null
    }

    private fun finishSelf() {
        // When the view is already gone nothing is posted, so the activity is not finished;
        // otherwise it finishes 200 ms after the dashboard start.
        _binding?.let {
            it.root.postDelayed(
                {
                    activity?.finish()
                },
                200,
            )
        }
    }

}
