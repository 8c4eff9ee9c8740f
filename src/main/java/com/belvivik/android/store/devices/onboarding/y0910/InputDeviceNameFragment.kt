/*
 * Lets the user name a newly paired Y0910 device during onboarding, then moves on to a
 * cloud-storage suggestion or the completion screen. The serial number arrives as the "sn"
 * argument and is read in onCreate. It is used both to save the name through the activity-scoped
 * Y0910CameraViewModel and to check trial eligibility in the platform config. Typing, the keyboard
 * action, the continue button and the suggestion labels all feed one name field, which
 * goUpdateDeviceName validates before goPairComplete picks the next screen. Back presses are
 * swallowed while this screen's view is alive.
 */
package com.belvivik.android.store.devices.onboarding.y0910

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

import app.ui.binding.PairNameBinding

import com.blankj.utilcode.util.KeyboardUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.onboarding.CloudSuggestFragment
import com.belvivik.android.store.devices.onboarding.Y0310SeriesCompleteFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.service.PurchaseApi
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setOnTextChanged

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class InputDeviceNameFragment : BaseFragment() {

    companion object {
        /**
         * The serial is stored under "sn", the same key onCreate reads back; a null serial is
         * stored as null.
         */
        fun newInstance(sn: String?) = InputDeviceNameFragment().apply {
            arguments = Bundle().apply { putString("sn", sn) }
        }
    }

    /**
     * The callback is enabled and its handler is empty, so back presses are consumed and do
     * nothing. It is registered against viewLifecycleOwner, so it is removed with the view.
     */
    class BackPressBlocker : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
        }
    }

    private var _binding: PairNameBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    private var mHandler: Handler? = null
    private val pairViewModel: Y0910CameraViewModel by activityViewModels()
    private var sn: String? = null

    /**
     * Hides the keyboard before replacing the screen. Both targets receive the bound-device info
     * held by the shared view model.
     */
    private fun goCloudSuggest(isExistFreeStorage: Boolean) {
        KeyboardUtils.hideSoftInput(binding.userEmail)
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            if (isExistFreeStorage) {
                CloudSuggestFragment.newInstance(DeviceType.Y0910, pairViewModel.deviceBoundInfo)
            } else {
                Y0310SeriesCompleteFragment.newInstance(DeviceType.Y0910, pairViewModel.deviceBoundInfo)
            }, ViewIds.contentFrame
        )
    }

    private fun goPairComplete() {
        // Fetches the config on the IO scheduler and handles the result on the main thread behind
        // a loading HUD. The device counts as eligible when any entry in trials.eligible has the
        // same sn. For example, sn "A1" with "A1" in that list goes to CloudSuggestFragment.
        PurchaseApi.fetchPlatformConfig("android")
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext()).checkError().extractData().collectError()
            .subscribe({ platformConfig ->
                goCloudSuggest(platformConfig.trials.eligible.find { it.sn == sn } != null)
            }, {
                // On any error the flow falls back to the completion screen, so pairing can still
                // finish without the config.
                goCloudSuggest(false)
            }).addToComposite(mDisposables)
    }

    private fun goUpdateDeviceName() {
        val userName = binding.userEmail.text.toString()
        val context = context ?: return
        // An empty name asks for confirmation. OK continues without saving a name; Cancel leaves
        // the user on this screen.
        if (userName.isEmpty()) {
            DialogUtils.createDialog(
                context, getString(StringResources.y0510_step_6_1), getString(StringResources.y0510_step_6_2),
                positiveText = getString(StringResources.dialog_action_ok),
                negativeText = getString(StringResources.dialog_action_cancel),
                onPositive = {
                    goPairComplete()
                },
                onNegative = {
                })
        } else {
            showLoading()
            // The update request is sent only when the name differs from the bound device's
            // current name. An unchanged name skips the request and continues directly.
            if (userName != StoreViewModelHolder.getBoundDeviceInfo().value?.device_name) {
                pairViewModel.updateDeviceSettings(userName, sn, callBack = {
                    goPairComplete()
                    hideLoading()
                })
            } else {
                goPairComplete()
                hideLoading()
            }
        }

    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0910CameraActivity).actionForCancel()
        }
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackPressBlocker())

        binding.userEmail.setOnEditorActionListener { _, _, event ->
            if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                goUpdateDeviceName()
            }
            true
        }
        // The counter shows 50 minus the typed length; for example, 12 characters shows 38.
        binding.userEmail.setOnTextChanged { s ->
            binding.nameRemaining.text = getNameRemaining(50 - s.length)
        }

        // The prefill calls setText, which fires the text listener above, so the counter reflects
        // the prefilled name rather than 50.
        mHandler?.post {
            binding.nameRemaining.text = getNameRemaining(50)
            binding.userEmail.setText(StoreViewModelHolder.getBoundDeviceInfo().value?.device_name ?: "")
        }
        binding.continueBtn.setOnClickListener {
            goUpdateDeviceName()
        }

        //suggest
        binding.suggest1.setOnClickListener {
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

    override fun initViews() {
        binding.headBar.backButton.visibility = View.GONE
        setTitle(getString(StringResources.y0310_title_6))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            sn = it.getString("sn")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = PairNameBinding.inflate(inflater, container, false)
        mHandler = Handler(Looper.getMainLooper())
        return binding.root
    }

    override fun onDestroy() {
        // Drops any pending prefill post so it cannot run once the fragment is destroyed.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    private fun getNameRemaining(remaining: Int): String {
        // The resource is a format string that receives the remaining character count.
        return String.format(getString(StringResources.doorbell_step_6_3), remaining)
    }
}
