/*
 * Lets the user enter a name for the paired device, with a character counter counting down from
 * 50. It then hands the text to the activity-scoped ChimePairViewModel and replaces itself with
 * ChimePair6Fragment. On load, the field is filled with the device_name held by DeviceBoundStore.
 * Back presses are swallowed, so the only ways out are Next or the cancel action. The cancel
 * action opens MainActivity and finishes the host activity 200 ms later.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.wuuklib.util.setTextChangeListener
import databinding.Chime4Binding
import helper.FragmentNavigator
import res.IdRes
import res.StringRes

/** 输入门铃名称 */
class ChimePair5Fragment : BaseFragment() {
    /**
     * Scoped to the activity, so ChimePair6Fragment reads the same instance after the replace.
     */
    private val mChimePairViewModel: ChimePairViewModel by activityViewModels()

    private var _binding: Chime4Binding? = null
    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that window throws
     * NullPointerException.
     */
    private val binding get() = _binding!!

    companion object {
        const val TAG = "ChimePair6Fragment"

        fun createInstance(): ChimePair5Fragment {
            return ChimePair5Fragment()
        }
    }

    private fun goNext() {
        FragmentNavigator.replace(
            parentFragmentManager,
            ChimePair6Fragment.createInstance(),
            IdRes.contentFrame
        )
    }


    private fun gotoDashboard() {
        MainActivity.launch(context)
        finishSelf()
    }

    override fun initListeners() {
        setActionListener {
            gotoDashboard()
        }

        // Tied to viewLifecycleOwner, so the interceptor is removed when this view is destroyed.
        activity?.onBackPressedDispatcher
            ?.addCallback(viewLifecycleOwner,BackPressInterceptor())

        binding.btnNext.setOnClickListener {
            // The completion callback is empty and goNext runs at once, so navigation does not
            // wait for the submission.
            mChimePairViewModel.submitEmail(binding.userEmail.text?.toString()) { }
            goNext()
        }
        // This button has no action
        binding.btnSecondary.setOnClickListener {
        }

        binding.userEmail.setTextChangeListener {
            // For example, 12 typed characters show 38.
            val length = 50 - it.length
            binding.nameRemaining.text = getNameRemaining(length)
        }

        // The counter is set to 50 before setText, so the change listener above can replace it
        // with the value for the prefilled name.
        binding.root.post {
            binding.nameRemaining.text = getNameRemaining(50)
            val deviceBoundInfo = DeviceBoundStore.instance.info().value
            // With no stored info or no name, the field starts empty.
            val deviceName = deviceBoundInfo?.device_name ?: ""
            binding.userEmail.setText(deviceName)
        }

    }

    override fun initViews() {
        binding.layoutHeader.extraView.visibility = View.GONE
        val title = getString(StringRes.chime_title_step_5)
        setTitle(title)
        val string = getString(StringRes.dialog_action_cancel)
        setActionText(string)
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // 在 Fragment 视图销毁时，将 binding 置为 null
        _binding = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = Chime4Binding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The 200 ms delay lets the newly launched activity start first; if the view is already gone,
     * _binding is null and nothing is posted.
     */
    private fun finishSelf() {
        _binding?.root?.postDelayed({
            activity?.finish()
        }, 200)
    }

    private fun getNameRemaining(length: Int): String {
        // The resource is expected to hold one integer placeholder.
        val string = getString(StringRes.doorbell_step_6_3)
        return String.format(string, length)
    }
}
