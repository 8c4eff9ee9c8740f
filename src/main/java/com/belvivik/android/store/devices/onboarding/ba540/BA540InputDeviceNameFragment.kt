/*
 * Lets the user name a BA540 device during onboarding, then picks the screen that follows. The
 * name field is prefilled from the shared bound-device info, a counter shows how many of 50
 * characters are left, and six suggestion views copy their text into the field. Submitting, by the
 * editor action or the continue button, saves the name through the activity-scoped view model only
 * when it is non-empty and differs from the stored one. All submit paths end in goPairComplete,
 * which checks trial eligibility by serial number and routes to the cloud suggestion or the
 * series-complete screen. The back key is swallowed, and the cancel action is handed to the
 * activity.
 */
package com.belvivik.android.store.devices.onboarding.ba540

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
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.afterTextChanged
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BA540InputDeviceNameFragment : BaseFragment() {


    private val pairViewModel: BA540CameraViewModel by activityViewModels()

    private var _binding: PairNameBinding? = null
    private val binding get() = _binding!!
    private var mHandler: Handler? = null

    /**
     * Serial number read in onCreate and used both for the rename request and for matching
     * eligible trials; it stays null when the fragment has no arguments.
     */
    private var sn : String? = null



    // Swallows back presses so this step cannot be left with the back key.
    private class BackPressBlocker : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
        }
    }

    companion object {
        /**
         * The serial number is stored under the key "sn", which onCreate reads back.
         */
        fun newInstance(sn: String?): BA540InputDeviceNameFragment {
            val fragment = BA540InputDeviceNameFragment()
            val args = Bundle()
            args.putString("sn", sn)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            sn = requireArguments().getString("sn")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = PairNameBinding.inflate(inflater, container, false)
        // Main-thread handler used to defer the field prefill until after the listeners in
        // initListeners are attached.
        mHandler = Handler(Looper.getMainLooper())

        return binding.root
    }

    override fun onDestroy() {
        // Drops any pending posted prefill when the fragment is destroyed.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The binding getter throws after this, so no code may touch views once the view is
        // destroyed.
        _binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        binding.headBar.backButton.visibility = View.GONE
        setTitle(getString(StringResources.y0310_title_6))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun initListeners() {
        setActionListener { (activity as BA540CameraActivity).actionForCancel() }
        // Registered against the view lifecycle, so the blocker is removed along with the view.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackPressBlocker())
        // Soft-keyboard actions often arrive with a null event, while a hardware Enter sends both
        // DOWN and UP; acting only on null or DOWN submits once per press, and returning true
        // consumes the action.
        binding.userEmail.setOnEditorActionListener { v, actionId, event ->
            if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                goUpdateDeviceName()
            }
            true
        }
        binding.userEmail.afterTextChanged {
            // For example, a 12-character name shows 38 remaining.
            val nameRemaining = 50 - it.length
            binding.nameRemaining.text = getNameRemaining(nameRemaining)
        }
        // Setting the text here fires the afterTextChanged listener, so the counter first shows 50
        // and then the real count, e.g. 40 for a 10-character stored name.
        mHandler?.post {
            binding.nameRemaining.text = getNameRemaining(50)
            StoreViewModelHolder.getBoundDeviceInfo().value.let {
                val deviceBoundInfo = it as DeviceBoundInfo?
                binding.userEmail.setText(deviceBoundInfo?.device_name.orEmpty())
            }
        }
        binding.continueBtn.setOnClickListener { goUpdateDeviceName() }

        binding.suggest1.setOnClickListener { binding.userEmail.setText((it as TextView).text) }
        binding.suggest2.setOnClickListener { binding.userEmail.setText((it as TextView).text) }
        binding.suggest3.setOnClickListener { binding.userEmail.setText((it as TextView).text) }
        binding.suggest4.setOnClickListener { binding.userEmail.setText((it as TextView).text) }
        binding.suggest5.setOnClickListener { binding.userEmail.setText((it as TextView).text) }
        binding.suggest6.setOnClickListener { binding.userEmail.setText((it as TextView).text) }
    }

    private fun getNameRemaining(remain: Int): String {
        // The format string takes the remaining count as its single integer argument.
        return String.format(getString(StringResources.doorbell_step_6_3), remain)
    }

    // Offers the cloud plan only when this device is eligible for a trial.
    private fun goPairComplete() {
        PurchaseApi.fetchPlatformConfig("android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({
                // Linear scan for an eligible-trial entry whose serial number equals this
                // device's.
                var hasTrial = false
                for (x in it.trials.eligible) {
                    if (x.sn == this.sn) {
                        hasTrial = true
                        break
                    }
                }
                goCloudSuggest(hasTrial)
            }, {
                // Any failure of the config request falls back to the no-trial screen, so
                // onboarding can still finish.
                goCloudSuggest(false)
            }).addToComposite(mDisposables)
    }

    private fun goCloudSuggest(b: Boolean) {
        // Hide the keyboard before swapping fragments so it does not stay open over the next
        // screen.
        KeyboardUtils.hideSoftInput(binding.userEmail)
        if (b) {
            FragmentNavigator.replaceFragment(
                parentFragmentManager, CloudSuggestFragment.newInstance(DeviceType.BA540, pairViewModel.boundInfo), ViewIds.contentFrame

            )
        } else {
            FragmentNavigator.replaceFragment(
                parentFragmentManager, Y0310SeriesCompleteFragment.newInstance(DeviceType.BA540, pairViewModel.boundInfo), ViewIds.contentFrame
            )
        }
    }

    private fun goUpdateDeviceName() {
        val deviceName = binding.userEmail.text.toString()
        (context ?: return).let {
            // An empty name asks for confirmation; confirming continues without renaming,
            // cancelling leaves the user on this screen.
            if (deviceName.isEmpty()) {
                DialogUtils.createDialog(
                    it,
                    getString(StringResources.y0510_step_6_1),
                    getString(StringResources.y0510_step_6_2),
                    positiveText = getString(StringResources.dialog_action_ok),
                    negativeText = getString(StringResources.dialog_action_cancel),
                    onPositive = { goPairComplete() },
                    onNegative = { }
                )
            } else {
                showLoading()
                val devicesInfo = StoreViewModelHolder.getBoundDeviceInfo().value as DeviceBoundInfo?
                if (deviceName == devicesInfo?.device_name) {
                    goPairComplete()
                    // goPairComplete only starts an asynchronous request, so this hides the
                    // loading indicator right away while that request shows its own HUD.
                    hideLoading()
                } else {
                    // Loading is hidden only when the view model invokes this callback.
                    pairViewModel.updateDeviceName(deviceName, sn) {
                        goPairComplete()
                        hideLoading()
                    }
                }
            }
        }
    }
}
