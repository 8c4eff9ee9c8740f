/*
 * Collects a name for a Y0310 device during onboarding, saves it when it differs from the bound
 * device's current name, then fetches platform config to pick between a cloud suggestion screen
 * and a completion screen. The serial number comes in through the arguments and is read in
 * onCreate. After setup the name field is pre-filled and a remaining-character counter tracks
 * typing. The Continue button and the keyboard action both call goUpdateDeviceName, which leads to
 * goPairComplete and then goCloudSuggest; back presses are swallowed, so the header Cancel action
 * is the only way out.
 */
package com.belvivik.android.store.devices.onboarding.y0310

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
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.PurchaseApi
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.onTextChanged

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class InputDeviceNameFragment : BaseFragment() {

    private var _binding: PairNameBinding? = null
    /**
     * Read from the "sn" argument in onCreate and may stay null; goPairComplete matches trial
     * entries against it.
     */
    private var sn: String? = null
    /**
     * Created on the main looper in onCreateView and cleared in onDestroy, so posts made before
     * the view exists are lost.
     */
    private var mHandler: Handler? = null
    private val pairViewModel by activityViewModels<Y0310CameraViewModel>()

    /**
     * Consumes back presses so they are ignored on this step.
     */
    class BackPressBlocker : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
        }
    }

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    override fun onCreate(inState: Bundle?) {
        super.onCreate(inState)
        arguments?.let {
            sn = it.getString("sn")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        inState: Bundle?
    ): View {
        _binding = PairNameBinding.inflate(inflater, container, false)
        mHandler = Handler(Looper.getMainLooper())
        return binding.root
    }

    override fun onDestroy() {
        // A null token removes every pending post, including the pre-fill posted in initListeners.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        binding.headBar.backButton.visibility = View.GONE
        setTitle(getString(StringResources.y0310_title_6))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0310CameraActivity).actionForCancel()
        }
        // Bound to the view lifecycle, so the blocker is removed together with the view.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            BackPressBlocker()
        )
        // A null event comes from an IME action button, while ACTION_DOWN comes from a hardware
        // Enter key, so a key's up event does not save a second time; returning true consumes
        // every action.
        binding.userEmail.setOnEditorActionListener { _, _, event ->
            if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                goUpdateDeviceName()
            }
            true
        }
        binding.userEmail.onTextChanged {
            // The limit is 50, so a 12-character name shows 38.
            binding.nameRemaining.text = getNameRemaining(50 - it.length)
        }
        // Posted so the field is filled after the listeners are attached; the counter starts at 50
        // and is replaced by the change listener if setText notifies it.
        mHandler?.post {
            binding.nameRemaining.text = getNameRemaining(50)
            binding.userEmail.setText(
                StoreViewModelHolder.instance.getBoundDeviceInfo()
                    .value?.device_name ?: ""
            )
        }
        binding.continueBtn.setOnClickListener {
            goUpdateDeviceName()
        }
        // Each of the six suggestion views copies its own text into the name field.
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

    private fun getNameRemaining(count: Int): String =
        String.format(getString(StringResources.doorbell_step_6_3), count)

    private fun goCloudSuggest(isEligible: Boolean) {
        // Hides the keyboard before the fragment is replaced.
        KeyboardUtils.hideSoftInput(binding.userEmail)
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            when (isEligible) {
                // Both targets receive the bound info held by the activity-scoped view model.
                true -> CloudSuggestFragment.newInstance(DeviceType.Y0310, pairViewModel.deviceBoundInfo)
                false -> Y0310SeriesCompleteFragment.newInstance(
                    DeviceType.Y0310,
                    pairViewModel.deviceBoundInfo
                )
            },
            containerId = ViewIds.contentFrame
        )
    }

    private fun goPairComplete() {
        // The request runs on the io scheduler and delivers on the main thread behind a loading
        // HUD. Any error leads to goCloudSuggest(false), so a failed lookup still finishes
        // onboarding. The subscription is added to mDisposables.
        PurchaseApi.instance
            .fetchPlatformConfig("android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({
                // Eligible when any trial entry has this sn; for example, entries "A" and "B" with
                // sn "B" give true.
                val isEligible = it.trials.eligible.find { it.sn == sn } != null
                goCloudSuggest(isEligible)
            }, {
                goCloudSuggest(false)
            }).addToComposite(mDisposables)
    }

    private fun goUpdateDeviceName() {
        val deviceName = binding.userEmail.text.toString()
        val context = context ?: return
        // An empty name opens a dialog: OK continues without saving a name, and Cancel leaves the
        // user on this step.
        val deviceNameStatus = deviceName.isNotEmpty()
        if (deviceNameStatus) {
            showLoading()
            // An unchanged name skips the update call. hideLoading runs right after goPairComplete
            // starts its request, not after that request finishes.
            if (deviceName != StoreViewModelHolder.instance.getBoundDeviceInfo()
                    .value?.device_name
            ) {
                // The callback continues to goPairComplete without checking any result from the
                // update.
                pairViewModel.updateDeviceSettings(deviceName, sn) {
                    goPairComplete()
                    hideLoading()
                }
            } else {
                goPairComplete()
                hideLoading()
            }
        } else {
            DialogUtils.createDialog(
                context = context,
                title = getString(StringResources.y0510_step_6_1),
                content = getString(StringResources.y0510_step_6_2),
                positiveText = getString(StringResources.dialog_action_ok),
                negativeText = getString(StringResources.dialog_action_cancel),
                onPositive = {
                    goPairComplete()
                },
                onNegative = {
                    // do nothing
                }
            )
        }
    }

    companion object {

        /**
         * Stores sn under the "sn" key that onCreate reads back.
         */
        fun newInstance(sn: String?) =
            InputDeviceNameFragment().apply {
                arguments = Bundle().apply {
                    putString("sn", sn)
                }
            }
    }
}
