/*
 * Runs the step where the user names a just-paired Y0510 device. The name field is filled from the
 * bound device's current name, and there are six suggestion labels plus a counter of characters
 * left out of 50. Submitting an empty name asks the user to confirm skipping it. A changed name is
 * saved through the shared view model before moving on. After that, the platform config is
 * fetched, and the result decides whether to show the cloud suggestion screen or the completion
 * screen. Back is swallowed, and the header action hands cancelling to the hosting activity.
 */
package com.belvivik.android.store.devices.onboarding.y0510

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
import com.belvivik.android.store.model.bean.SubscriptionDesBean
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.PurchaseApi
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.onTextChanged
import app.ui.binding.PairNameBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class Y0510Camera6Fragment : BaseFragment() {
    /**
     * Passing true enables the callback from the start, so every back press reaches this empty
     * handler while it is registered.
     */
    class BackPressBlocker : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Back navigation is disabled on this step.
        }
    }

    companion object {
        /**
         * A null sn is stored as is, and onCreate reads it back as null.
         */
        fun newInstance(sn: String?) =
            Y0510Camera6Fragment().apply {
                arguments =
                    Bundle().apply {
                        putString(SN, sn)
                    }
            }
    }

    /**
     * Created in onCreateView and cleared in onDestroy, where its pending callbacks are removed so
     * the posted prefill cannot run afterwards.
     */
    private var mHandler: Handler? = null

    private var _binding: PairNameBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, because _binding is null outside
     * that window.
     */
    private val binding get() = _binding!!

    private val pairViewModel: Y0510CameraViewModel by activityViewModels()

    /**
     * newInstance reaches this through the apply receiver, so the key is read on the new instance.
     */
    private val SN = "sn"
    private var sn: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            sn = it.getString(SN)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = PairNameBinding.inflate(inflater, container, false)
        mHandler = Handler(Looper.getMainLooper())
        return binding.root
    }

    override fun onDestroy() {
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        binding.apply {
            headBar.backButton.visibility = View.GONE
        }
        setTitle(getString(StringResources.y0510_title_6))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0510CameraActivity).actionForCancel()
        }

        // Tied to viewLifecycleOwner, the blocker is removed with the view and added again each
        // time the view is recreated.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            BackPressBlocker(),
        )

        binding.apply {
            // IME action buttons send a null event, and a hardware Enter sends DOWN then UP.
            // Acting only on null or DOWN submits once per press, and returning true consumes both
            // events.
            userEmail.setOnEditorActionListener { _, _, event ->
                if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                    goUpdateDeviceName()
                }
                true
            }

            // Shows 50 minus the current length, so a 12-character name shows 38; longer text
            // gives a negative number.
            userEmail.onTextChanged {
                binding.nameRemaining.text =
                    getNameRemaining(
                        50 - it.length,
                    )
            }

            // Posted to the main looper so it runs after the current setup pass. It falls back to
            // an empty string when no device info is bound.
            mHandler?.post {
                binding.nameRemaining.text =
                    getNameRemaining(
                        50,
                    )
                binding.userEmail.setText(
                    StoreViewModelHolder.boundDeviceInfo.value
                        ?.device_name ?: "",
                )
            }
            continueBtn.setOnClickListener {
                goUpdateDeviceName()
            }

            // Each suggestion copies its own label into the name field.
            suggest1.setOnClickListener {
                binding.userEmail.setText((it as TextView).text)
            }
            suggest2.setOnClickListener {
                binding.userEmail.setText((it as TextView).text)
            }
            suggest3.setOnClickListener {
                binding.userEmail.setText((it as TextView).text)
            }
            suggest4.setOnClickListener {
                binding.userEmail.setText((it as TextView).text)
            }
            suggest5.setOnClickListener {
                binding.userEmail.setText((it as TextView).text)
            }
            suggest6.setOnClickListener {
                binding.userEmail.setText((it as TextView).text)
            }
        }
    }

    /**
     * The text is not trimmed, so a name made only of spaces counts as non-empty and takes the
     * save path.
     */
    private fun goUpdateDeviceName() {
        val deviceName =
            binding.userEmail.text
                .toString()

        context?.let {
            if (deviceName.isEmpty()) {
                // OK skips naming and continues the flow; Cancel leaves the user on this step.
                DialogUtils.createDialog(
                    context = it,
                    title = getString(StringResources.y0510_step_6_1),
                    message = getString(StringResources.y0510_step_6_2),
                    positiveText = getString(StringResources.dialog_action_ok),
                    negativeText = getString(StringResources.dialog_action_cancel),
                    positiveListener = {
                        goPairComplete()
                    },
                    negativeListener = {},
                )
            } else {
                showLoading()
                val boundInfo =
                    StoreViewModelHolder.boundDeviceInfo.value
                // With no bound info the comparison is always unequal, so the update runs. An
                // unchanged name skips the network save.
                if (deviceName != boundInfo?.device_name) {
                    // Loading is hidden only inside this completion callback, so the spinner stays
                    // up until the view model reports back.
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

    private fun goPairComplete() {
        // Fetches the config on the io scheduler and handles the result on the main thread.
        // Success picks the cloud screen only when some eligible trial's sn equals this fragment's
        // sn; any error falls back to the completion screen. The subscription is kept in
        // mDisposables.
        PurchaseApi
            .fetchPlatformConfig("android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({ data: SubscriptionDesBean ->
                goCloudSuggest(data.trials.eligible.firstOrNull { it.sn == sn } != null)
            }, {
                goCloudSuggest(false)
            })
            .addToComposite(mDisposables)
    }

    /**
     * The keyboard is hidden first so it does not stay open over the next screen. Both targets get
     * DeviceType.Y0510 and the view model's boundInfo, and they replace the content frame.
     */
    private fun goCloudSuggest(isX51: Boolean) {
        KeyboardUtils.hideSoftInput(binding.userEmail)
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            if (isX51) {
                CloudSuggestFragment.newInstance(DeviceType.Y0510, pairViewModel.boundInfo)
            } else {
                Y0310SeriesCompleteFragment.newInstance(DeviceType.Y0510, pairViewModel.boundInfo)
            },
            ViewIds.contentFrame,
        )
    }

    /**
     * Fills the count into the format string, for example 38 from 50 minus a 12-character name.
     */
    private fun getNameRemaining(num: Int) =
        getString(StringResources.doorbell_step_6_3)
            .format(
                num,
            )
}
