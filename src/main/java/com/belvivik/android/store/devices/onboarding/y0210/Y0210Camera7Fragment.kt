/*
 * Shows a static instruction step with a title and two images. Continue replaces this fragment
 * with the Camera8 step in the content frame, and the action button starts the dashboard and then
 * finishes the activity. The binding exists only between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.devices.onboarding.y0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.ui.binding.CameraPairBinding4
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator

class Y0210Camera7Fragment : BaseFragment() {

    companion object {
        const val TAG = "CameraPair2Fragment"
        fun create() = Y0210Camera7Fragment()
    }

    private val viewModel: Y0210CameraViewModel by activityViewModels()

    private var _binding: CameraPairBinding4? = null

    /**
     * Throws if read outside the onCreateView to onDestroyView window, so only view callbacks may
     * use it.
     */
    private val binding get() = _binding!!

    private fun gotoDashboard() {
        MainActivity.start(context)
        finishSelf()
    }

    override fun initListeners() {
        setActionListener { gotoDashboard() }
        binding.continueBtn.setOnClickListener {
            FragmentNavigator.replaceFragment(
                parentFragmentManager,
                Y0210Camera8Fragment.newInstance(),
                ViewIds.contentFrame
            )
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0210_title_7))
        setActionText(getString(StringResources.dialog_action_cancel))
        binding.titleStep2.text = getString(StringResources.y0210_step_7_1)
        binding.image.setImageResource(DrawableIds.ic_on_boarding_y0210_step7_1)
        binding.image2.setImageResource(DrawableIds.ic_on_boarding_y0210_step7_2)
    }

    override  fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = CameraPairBinding4.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun finishSelf() {
        // Reads the nullable field instead of binding, so a call after onDestroyView does nothing
        // instead of throwing.
        _binding?.root?.postDelayed({
            activity?.finish()
        }, 200)
    }

}
