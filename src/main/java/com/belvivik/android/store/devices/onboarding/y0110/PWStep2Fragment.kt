/*
 * Lets the user pick the Wi-Fi network for device onboarding from a scanned list, or type a
 * network name by hand when listing fails. initViews creates the list adapter, initDataObserves
 * resets and observes the shared scan-result LiveData and the list status, and onResume calls
 * attemptWifiList. That method checks Wi-Fi, the GPS provider and permissions, then either sets
 * the status to UserFailed or starts a scan. Each status change runs checkWifiListState, which
 * switches between the list layout and the manual-entry layout. Choosing a network or pressing
 * continue stores the SSID in the activity-scoped view model and replaces this screen with
 * PWStep3Fragment.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.onboarding.WifiListAdapter
import com.belvivik.android.store.devices.onboarding.y0310.Y0310CameraActivity
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.WifiScanHelper
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.onTextChanged
import app.ui.binding.WifiSetupBinding
import io.reactivex.android.schedulers.AndroidSchedulers

class PWStep2Fragment : BaseFragment() {
    companion object {
        fun create(): PWStep2Fragment {
            return PWStep2Fragment()
        }
    }

    private var _binding: app.ui.binding.WifiSetupBinding? = null
    // This property is only valid between onCreateView and
    // onDestroyView.
    internal val binding get() = _binding!!

    private var locationEnableDialog: com.afollestad.materialdialogs.MaterialDialog? = null

    /**
     * Set only when a list row is tapped; once set, the continue button sends this SSID instead of
     * the typed name.
     */
    private var mCurrentWiFiInfo:ScanResult? = null

    private var wifiListAdapter: WifiListAdapter? = null

    /**
     * Scoped to the activity, so the ssid and listStatus set here stay readable by the other
     * onboarding fragments that share the activity.
     */
    private val pairViewModel : Y0110CameraViewModel by activityViewModels()

    override fun initListeners() {
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }

        // Scans once at setup only when Wi-Fi is on; the empty subscribe starts the scan, and its
        // results reach the list through the observer in initDataObserves.
        context?.apply {
            if (WifiScanHelper.isWifiEnabled(this)) {
                WifiScanHelper.scanOnce(this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
                    .addToComposite(mDisposables)
            }
        }

        // The adapter is created in initViews, so this registration is skipped through ?. if that
        // has not run yet.
        wifiListAdapter?.setOnItemClickListener { adapter, view, position ->
            val scan = wifiListAdapter?.getItem(position)
            val wifiName = scan?.SSID
            // A missing SSID counts as length 0; a 32-character name fails the check and shows the
            // toast, formatted with the limit 31, instead of moving on.
            if ((wifiName?.length?: 0) > 31) {
                val msg = String.format(getString(StringResources.y0310_step_3_1), 31)
                ToastUtils.showLong(msg)
            } else {
                goWifiPassword(position)
            }
        }

        // Pull-to-refresh stops the spinner on both success and error, so a failed scan never
        // leaves it spinning.
        binding.refreshLayout.setOnRefreshListener {
            context?.apply {
                WifiScanHelper.scanOnce(this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        binding.refreshLayout.isRefreshing = false
                    }, {
                        binding.refreshLayout.isRefreshing = false
                    })
                    .addToComposite(mDisposables)
            }
        }

        // The continue button is usable only while the manual name field has text.
        binding.wifiName.onTextChanged {
            binding.wifiContinueBtn.isEnabled = it.isNotEmpty()
        }
        binding.wifiContinueBtn.setOnClickListener {
            // A tapped network wins: after tapping "HomeNet" and then typing "Office", "HomeNet"
            // is stored.
            val ssid = mCurrentWiFiInfo?.SSID ?: binding.wifiName.text.toString()
            pairViewModel.ssid = ssid
            goNext()
        }
    }

    /**
     * Re-reads the row by position; a null item leaves the ssid and the screen unchanged.
     */
    private fun goWifiPassword(position: Int) {
        val item = wifiListAdapter?.getItem(position)
        if (item != null) {
            mCurrentWiFiInfo = item
            pairViewModel.ssid = item.SSID
            goNext()
        }
    }

    private fun goNext() {
        // A null ssid is passed on as an empty string.
        val next = PWStep3Fragment.newInstance(pairViewModel.ssid ?: "")
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            next,
            ViewIds.contentFrame
        )
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0110_new_wiring_title_2))
        setActionText(getString(StringResources.dialog_action_cancel))

        wifiListAdapter = WifiListAdapter()
        binding.wifiRecyclerView.layoutManager = LinearLayoutManager(context)
        // 动画执行
        wifiListAdapter?.openLoadAnimation()
        binding.wifiRecyclerView.adapter = wifiListAdapter
    }


    override fun initDataObserves() {
        // Clears any earlier results before observing, so the first callback receives null and
        // shows the empty view instead of a stale list.
        com.belvivik.android.store.util.StoreViewModelHolder.wifiScanResults.value = null
        com.belvivik.android.store.util.StoreViewModelHolder.wifiScanResults.observe(viewLifecycleOwner) { list ->
            @Suppress("UNCHECKED_CAST") showWifiList(list as List<ScanResult>?)
        }
        pairViewModel.sourceData?.observe(viewLifecycleOwner){

        }
        // Set before observing so the first callback draws the list layout.
        pairViewModel.listStatus.value = WPStep9Fragment.WifiListStatus.Start
        pairViewModel.listStatus.observe(viewLifecycleOwner){
            checkWifiListState()
        }
    }

    /**
     * Goes through the view model setter; the listStatus observer then calls checkWifiListState.
     */
    private fun changeWifiListStatus(status: WPStep9Fragment.WifiListStatus) {
        pairViewModel.setListStatus(status)
    }

    fun recyclerEmptyView(): View {
        return View.inflate(context, LayoutResources.recycler_item_empty, null)
    }

    /**
     * For a null or empty list without isError, shows an empty view whose retry button resets the
     * status to Start and runs the full check again; a non-empty list replaces the adapter data.
     */
    private fun showWifiList(list: List<ScanResult>?, isError: Boolean = false) {
        if (list.isNullOrEmpty()) {
            if (isError) {
                changeWifiListStatus(WPStep9Fragment.WifiListStatus.UserFailed)
            } else {
                val view = recyclerEmptyView()
                val tvEmpty = view.findViewById<TextView>(ViewIds.tvEmpty)
                val actionBtn = view.findViewById<Button>(ViewIds.actionBtn)
                actionBtn.setOnClickListener {
                    changeWifiListStatus(WPStep9Fragment.WifiListStatus.Start)
                    attemptWifiList()
                }
                tvEmpty.text = getString(StringResources.doorbell_step4_wifi)
                actionBtn.text = getString(StringResources.button_doorbell_try_again)
                actionBtn.visibility = View.VISIBLE
                wifiListAdapter?.emptyView = view
            }
        } else {
            val data = wifiListAdapter?.data
            // Data is replaced whenever the new list differs from the shown one.
            if (data == null || data != list) {
                wifiListAdapter?.setNewData(list)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        _binding = WifiSetupBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Dismisses the location dialog so it does not outlive the view, then drops the binding, which
     * makes binding unusable until the next onCreateView.
     */
    override fun onDestroyView() {
        locationEnableDialog?.dismiss()
        locationEnableDialog = null
        _binding = null
        super.onDestroyView()
    }

    /**
     * Runs on every resume, including the return from the location settings screen opened by the
     * dialog.
     */
    override fun onResume() {
        super.onResume()
        attemptWifiList()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Any status other than UserFailed or Start, including null, retries attemptWifiList, which
     * sets one of those two unless the context is gone or location is off.
     */
    private fun checkWifiListState() {
        when (pairViewModel.listStatus.value) {
            WPStep9Fragment.WifiListStatus.UserFailed -> {
                binding.refreshLayout.visibility = View.GONE
                binding.wifiNameLayout.visibility = View.VISIBLE
                binding.tvBody.text = getText(StringResources.doorbell_step41_fail_1)
            }
            WPStep9Fragment.WifiListStatus.Start -> {
                binding.refreshLayout.visibility = View.VISIBLE
                binding.wifiNameLayout.visibility = View.GONE
                binding.tvBody.text = getText(StringResources.y0310_step_3_3)
            }
            else -> {
                attemptWifiList()
            }
        }
    }


    private fun attemptWifiList() {
        // Nothing happens while the fragment has no context.
        val context = context ?: return
        // With Wi-Fi off, the manual-entry layout is shown and no location or permission check is
        // made.
        if (WifiScanHelper.isWifiEnabled(context).not()) {
            changeWifiListStatus(WPStep9Fragment.WifiListStatus.UserFailed)
            return
        }
        val lm =
            context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Only the GPS provider is checked, so location served only by the network provider counts
        // as off here.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            // show() returns Unit, so the run block builds the dialog only while none exists. The
            // dialog cannot be cancelled, so the user must pick Settings, which opens location
            // settings with request code 9527, or Skip, which switches to manual entry. The list
            // status is left as it is while the dialog is open.
            locationEnableDialog?.show() ?: kotlin.run {
                locationEnableDialog = com.belvivik.android.store.util.DialogUtils.createDialog(context,
                    getString(StringResources.dialog_doorbell_wifi_list_title),
                    getString(StringResources.dialog_doorbell_wifi_list_message),
                    positiveText = getString(StringResources.dialog_action_setting),
                    negativeText = getString(StringResources.dialog_action_skip),
                    onPositive = {
                        val intent = Intent()
                        intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                        startActivityForResult(intent, 9527)
                    },
                    onNegative = {
                        changeWifiListStatus(WPStep9Fragment.WifiListStatus.UserFailed)
                    },
                    cancelable = false,
                    cancelOnTouchOutside = false)
            }
        } else {
            // onResume runs this again after the settings screen, so the dialog is dismissed once
            // location is on.
            locationEnableDialog?.dismiss()
            // Missing permissions switch to manual entry here; no permission request is made in
            // this method.
            if (!pub.devrel.easypermissions.EasyPermissions.hasPermissions(context, *Y0310CameraActivity.Perms)) {
                changeWifiListStatus(WPStep9Fragment.WifiListStatus.UserFailed)

            } else {
                // The status is set back to Start before the scan, so the list layout is shown
                // while results arrive.
                changeWifiListStatus(WPStep9Fragment.WifiListStatus.Start)
                WifiScanHelper.scanOnce(context)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
                    .addToComposite(mDisposables)
            }
        }
    }
}
