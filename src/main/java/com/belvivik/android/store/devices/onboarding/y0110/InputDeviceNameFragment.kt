/*
 * Collects a name for a newly paired device during onboarding and then sends the user to either a
 * cloud-offer screen or a completion screen. The name field is prefilled from the shared
 * bound-device info, and a counter shows how many of 50 characters remain. On submit, an empty
 * name asks whether to skip naming. An unchanged name skips the update, and a changed one is saved
 * through pairViewModel.updateDeviceSettings before continuing. Continuing fetches the platform
 * config and checks whether this serial number is among the eligible trials; any error falls back
 * to the completion screen.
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
import androidx.lifecycle.viewmodel.CreationExtras
import com.blankj.utilcode.util.KeyboardUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.onboarding.CloudSuggestFragment
import com.belvivik.android.store.devices.onboarding.Y0310SeriesCompleteFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.PurchaseApi
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.onTextChanged
import app.ui.binding.PairNameBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class InputDeviceNameFragment : BaseFragment() {

    override val defaultViewModelCreationExtras: CreationExtras get() = CreationExtras.Empty

    private var _binding: PairNameBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so boundInfo set by earlier onboarding steps is visible here.
     */
    private val pairViewModel by activityViewModels<Y0110CameraViewModel>()

    /**
     * Taken from the "sn" argument; it may be null and is passed through as is to the update and
     * the trial match.
     */
    private var sn: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            sn = getString("sn")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PairNameBinding.inflate(inflater, container, false)

        // A new handler is made per view, but pending posts are cleared only in onDestroy.
        mHandler = Handler(Looper.getMainLooper())
        return binding.root
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }
        // Bound to viewLifecycleOwner so the callback is removed with the view; since the handler
        // does nothing, back is disabled on this step.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackPressHandler())

        binding.userEmail.setOnEditorActionListener { _, _, event ->
            if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                goUpdateDeviceName()
            }
            // Always consumes the action, so the keyboard's default editor behaviour does not run.
            true
        }

        binding.userEmail.onTextChanged {
            // Shows 50 minus the current length; for example, 12 typed characters show 38.
            binding.nameRemaining.text = getNameRemaining(50 - it.length)
        }

        // Posted to the main looper so the prefill runs after the current main-thread work; it
        // uses an empty name when no bound info exists.
        mHandler?.post {
            binding.nameRemaining.text = getNameRemaining(50)
            binding.userEmail.setText((StoreViewModelHolder.instance.boundDeviceInfo.value as DeviceBoundInfo?)?.device_name ?: "")
        }

        binding.continueBtn.setOnClickListener { goUpdateDeviceName() }

        binding.suggest1.setOnClickListener {
            // Each suggestion copies its own label into the name field.
            binding.userEmail.setText((it as TextView).text)
        }
        binding.suggest2.setOnClickListener {
            binding.userEmail.setText((it as TextView).text)
        }
        binding.suggest3.setOnClickListener {
            binding.userEmail.setText((it as TextView).text)
        }
        binding.suggest4.setOnClickListener {
            binding.userEmail.setText((it as TextView).text)
        }
        binding.suggest5.setOnClickListener {
            binding.userEmail.setText((it as TextView).text)
        }
        binding.suggest6.setOnClickListener {
            binding.userEmail.setText((it as TextView).text)
        }
    }

    private fun goUpdateDeviceName() {
        val deviceName = binding.userEmail.text.toString()
        context?.also { c ->
            when {
                // An empty name asks for confirmation; OK continues without saving a name, and
                // Cancel leaves the user on this screen.
                deviceName.isEmpty() -> {
                    DialogUtils.instance.createDialog(
                        c,
                        title = getString(StringResources.y0510_step_6_1),
                        content = getString(StringResources.y0510_step_6_2),
                        positiveText = getString(StringResources.dialog_action_ok),
                        negativeText = getString(StringResources.dialog_action_cancel),
                        onPositive = {
                            goPairComplete()
                        },
                        onNegative = {})
                }

                else -> {
                    showLoading()
                    val device = StoreViewModelHolder.instance.boundDeviceInfo.value as DeviceBoundInfo?
                    if (deviceName != device?.device_name) {
                        pairViewModel.updateDeviceSettings(deviceName, sn) {
                            goPairComplete()
                            hideLoading()
                        }
                    } else {
                        goPairComplete()
                        hideLoading()
                    }
                }
            }
        }
    }

    private fun goPairComplete() {
        PurchaseApi.instance.fetchPlatformConfig("android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext()).checkError().extractData().collectError()
            .subscribe({ data ->
                val isEligible = data.trials.eligible.firstOrNull {
                    // The user is eligible only when some trial entry's sn equals this fragment's
                    // sn.
                    it.sn == sn
                } != null
                goCloudSuggest(isEligible)
            }, {
                // On any error the flow still continues, going to the completion screen instead of
                // the cloud offer.
                goCloudSuggest(false)
            }).addToComposite(mDisposables)
    }

    private fun goCloudSuggest(isEligible: Boolean) {
        // Hides the keyboard before the fragment is replaced, so it does not stay up over the next
        // screen.
        KeyboardUtils.hideSoftInput(binding.userEmail)
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            if (isEligible) {
                CloudSuggestFragment.newInstance(DeviceType.Y0110, pairViewModel.boundInfo)
            } else {
                Y0310SeriesCompleteFragment.newInstance(DeviceType.Y0110, pairViewModel.boundInfo)
            },
            ViewIds.contentFrame
        )
    }

    override fun onDestroy() {
        // Drops the pending prefill post so it cannot run after teardown.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0110_wiring_title_12))
        setActionText(getString(StringResources.dialog_action_cancel))
        // With the back button hidden and back presses swallowed, the Cancel action is the only
        // way out.
        binding.headBar.backButton.visibility = View.GONE
    }

    private var mHandler: Handler? = null

    private fun getNameRemaining(remaining: Int): String =
        String.format(getString(StringResources.doorbell_step_6_3), remaining)

    companion object {
        // Stores sn under the "sn" key, which onCreate reads back.
        fun newInstance(sn: String?) = InputDeviceNameFragment().apply {
            val bundle = Bundle()
            bundle.putString("sn", sn)
            arguments = bundle
        }
    }
}
