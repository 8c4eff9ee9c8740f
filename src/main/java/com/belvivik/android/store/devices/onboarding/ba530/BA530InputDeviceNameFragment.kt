/*
 * Collects the name for a newly paired BA530 device during onboarding, then moves on to either a
 * cloud-trial suggestion screen or the completion screen. The name field is prefilled from the
 * shared bound-device info and shows a live remaining-characters counter. Suggestion views copy
 * their text into the field, and the keyboard action or the continue button submits it. Submitting
 * saves the name through the activity-scoped view model only when it differs from the stored name,
 * and an empty name asks for confirmation first. Every path then fetches platform config to check
 * whether this serial number is trial-eligible, and any error falls back to the completion screen.
 */
package com.belvivik.android.store.devices.onboarding.ba530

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
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.onboarding.CloudSuggestFragment
import com.belvivik.android.store.devices.onboarding.Y0310SeriesCompleteFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.PurchaseApi
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.onTextChanged
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.ui.binding.PairNameBinding

class BA530InputDeviceNameFragment : BaseFragment() {

    companion object {
        /**
         * Stores the serial under the "sn" key, which onCreate reads back; a null serial is stored
         * as is, so the eligibility match in goPairComplete then compares against null.
         */
        fun newInstance(sn: String?): BA530InputDeviceNameFragment {
            return BA530InputDeviceNameFragment().apply {
                val bundle = Bundle()
                bundle.putString("sn", sn)
                arguments = bundle
            }
        }
    }

    /**
     * Scoped to the hosting activity, so deviceBoundInfo carries whatever earlier pairing steps
     * stored there.
     */
    private val pairViewModel: BA530CameraViewModel by activityViewModels()

    private var _binding: PairNameBinding? = null
    private var mHandler: Handler? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    private var sn: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sn = arguments?.getString("sn")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PairNameBinding.inflate(inflater, container, false)
        // Main-looper handler used to defer the prefill in initListeners; onDestroy clears its
        // queue.
        mHandler = Handler(Looper.getMainLooper())
        return binding.root
    }

    override fun initViews() {
        this.binding.headBar.backButton.visibility = View.GONE

        setTitle(getString(StringResources.y0310_title_6))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun initListeners() {
        // Casts the host to BA530CameraActivity, so hosting this fragment in any other activity
        // throws ClassCastException.
        setActionListener { (activity as BA530CameraActivity).actionForCancel() }

        activity?.apply {
            // Bound to the view lifecycle, so the blocker is removed with the view and added again
            // if the view is recreated.
            onBackPressedDispatcher.addCallback(viewLifecycleOwner, BackPressBlocker())
        }

        // The event is null for soft-keyboard actions, and the ACTION_DOWN check keeps a hardware
        // Enter from submitting on both key down and key up; returning true consumes every action.
        this.binding.userEmail.setOnEditorActionListener { _, _, event ->
            if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                goUpdateDeviceName()
            }
            true
        }

        this.binding.userEmail.onTextChanged {
            // The counter assumes a 50-character limit, so 12 typed characters show 38.
            this.binding.nameRemaining.text = getNameRemaining(50 - it.length)
        }

        // Posted so it runs after this setup pass; the text listener is already attached by then,
        // so it can recompute the counter for the default name.
        mHandler?.post {
            this.binding.nameRemaining.text = getNameRemaining(50)
            val defaultName = StoreViewModelHolder.boundDeviceInfo.value?.device_name ?: ""
            this.binding.userEmail.setText(defaultName)
        }

        this.binding.continueBtn.setOnClickListener { goUpdateDeviceName() }

        this.binding.suggest1.setOnClickListener { this.binding.userEmail.setText((it as TextView).text) }
        this.binding.suggest2.setOnClickListener { this.binding.userEmail.setText((it as TextView).text) }
        this.binding.suggest3.setOnClickListener { this.binding.userEmail.setText((it as TextView).text) }
        this.binding.suggest4.setOnClickListener { this.binding.userEmail.setText((it as TextView).text) }
        this.binding.suggest5.setOnClickListener { this.binding.userEmail.setText((it as TextView).text) }
        this.binding.suggest6.setOnClickListener { this.binding.userEmail.setText((it as TextView).text) }
    }

    override fun onDestroy() {
        // Drops a prefill post that has not run yet, so it cannot touch a released binding.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Releases the binding so view references do not outlive the destroyed view.
        _binding = null
        super.onDestroyView()
    }

    private fun getNameRemaining(count: Int): String {
        return String.format(getString(StringResources.doorbell_step_6_3), count)
    }

    private fun goPairComplete() {
        val single = PurchaseApi.fetchPlatformConfig("android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .extractData()
            .collectError()

        // Offer the cloud trial only when this device is eligible for one
        addToComposite(single.subscribe({ settings ->
            val suggest = settings.trials.eligible.firstOrNull { it.sn == sn } != null
            // Eligible when any entry's sn equals this fragment's serial; no match routes to the
            // completion screen.
            goCloudSuggest(suggest)
        }, {
            // Any request or API error falls back to the completion screen instead of leaving
            // onboarding stuck.
            goCloudSuggest(false)
        }), mDisposables)
    }

    private fun goCloudSuggest(suggestCloud: Boolean) {
        // Hides the keyboard before the swap so it does not stay over the next screen.
        KeyboardUtils.hideSoftInput(binding.userEmail)

        // Both destinations receive the same device type and the bound info held by the shared
        // view model.
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            if (suggestCloud) CloudSuggestFragment.newInstance(
                DeviceType.BA530,
                pairViewModel.deviceBoundInfo
            ) else Y0310SeriesCompleteFragment.newInstance(
                DeviceType.BA530,
                pairViewModel.deviceBoundInfo
            ),
            ViewIds.contentFrame
        )
    }


    private fun goUpdateDeviceName() {
        val newName = this.binding.userEmail.text.toString()
        // Stops if the fragment is detached, since the dialog needs a context.
        val context = this.context ?: return

        // Confirming an empty name finishes onboarding without renaming; cancelling leaves the
        // user on this screen.
        if (newName.isEmpty()) {
            DialogUtils.createDialog(
                context,
                getString(StringResources.y0510_step_6_1),
                getString(StringResources.y0510_step_6_2),
                positiveText = getString(StringResources.dialog_action_ok),
                negativeText = getString(StringResources.dialog_action_cancel),
                onPositive = {
                    goPairComplete()
                },
                onNegative = { }
            )
            return
        }

        showLoading()
        val name = StoreViewModelHolder.boundDeviceInfo.value
        // Skips the update when the name is unchanged, such as an accepted default; if no bound
        // info is stored, any non-empty name triggers an update.
        if (newName != name?.device_name) {
            // Navigation and hiding the loader wait for the update callback, so the loader stays
            // up until the view model reports back.
            pairViewModel.updateDeviceSettings(newName, sn) {
                goPairComplete()
                hideLoading()
            }
        } else {
            goPairComplete()
            hideLoading()
        }
    }

    /**
     * Enabled from construction, so it consumes every back press while registered.
     */
    class BackPressBlocker : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Do nothing to block back press
        }
    }

}
