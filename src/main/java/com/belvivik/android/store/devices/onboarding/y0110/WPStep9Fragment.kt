/*
 * Picks the Wi-Fi network the camera should join, either from a scanned list or by typing its
 * name. attemptWifiList checks the scan preconditions (Wi-Fi on, location provider on, permissions
 * held) and runs again on each onResume. The activity-scoped listStatus drives the screen: Start
 * shows the list, UserFailed swaps in the manual name field, and any other status starts a new
 * attempt. The chosen SSID is put in pairViewModel and passed to WPStep10Fragment.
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
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.onboarding.WifiListAdapter
import com.belvivik.android.store.devices.onboarding.y0310.Y0310CameraActivity
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.WifiScanHelper
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.onTextChanged
import app.ui.binding.WifiSetupBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import pub.devrel.easypermissions.EasyPermissions

class WPStep9Fragment : BaseFragment() {

    private var _binding: WifiSetupBinding? = null
    internal val binding get() = _binding!!

    private val pairViewModel: Y0110CameraViewModel by activityViewModels()

    private var wifiListAdapter: WifiListAdapter? = null
    /**
     * Set only when a list row is picked; the continue button then prefers its SSID over the typed
     * name.
     */
    private var mCurrentWiFiInfo: ScanResult? = null

    /**
     * Kept so that a later attempt shows the same dialog again rather than building a second one;
     * onDestroy dismisses and clears it.
     */
    private var locationEnableDialog: MaterialDialog? = null

    /**
     * Values of pairViewModel.listStatus. checkWifiListState handles Start and UserFailed itself
     * and treats any other value as a request to attempt a scan.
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

    /**
     * Checks the preconditions in order and stops at the first that fails. Wi-Fi off or missing
     * permissions set UserFailed, while location off shows the settings dialog and leaves the
     * status unchanged.
     */
    private fun attemptWifiList() {
        val ctx = context ?: return
        if (!WifiScanHelper.isWifiEnabled(ctx)) {
            changeWifiListStatus(WifiListStatus.UserFailed);
            return
        }
        val lm = ctx.applicationContext
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val hasGps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)

        if (!hasGps) {
            if (locationEnableDialog != null) {
                locationEnableDialog?.show()
            } else {
                // Setting opens the system location settings, and onResume reruns this check when
                // the user comes back. Skip falls back to manual entry. Back and outside touches
                // cannot dismiss the dialog.
                locationEnableDialog =
                    DialogUtils.createDialog(
                        ctx,
                        getString(StringResources.dialog_doorbell_wifi_list_title),
                        getString(StringResources.dialog_doorbell_wifi_list_message),
                        positiveText = getString(StringResources.dialog_action_setting),
                        negativeText = getString(StringResources.dialog_action_skip),
                        onPositive = { _ ->
                            val intent = Intent()
                            intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                            startActivityForResult(intent, 9527)
                        },
                        onNegative = { _ ->
                            changeWifiListStatus(WifiListStatus.UserFailed);
                        },
                        cancelable = false,
                        cancelOnTouchOutside = false
                    )
            }
            return
        }
        // Reached only with GPS on, so a dialog left over from an earlier attempt is hidden.
        locationEnableDialog?.hide()

        if (!EasyPermissions.hasPermissions(
                ctx,
                *Y0310CameraActivity.Perms
            )
        ) {
            changeWifiListStatus(WifiListStatus.UserFailed);
            return
        }
        // The status is reset to Start before each scan so the list view is showing while results
        // load.
        changeWifiListStatus(WifiListStatus.Start)
        // Results are not handled here; they arrive through StoreViewModelHolder.wifiScanResults,
        // observed in initDataObserves.
        val disposable = WifiScanHelper.scanOnce(ctx)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
        disposable.addToComposite(mDisposables)
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0110_wiring_title_9))
        setActionText(getString(StringResources.dialog_action_cancel))

        wifiListAdapter = WifiListAdapter()
        binding.wifiRecyclerView.layoutManager = LinearLayoutManager(context)
        wifiListAdapter?.openLoadAnimation()
        binding.wifiRecyclerView.adapter = wifiListAdapter
    }

    override fun initListeners() {
        setActionListener {
            // cancel
            (activity as Y0110OnboardingActivity).actionForCancel()
        }

        // A first scan starts as soon as the listeners are wired, provided Wi-Fi is on; here only
        // Wi-Fi is checked, not location or permissions.
        context?.let {
            if (WifiScanHelper.isWifiEnabled(it)) {
                val disposable = WifiScanHelper.scanOnce(it)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
                disposable.addToComposite(mDisposables)
            }
        }

        // A null row gives length 0 and passes, and goWifiPassword then ignores it. Example: a
        // 32-character SSID shows the toast with 31 filled into the message, and the step stays
        // put.
        wifiListAdapter?.setOnItemClickListener { _, _, position ->
            val info = wifiListAdapter?.getItem(position) as ScanResult?
            val length = info?.SSID?.length ?: 0
            // SSIDs longer than 31 characters are rejected
            if (length > 31) {
                ToastUtils.showLong(String.format(getString(StringResources.y0310_step_3_1), 31))
                return@setOnItemClickListener
            }
            goWifiPassword(position)
        }

        // Pull to refresh runs one scan and stops the spinner when it completes; errors go to
        // WPStep9RefreshErrorHandler.
        binding.refreshLayout.setOnRefreshListener {
            context?.let {
                val disposable = WifiScanHelper.scanOnce(it)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        binding.refreshLayout.isRefreshing = false
                    }, WPStep9RefreshErrorHandler(this@WPStep9Fragment)::invoke)
                disposable.addToComposite(mDisposables)
            }
        }

        binding.wifiName.onTextChanged {
            binding.wifiContinueBtn.isEnabled = it.isNotEmpty()
        }

        binding.wifiContinueBtn.setOnClickListener {
            // A picked row wins over the typed text; with no row picked, the typed name becomes
            // the SSID.
            val ssid = mCurrentWiFiInfo?.SSID ?: binding.wifiName.text.toString()
            pairViewModel.ssid = ssid
            goNext()
        }
    }

    override fun initDataObserves() {
        StoreViewModelHolder.let {
            // Cleared before observing so a result left from earlier is not shown. The observer
            // then receives null at once, and showWifiList shows the empty view until a scan
            // delivers.
            it.wifiScanResults.value = null
            it.wifiScanResults.observe(viewLifecycleOwner, Observer {
                @Suppress("UNCHECKED_CAST") showWifiList(it as List<ScanResult>?)
            })
        }

        pairViewModel.sourceData?.observe(
            viewLifecycleOwner,
            Observer { }
        )

        // wifi list status
        pairViewModel.listStatus.value = WifiListStatus.Start
        // listStatus was just set to Start, so this observer runs checkWifiListState once on
        // attach and again on every later change.
        pairViewModel.listStatus.observe(viewLifecycleOwner, Observer {
            checkWifiListState()
        })
    }

    /**
     * Navigates only when the row exists; its SSID replaces any earlier choice in the view model.
     */
    private fun goWifiPassword(position: Int) {
        val info = wifiListAdapter?.getItem(position) as ScanResult?
        info?.let {
            mCurrentWiFiInfo = it
            pairViewModel.ssid = it.SSID
            goNext()
        }
    }

    private fun changeWifiListStatus(status: WifiListStatus) {
        pairViewModel.setListStatus(status)
    }

    fun recyclerEmptyView(): View {
        return View.inflate(
            context,
            LayoutResources.recycler_item_empty,
            null
        )
    }

    /**
     * A null or empty list installs an empty view whose retry button sets Start and reruns
     * attemptWifiList; a non-empty list goes to the adapter.
     */
    private fun showWifiList(wifiList: List<ScanResult>?, userFailed: Boolean = false) {
        if (wifiList.isNullOrEmpty()) {
            if (userFailed) {
                changeWifiListStatus(WifiListStatus.UserFailed);
                return
            }
            val emptyView = recyclerEmptyView()
            val tvEmpty = emptyView.findViewById<TextView>(ViewIds.tvEmpty)
            val actionBtn = emptyView.findViewById<Button>(ViewIds.actionBtn)
            actionBtn.setOnClickListener {
                changeWifiListStatus(WifiListStatus.Start)
                attemptWifiList()
            }
            tvEmpty.text = getString(StringResources.doorbell_step4_wifi)
            actionBtn.text = getString(StringResources.button_doorbell_try_again)
            actionBtn.visibility = View.VISIBLE

            wifiListAdapter?.emptyView = emptyView
        } else {
            val orignalList = wifiListAdapter?.data

            // The list is replaced whenever the new scan differs from the shown one.
            if (wifiListAdapter == null
                || orignalList == null
                || orignalList != wifiList
            ) {
                wifiListAdapter?.setNewData(wifiList)
            }
        }
    }

    /**
     * A null ssid passes an empty name to the password step.
     */
    private fun goNext() {
        FragmentNavigator.replaceFragment(parentFragmentManager,
            WPStep10Fragment.newInstance(
                pairViewModel.ssid ?: ""
            ), ViewIds.contentFrame)
    }

    /**
     * Scaning, Success and Failed fall to the else branch and start another attempt. Within this
     * class, listStatus is only ever set to Start or UserFailed.
     */
    private fun checkWifiListState() {
        val status = pairViewModel.listStatus.value
        when (status) {
            WifiListStatus.Start -> {
                binding.refreshLayout.visibility = View.VISIBLE
                binding.wifiNameLayout.visibility = View.GONE
                binding.tvBody.text = getText(StringResources.y0310_step_3_3)
            }
            WifiListStatus.UserFailed -> {
                binding.refreshLayout.visibility = View.GONE
                binding.wifiNameLayout.visibility = View.VISIBLE
                binding.tvBody.text = getText(StringResources.doorbell_step41_fail_1)
            }
            else -> {
                attemptWifiList()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = WifiSetupBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    /**
     * Rechecking here lets the screen pick up changes made in system settings, such as location
     * being turned on.
     */
    override fun onResume() {
        super.onResume()
        attemptWifiList()
    }

    /**
     * The dialog outlives the view, so it is released together with the fragment.
     */
    override fun onDestroy() {
        locationEnableDialog?.dismiss()
        locationEnableDialog = null
        super.onDestroy()
    }

    companion object {
        fun create(): WPStep9Fragment = WPStep9Fragment()
    }
}
