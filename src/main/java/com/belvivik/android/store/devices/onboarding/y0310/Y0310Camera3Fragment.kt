/*
 * Runs the Wi-Fi network selection step of a device pairing flow. It checks that Wi-Fi, GPS and
 * permissions are ready, starts a one-shot scan, and shows the networks found, or falls back to a
 * field where the user types a network name. Scan results arrive through the shared
 * StoreViewModelHolder.wifiScanResults LiveData, not through the scan subscriptions. The list
 * status is kept in the activity-scoped view model, and each update of it runs checkWifiListState
 * to switch between the list and manual entry. Choosing a row or pressing continue stores the SSID
 * in the view model and replaces this fragment with the password screen.
 */
package com.belvivik.android.store.devices.onboarding.y0310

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

import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.onboarding.WifiListAdapter
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.WifiScanHelper
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.onTextChanged

import app.ui.binding.WifiSetupBinding

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import pub.devrel.easypermissions.EasyPermissions

class Y0310Camera3Fragment : BaseFragment() {

    companion object {
        fun newInstance(): Y0310Camera3Fragment = Y0310Camera3Fragment()

        const val MESSAGE_QUERY_WIFI = 1
    }

    private var _binding: WifiSetupBinding? = null
    /**
     * Throws if read outside the onCreateView to onDestroyView window, because onDestroyView sets
     * _binding back to null.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so ssid and wifiListStatus are shared with the activity and with the
     * password fragment that replaces this one.
     */
    private val pairViewModel: Y0310CameraViewModel by activityViewModels()

    private var wifiListAdapter: WifiListAdapter? = null

    /**
     * checkWifiListState handles only UserFailed and Start directly; any other value makes it run
     * attemptWifiList again.
     */
    enum class WifiListStatus {
        Start,
        UserFailed,
        Scaning,
        Success,
        Failed
    }

    enum class WifiPairStatus {
        Init,
        Connecting,
        Success,
        Fail,
        AlreayPair
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = WifiSetupBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Clearing the dialog reference means a later attemptWifiList on a new view builds a fresh
     * dialog instead of reshowing this one.
     */
    override fun onDestroyView() {
        locationEnableDialog?.dismiss()
        locationEnableDialog = null
        _binding = null
        super.onDestroyView()
    }

    /**
     * Runs the readiness checks on every resume, so coming back from the location settings screen
     * checks GPS again.
     */
    override fun onResume() {
        super.onResume()
        attemptWifiList()
    }

    private fun changeWifiListStatus(status: WifiListStatus) {
        pairViewModel.setWifiListStatus(status)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Checks run in a fixed order (Wi-Fi, then the GPS provider, then permissions) and the first
     * one that fails returns. Wi-Fi off or missing permissions set UserFailed, which shows manual
     * entry. GPS off shows a dialog, and only Skip sets UserFailed.
     */
    private fun attemptWifiList() {
        val context = context ?: return
        
        if (!WifiScanHelper.isWifiEnabled(context)) {
            changeWifiListStatus(WifiListStatus.UserFailed)
            return
        }

        val locationManager: LocationManager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Reuses the existing dialog so that repeated resumes with GPS off do not create more
            // dialogs.
            if (locationEnableDialog != null) {
                locationEnableDialog?.show()
            } else {
                // The dialog cannot be dismissed by back or an outside touch, so the user must
                // pick Settings or Skip; after Settings, onResume runs the checks again.
                locationEnableDialog = DialogUtils.createDialog(context, getString(StringResources.dialog_doorbell_wifi_list_title),
                        getString(StringResources.dialog_doorbell_wifi_list_message),
                        positiveText = getString(StringResources.dialog_action_setting),
                        negativeText = getString(StringResources.dialog_action_skip),
                        onPositive = {
                            val intent = Intent()
                            intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                            startActivityForResult(intent, 9527)
                        }, onNegative = {
                    changeWifiListStatus(WifiListStatus.UserFailed)
                },
                        cancelable = false,
                        cancelOnTouchOutside = false)
            }
            // Leaves the status unchanged while the dialog waits for the user's choice.
            return
        }


        // GPS is on at this point, so a dialog left over from an earlier resume is dismissed.
        locationEnableDialog?.dismiss()
        if (!EasyPermissions.hasPermissions(context, *Y0310CameraActivity.Perms)) {
            changeWifiListStatus(WifiListStatus.UserFailed)
            return
        }

        // Start is set before the scan begins. Results arrive through
        // StoreViewModelHolder.wifiScanResults, not through this subscription.
        changeWifiListStatus(WifiListStatus.Start)
        // do wifi list
        val disposable: Disposable = WifiScanHelper.scanOnce(context)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()

        disposable.addToComposite(mDisposables)
    }

    private var mCurrentWiFiInfo: ScanResult? = null
    private var locationEnableDialog: MaterialDialog? = null

    /**
     * Resetting the shared results to null means the new observer first receives null, which shows
     * the empty view with a retry button until a scan posts results. The status is set to Start
     * before observing so the first delivery shows the list layout.
     */
    override fun initDataObserves() {
        StoreViewModelHolder.wifiScanResults.value = null
        // isTimeout is false here, so an empty scan result never switches to manual entry from
        // this path.
        StoreViewModelHolder.wifiScanResults.observe(viewLifecycleOwner, { @Suppress("UNCHECKED_CAST") showWifiList(it as List<ScanResult>?, false) })

        pairViewModel.liveData?.observe(viewLifecycleOwner) { _ ->
        }

        pairViewModel.wifiListStatus.value = WifiListStatus.Start
        pairViewModel.wifiListStatus.observe(viewLifecycleOwner, { checkWifiListState() })
    }

    private fun checkWifiListState() {
        when (pairViewModel.wifiListStatus.value) {
            WifiListStatus.UserFailed -> {
                binding.refreshLayout.isVisible = false
                binding.wifiNameLayout.isVisible = true
                binding.tvBody.text = getText(StringResources.doorbell_step41_fail_1)
            }
            WifiListStatus.Start -> {
                binding.refreshLayout.isVisible = true
                binding.wifiNameLayout.isVisible = false
                binding.tvBody.text = getText(StringResources.y0310_step_3_3)
            }
            else -> {
                // Example: a status of Success runs the checks again; if they all pass, the status
                // becomes Start and this method runs once more, this time showing the list.
                attemptWifiList()
            }
        }
    }

    override fun initListeners() {

        // The cast throws if this fragment is hosted by any activity other than
        // Y0310CameraActivity.
        setActionListener {
            (activity as Y0310CameraActivity).actionForCancel()
        }

        val context = context
        if (context != null && WifiScanHelper.isWifiEnabled(context)) {
            val disposable: Disposable = WifiScanHelper.scanOnce(context)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
            disposable.addToComposite(mDisposables)
        }

        // The listener attaches only if initViews has already created the adapter; otherwise this
        // call does nothing.
        wifiListAdapter?.setOnItemClickListener { adapter, view, position ->
            val scanResult: ScanResult? = wifiListAdapter?.getItem(position)
            val wifiSsidLength = scanResult?.SSID?.length ?: 0
            // The check counts characters, not bytes: a 32-character SSID shows the toast, and a
            // 31-character one goes on to the password screen.
            if (wifiSsidLength > 31) {
                ToastUtils.showLong(String.format(getString(StringResources.y0310_step_3_1), 31))
            } else {
                goWifiPassword(position)
            }
        }

        // The spinner stops on both success and error; the list itself updates through the
        // LiveData observer.
        binding.refreshLayout.setOnRefreshListener {
            val refreshContext = this.context
            if (refreshContext != null) {
                val disposable = WifiScanHelper.scanOnce(refreshContext)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        binding.refreshLayout.isRefreshing = false
                    }, {
                        binding.refreshLayout.isRefreshing = false
                    })
                disposable.addToComposite(mDisposables)
            }
        }
        binding.wifiName.onTextChanged {
            // Continue is enabled only while the typed name is not empty.
            binding.wifiContinueBtn.isEnabled = it.isNotEmpty()
        }
        binding.wifiContinueBtn.setOnClickListener {
            // A row picked earlier on this instance takes priority over typed text. Example: tap
            // "HomeNet", come back, type "Other", and the ssid is still "HomeNet".
            pairViewModel.ssid = mCurrentWiFiInfo?.SSID ?: binding.wifiName.text.toString()
            goNext()
        }
    }

    private fun goNext() {
        // A null ssid is passed on as an empty string.
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            InputWifiPasswordFragment.newInstance(pairViewModel.ssid ?: ""),
            ViewIds.contentFrame
        )
    }

    private fun goWifiPassword(position: Int) {
        // A null item (no adapter or no row) is ignored, and no navigation happens.
        val scanResult: ScanResult? = wifiListAdapter?.getItem(position)
        if (scanResult != null) {
            mCurrentWiFiInfo = scanResult
            pairViewModel.ssid = scanResult.SSID
            goNext()
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0310_title_3))
        setActionText(getString(StringResources.dialog_action_cancel))

        wifiListAdapter = WifiListAdapter()
        binding.wifiRecyclerView.layoutManager = LinearLayoutManager(context)
        wifiListAdapter?.openLoadAnimation()
        binding.wifiRecyclerView.adapter = wifiListAdapter
    }

    /**
     * Null or empty data either sets UserFailed (when timed out) or installs an empty view whose
     * retry button resets the status to Start and scans again. Non-empty data replaces the adapter
     * contents only when it is not equal to the list already shown.
     */
    private fun showWifiList(data: List<ScanResult>?, isTimeout: Boolean = false) {
        if (data.isNullOrEmpty()) {
            if (isTimeout) {
                changeWifiListStatus(WifiListStatus.UserFailed)
            } else {
                // A new empty view is inflated for each empty delivery.
                val emptyView = recyclerEmptyView()
                val tvEmpty = emptyView.findViewById<TextView>(ViewIds.tvEmpty)
                val btnAction = emptyView.findViewById<Button>(ViewIds.actionBtn)
                btnAction.setOnClickListener {
                    changeWifiListStatus(WifiListStatus.Start)
                    attemptWifiList()
                }
                tvEmpty.text = getString(StringResources.doorbell_step4_wifi)
                btnAction.text = getString(StringResources.button_doorbell_try_again)
                btnAction.isVisible = true
                wifiListAdapter?.emptyView = emptyView
            }
            return
        }
        val oldData = wifiListAdapter?.data
        // The data is replaced whenever the refreshed list differs from the shown one.
        if (wifiListAdapter == null || oldData == null || oldData != data) {
            wifiListAdapter?.setNewData(data)
        }
    }

    fun recyclerEmptyView(): View {
        return View.inflate(context, LayoutResources.recycler_item_empty, null)
    }

}
