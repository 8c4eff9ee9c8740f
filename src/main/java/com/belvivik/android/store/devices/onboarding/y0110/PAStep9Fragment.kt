/*
 * Runs the device-naming step of Y0110 onboarding: the name field is prefilled from the bound
 * device info, and the name is submitted by the continue button or the keyboard action. A changed
 * name is saved through the activity-scoped view model before moving on, while an unchanged one
 * skips that call. Moving on fetches the platform config, and whether this serial number is listed
 * as trial-eligible picks the cloud-suggest screen or the series-complete screen. Back presses are
 * swallowed while this step is shown.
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
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import com.blankj.utilcode.util.KeyboardUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.onboarding.CloudSuggestFragment
import com.belvivik.android.store.devices.onboarding.Y0310SeriesCompleteFragment
import com.belvivik.android.store.model.DeviceType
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

class PAStep9Fragment : BaseFragment() {

    private var _binding: PairNameBinding? = null
    private var mHandler: Handler? = null
    /**
     * Serial number read from the arguments in onCreate and used both for the settings update and
     * for matching trial eligibility; it stays null if no arguments were set.
     */
    private var sn: String? = null

    /**
     * Scoped to the activity, so the same instance and its boundInfo are shared with the other
     * fragments of that activity.
     */
    private val pairViewModel: Y0110CameraViewModel by activityViewModels()

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding: PairNameBinding
        get() = _binding!!

    companion object {

        /**
         * The serial number is put in the arguments bundle under "sn", so onCreate can read it
         * back when the fragment is re-created.
         */
        fun newInstance(sn: String?): PAStep9Fragment {
            val fragment = PAStep9Fragment()
            val bundle = Bundle()
            bundle.putString("sn", sn)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            sn = it.getString("sn")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = PairNameBinding.inflate(inflater, container, false)
        mHandler = Handler(Looper.getMainLooper())
        return binding.root
    }

    override fun initViews() {
        with(binding) {
            setTitle(getString(StringResources.y0110_power_title_9))
            setActionText(getString(StringResources.dialog_action_cancel))
            // The back button is hidden, and with BackPressBlocker in place this step can only be
            // left through cancel or continue.
            headBar.backButton.visibility = View.GONE
        }
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }
        // Bound to the view lifecycle, so the blocker is removed when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackPressBlocker())
        binding.userEmail.setOnEditorActionListener { v, actionId, event ->
            if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                goUpdateDeviceName()
            }
            true
        }
        binding.userEmail.onTextChanged {
            // The limit is 50 characters; for example, a 12-character name shows 38 remaining.
            binding.nameRemaining.text = getNameRemaining(50 - it.length)
        }
        // Posted to the main looper, so it runs after the listeners above are attached. The
        // counter starts at 50, then the bound name, or an empty string if none is bound, is set
        // into the field.
        mHandler?.post {
            binding.nameRemaining.text = getNameRemaining(50)
            val deviceName = StoreViewModelHolder.getBoundDeviceInfo().value?.device_name ?: ""
            binding.userEmail.setText(deviceName)
        }

        with(binding) {
            continueBtn.setOnClickListener {
                goUpdateDeviceName()
            }
            suggest1.setOnClickListener {
                userEmail.setText((it as TextView).text)
            }
            suggest2.setOnClickListener {
                userEmail.setText((it as TextView).text)
            }
            suggest3.setOnClickListener {
                userEmail.setText((it as TextView).text)
            }
            suggest4.setOnClickListener {
                userEmail.setText((it as TextView).text)
            }
            suggest5.setOnClickListener {
                userEmail.setText((it as TextView).text)
            }
            suggest6.setOnClickListener {
                userEmail.setText((it as TextView).text)
            }
        }
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Drops the prefill runnable if it is still pending, so it cannot run after the fragment
        // is destroyed.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }

    /**
     * The resource string is a format pattern that takes the remaining count as its only argument.
     */
    private fun getNameRemaining(remaining: Int): String {
        return String.format(
            getString(StringResources.doorbell_step_6_3),
            remaining
        )
    }

    private fun goUpdateDeviceName() {
        val userEmail = binding.userEmail.text.toString()
        val ctx = context ?: return
        // An empty name is not saved. The dialog's OK continues to the next screen with the
        // existing name, and Cancel leaves the user on this step.
        if (userEmail.isEmpty()) {
            DialogUtils.createDialog(
                context = ctx,
                title = getString(StringResources.y0510_step_6_1),
                content = getString(StringResources.y0510_step_6_2),
                positiveText = getString(StringResources.dialog_action_ok),
                negativeText = getString(StringResources.dialog_action_cancel),
                onPositive = {
                    goPairComplete()
                },
                onNegative = {
                }
            )
            return
        }
        showLoading()
        // Compared against the bound device name. If no device is bound, any non-empty input
        // counts as changed and is sent.
        if (userEmail != StoreViewModelHolder.getBoundDeviceInfo()
                .value?.device_name
        ) { // 设备名字发生变化
            // The callback starts goPairComplete, which shows its own HUD for the config request,
            // before it hides this loading indicator.
            pairViewModel.updateDeviceSettings(userEmail, sn) {
                goPairComplete()

                hideLoading()
            }
        } else {
            goPairComplete()

            hideLoading()
        }
    }

    private fun goPairComplete() {
        // The request runs on the io scheduler and its result is handled on the main thread. The
        // subscription is added to mDisposables, so it is tied to the fragment's disposables.
        PurchaseApi.fetchPlatformConfig("android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({
                // Any eligible entry whose sn equals this step's sn means a free trial. For
                // example, with sn "A1" and eligible entries for "A1" and "B2", the cloud-suggest
                // screen is chosen.
                var config = it.trials.eligible.find { v ->
                    v.sn == sn
                }

                goCloudSuggest(config != null)
            },{
                // A failed config fetch falls back to the series-complete screen, so onboarding
                // still moves forward.
                goCloudSuggest(false)
            }).addToComposite(mDisposables)
    }

    private fun goCloudSuggest(isFreeTrial: Boolean) {
        // The keyboard is closed first because the name field may still have focus when the screen
        // is replaced.
        KeyboardUtils.hideSoftInput(binding.userEmail)
        // Both targets get the Y0110 device type and the view model's boundInfo; only the trial
        // flag decides which one is shown.
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            if (isFreeTrial) CloudSuggestFragment.newInstance(
                DeviceType.Y0110,
                pairViewModel.boundInfo
            ) else Y0310SeriesCompleteFragment.newInstance(
                DeviceType.Y0110,
                pairViewModel.boundInfo
            ),
            ViewIds.contentFrame
        )
    }

    // Swallows back presses so the user cannot leave this step.
    class BackPressBlocker : OnBackPressedCallback(true) {

        override fun handleOnBackPressed() {

        }
    }
}
