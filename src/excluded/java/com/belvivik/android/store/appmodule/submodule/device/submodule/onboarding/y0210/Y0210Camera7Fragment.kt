/*
 * Shows step seven of pairing: a title, a cancel action that opens MainActivity and finishes this
 * activity after 200 ms, and a next button that replaces the content frame with step 8. The view
 * binding exists only between onCreateView and onDestroyView; the binding getter throws outside
 * that window.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import databinding.FragmentY0210Camera7Binding
import res.R
import util.FragmentNavigator

class Y0210Camera7Fragment : BaseFragment() {

    /**
     * Backing field for the binding getter; it is set in onCreateView and cleared in
     * onDestroyView.
     */
    private var _binding: FragmentY0210Camera7Binding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    private val viewModel: Y0210CameraViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentY0210Camera7Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun finishSelf() {
        // The nullable backing field is read here, so a call after the view is gone posts nothing
        // instead of throwing.
        _binding?.root?.postDelayed({
            if (activity != null) {
                activity?.finish()
            }
        }, 200)
    }

    private fun gotoDashboard() {
        MainActivity.launch(context)
        finishSelf()
    }

    override fun initViews() {
        setTitle(getString(R.string.y0210_title_7))
        setActionText(getString(R.string.dialog_action_cancel))
    }

    override fun initListeners() {
        setActionListener { gotoDashboard() }
        // Step 8 replaces this one in the same R.id.contentFrame container through the parent
        // fragment manager.
        binding.btnNext.setOnClickListener {
            FragmentNavigator.navigate(
                parentFragmentManager, Y0210Camera8Fragment.newInstance(),
                R.id.contentFrame
            )
        }
    }

    companion object {
        fun newInstance(): Y0210Camera7Fragment {
            return Y0210Camera7Fragment()
        }

        const val TAG = "CameraPair2Fragment"
    }
}
