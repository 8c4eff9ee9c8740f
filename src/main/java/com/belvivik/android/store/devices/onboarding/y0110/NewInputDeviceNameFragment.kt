/*
 * Lets the user name a newly paired device, storing the scanned serial in the view model shared
 * with the activity and prefilling the field from the bound device info. The continue button and
 * the keyboard action both lead to one routine. It confirms an empty name by dialog, saves a
 * changed name through the view model, or skips saving when the name is unchanged. Every path ends
 * by replacing this fragment with PWStep6Fragment, while back presses stay blocked.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.blankj.utilcode.util.KeyboardUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.afterTextChanged
import app.ui.binding.PairNameBinding

class NewInputDeviceNameFragment : BaseFragment() {
    /**
     * Scoped to the activity, so the deviceCode set here is seen by other onboarding steps using
     * the same model.
     */
    private val pairViewModel: Y0110CameraViewModel by activityViewModels()

    private var _binding: PairNameBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    private var mHandler: Handler? = null

    companion object {
        /**
         * The serial may be null and is stored under the key read back in onCreate.
         */
        fun newInstance(scanSN: String?): NewInputDeviceNameFragment {
            val fragment = NewInputDeviceNameFragment()
            val args = Bundle()
            args.putString("sn", scanSN)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Runs on every onCreate, recreation included, so deviceCode is restored from the
            // arguments.
            pairViewModel.deviceCode = it.getString("sn")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = PairNameBinding.inflate(inflater, container, false)
        mHandler = Handler(Looper.getMainLooper())
        return binding.root
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0110_new_wiring_title_5))
        setActionText(getString(StringResources.dialog_action_cancel))
        // Hidden because back presses are swallowed by the blocker added in initListeners.
        binding.headBar.backButton.visibility = View.GONE
    }

    override fun initListeners() {
        // The cast assumes Y0110OnboardingActivity as host and throws under any other activity.
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }
        // Bound to the view lifecycle, so the blocker is removed when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackPressBlocker())

        binding.userEmail.setOnEditorActionListener { _, _, event ->
            if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                goUpdateDeviceName()
            }
            true
        }

        binding.userEmail.afterTextChanged {
            // For a 12-character name this shows 38.
            binding.nameRemaining.text = getNameRemaining(50 - it.length)
        }

        // Posted so it runs after the listeners are set; setText then fires afterTextChanged,
        // replacing the initial 50 with the count for the prefilled name.
        mHandler?.post {
            binding.nameRemaining.text = getNameRemaining(50)
            val deviceBoundInfo = StoreViewModelHolder.boundDeviceInfo.value
            val currentName = deviceBoundInfo?.device_name ?: ""

            binding.userEmail.setText(currentName)
        }

        binding.continueBtn.setOnClickListener {
           goUpdateDeviceName()
        }

        // Each suggestion copies its own label into the name field, which also updates the
        // counter.
        binding.suggest1.setOnClickListener { binding.userEmail.setText((it as TextView).text) }
        binding.suggest2.setOnClickListener { binding.userEmail.setText((it as TextView).text) }
        binding.suggest3.setOnClickListener { binding.userEmail.setText((it as TextView).text) }
        binding.suggest4.setOnClickListener { binding.userEmail.setText((it as TextView).text) }
        binding.suggest5.setOnClickListener { binding.userEmail.setText((it as TextView).text) }
        binding.suggest6.setOnClickListener { binding.userEmail.setText((it as TextView).text) }
    }

    private fun goPairComplete() {
        KeyboardUtils.hideSoftInput(binding.userEmail)
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            PWStep6Fragment.newInstance(),
            ViewIds.contentFrame
        )
    }

    private fun goUpdateDeviceName() {
        val nameText = binding.userEmail.text.toString()
        val context = context ?: return

        // Confirming with OK moves on without saving a name; cancel leaves the user here.
        if (nameText.isEmpty()) {
            DialogUtils.createDialog(context,
                getString(StringResources.y0510_step_6_1),
                getString(StringResources.y0510_step_6_2),
                positiveText = getString(StringResources.dialog_action_ok),
                negativeText = getString(StringResources.dialog_action_cancel),
                onPositive = {
                    goPairComplete()
                },
                onNegative = {})
        } else {
            showLoading()
            val deviceBoundInfo = StoreViewModelHolder.boundDeviceInfo.value
            val currentName = deviceBoundInfo?.device_name

            // A null current name differs from any non-empty entry, so the name is saved; loading
            // is hidden only after navigation, inside the callback.
            if (nameText != currentName) {
                pairViewModel.updateDeviceSettings(nameText, pairViewModel.deviceCode) {
                    goPairComplete()
                    hideLoading()
                }
            } else {
                goPairComplete()
                hideLoading()
            }
        }
    }

    private fun getNameRemaining(nameRemaining: Int): String {
        val n = getString(StringResources.doorbell_step_6_3)

        return String.format(n, nameRemaining)
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Drops the prefill post if it has not yet run.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }
}
