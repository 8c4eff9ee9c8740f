/*
 * Lets the user choose the Wi-Fi network for a camera pairing step, either from a scanned list or
 * by typing a name, and stores the chosen SSID in the activity-scoped Y0510CameraViewModel before
 * replacing itself with Y0510Camera4Fragment. Each onResume runs attemptWifiList, which checks
 * Wi-Fi, the GPS location provider and permissions, then writes a WifiListStatus to the view
 * model. An observer on that status switches the screen between the scan list and the manual entry
 * field. Scan results reach the list through the shared StoreViewModelHolder.wifiScanResults
 * LiveData, while scan subscriptions are held in mDisposables.
 */
package com.belvivik.android.store.devices.onboarding.y0510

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


class Y0510Camera3Fragment : BaseFragment() {
    /**
     * Holds the binding only between onCreateView and onDestroyView; the binding getter below
     * throws through !! outside that window, so every view access must happen while the view
     * exists.
     */
    private var _binding: WifiSetupBinding? = null

    private val binding get() = _binding!!
    /**
     * Scoped to the host activity, so the ssid and wifiListStatus written here outlive this
     * fragment once it is replaced.
     */
    private val pairViewModel: Y0510CameraViewModel by activityViewModels()

    /**
     * Set only when a scanned entry is picked; once set, the continue button sends its SSID
     * instead of the typed name.
     */
    private var mCurrentWiFiInfo: ScanResult? = null
    private var wifiListAdapter: WifiListAdapter? = null

    override fun initViews() {
        setTitle(getString(StringResources.y0510_title_3))
        setActionText(getString(StringResources.dialog_action_cancel))

        wifiListAdapter = WifiListAdapter()
        binding.wifiRecyclerView.layoutManager = LinearLayoutManager(context)
        wifiListAdapter?.openLoadAnimation()
        binding.wifiRecyclerView.adapter = wifiListAdapter
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0510CameraActivity).actionForCancel()
        }

        // The first scan starts only if Wi-Fi is already on; this subscriber does nothing with the
        // emission.
        context?.let {
            if (WifiScanHelper.isWifiEnabled(it)) {
                WifiScanHelper.scanOnce(it)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe().addToComposite(mDisposables)
            }
        }

        // An SSID over 31 characters only shows a toast, so a 32-character name stops here. A null
        // item or SSID counts as length 0 and falls through to goWifiPassword.
        wifiListAdapter?.setOnItemClickListener { adapter, view, position ->
            val wifiInfo = wifiListAdapter?.getItem(position) as? ScanResult
            // SSIDs longer than 31 characters are not accepted
            if ((wifiInfo?.SSID?.length ?: 0) > 31) {
                val msg = getString(StringResources.y0510_step_3_1).format(31)
                ToastUtils.showLong(msg)
                return@setOnItemClickListener
            }

            goWifiPassword(position)
        }

        // Both the success and error callbacks only stop the refresh spinner; the emitted value is
        // not used here.
        binding.refreshLayout.setOnRefreshListener {
            context?.let {
                WifiScanHelper.scanOnce(it)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        binding.refreshLayout.isRefreshing = false
                    }, {
                        binding.refreshLayout.isRefreshing = false
                    }).addToComposite(mDisposables)
            }
        }

        binding.wifiName.onTextChanged { text ->
            binding.wifiContinueBtn.isEnabled = text.isNotEmpty()
        }
        binding.wifiContinueBtn.setOnClickListener {
            // A previously picked scan entry takes precedence over the typed text, so typing after
            // picking does not change the SSID that is sent.
            val inputWifi = mCurrentWiFiInfo?.SSID ?: binding.wifiName.text.toString()
            pairViewModel.ssid = inputWifi
            goNext()
        }
    }

    /**
     * Replaces this fragment in contentFrame with the next step, passing the stored ssid or an
     * empty string when it is null. Callers must write pairViewModel.ssid first.
     */
    private fun goNext() {
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            Y0510Camera4Fragment.newInstance(pairViewModel.ssid ?: ""),
            ViewIds.contentFrame
        )
    }

    /**
     * Ignores a position whose item is not a ScanResult; otherwise it remembers the entry for the
     * continue button and moves on immediately.
     */
    private fun goWifiPassword(position: Int) {
        val wifiInfo = wifiListAdapter?.getItem(position) as? ScanResult
        if (wifiInfo != null) {
            mCurrentWiFiInfo = wifiInfo
            pairViewModel.ssid = wifiInfo.SSID
            goNext()
        }
    }

    /**
     * Built once and reused on later passes; cleared in onDestroyView.
     */
    private var locationEnableDialog: MaterialDialog? = null

    /**
     * Runs on every resume and from the empty-list retry button. The checks run in order: Wi-Fi,
     * GPS provider, then permissions. The first failing check sets UserFailed or shows the
     * location dialog and returns, so a scan starts only after all checks pass and the status is
     * set to Start.
     */
    private fun attemptWifiList() {
        val ctx = context ?: return

        if (!WifiScanHelper.isWifiEnabled(ctx)) {
            changeWifiListStatus(WifiListStatus.UserFailed)
            return
        }

        val locationManager =
            ctx.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // The dialog cannot be dismissed by back or by an outside touch. Skip switches to manual
        // entry; Settings opens the location settings screen with request code 9527, and the next
        // onResume runs these checks again.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (locationEnableDialog != null) {
                locationEnableDialog?.show()
            } else {
                locationEnableDialog = DialogUtils.createDialog(ctx,
                    getString(StringResources.dialog_doorbell_wifi_list_title),
                    getString(StringResources.dialog_doorbell_wifi_list_message),
                    positiveText = getString(StringResources.dialog_action_setting),
                    negativeText = getString(StringResources.dialog_action_skip), positiveCallback =  {
                        val intent = Intent()
                        intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                        startActivityForResult(intent, 9527);
                    }, onNegative = {
                        changeWifiListStatus(WifiListStatus.UserFailed)
                    }, cancelable = false, cancelOnTouchOutside = false)
            }
            return
        } else {
            // Location is on now, so a dialog left open from an earlier pass is dismissed.
            locationEnableDialog?.dismiss()
        }

        // Permissions are only checked here, not requested; without them the screen falls back to
        // manual entry.
        val hasPermission = EasyPermissions.hasPermissions(ctx, *Y0310CameraActivity.Perms)
        if (!hasPermission) {
            changeWifiListStatus(WifiListStatus.UserFailed)
            return
        }

        changeWifiListStatus(WifiListStatus.Start)

        WifiScanHelper.scanOnce(ctx)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe().addToComposite(mDisposables)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = WifiSetupBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Clearing wifiScanResults before observing makes the observer first receive null, which shows
     * the empty view with a retry button instead of an earlier value. Setting the status to Start
     * shows the list until attemptWifiList decides otherwise.
     */
    override fun initDataObserves() {
        StoreViewModelHolder.wifiScanResults.value = null
        StoreViewModelHolder.wifiScanResults.observe(viewLifecycleOwner, {
            @Suppress("UNCHECKED_CAST") showWifiList(it as List<ScanResult>?)
        })

        pairViewModel.wifiListStatus.value = WifiListStatus.Start
        pairViewModel.wifiListStatus.observe(viewLifecycleOwner, {
            checkWifiListState()
        })
    }

    /**
     * Null or empty data with fail false builds a new empty view on each call; its retry button
     * sets Start and reruns attemptWifiList. Non-empty data replaces the adapter contents only
     * when it is not equal to the current list.
     */
    private fun showWifiList(data: List<ScanResult>? = null, fail: Boolean = false) {
        if (data.isNullOrEmpty()) {
            if (fail) {
                changeWifiListStatus(WifiListStatus.UserFailed)
            } else {
                val emptyView = recyclerEmptyView()
                val tvEmpty = emptyView.findViewById<TextView>(ViewIds.tvEmpty)
                val btnRetry = emptyView.findViewById<Button>(ViewIds.actionBtn)

                btnRetry.setOnClickListener {
                    changeWifiListStatus(WifiListStatus.Start)
                    attemptWifiList()
                }
                tvEmpty.text = getString(StringResources.doorbell_step4_wifi)
                btnRetry.text = getString(StringResources.button_doorbell_try_again)
                btnRetry.visibility = View.VISIBLE
                wifiListAdapter?.setEmptyView(emptyView)
            }
        } else {
            // The list is replaced whenever a new scan differs from the shown entries.
            if (wifiListAdapter?.data != data) {
                wifiListAdapter?.setNewData(data)
            }
        }
    }

    /**
     * Only UserFailed and Start change the views: UserFailed hides the scan list and shows the
     * manual SSID field, and Start does the reverse. Scaning, Success, Failed and null leave the
     * screen as it is.
     */
    private fun checkWifiListState() {
        when (pairViewModel.wifiListStatus.value) {
            WifiListStatus.UserFailed -> {
                binding.refreshLayout.visibility = View.GONE
                binding.wifiNameLayout.visibility = View.VISIBLE
                binding.tvBody.text = getText(StringResources.doorbell_step41_fail_1)
            }
            WifiListStatus.Start -> {
                binding.refreshLayout.visibility = View.VISIBLE
                binding.wifiNameLayout.visibility = View.GONE
                binding.tvBody.text = getText(StringResources.y0510_step_3_3)
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        attemptWifiList()
    }

    /**
     * Drops the dialog together with the view; the next view gets a new one from attemptWifiList.
     * Binding access after this point throws.
     */
    override fun onDestroyView() {
        locationEnableDialog?.dismiss()
        locationEnableDialog = null
        _binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Goes through the view model, whose status observer then calls checkWifiListState.
     */
    private fun changeWifiListStatus(wifiStatus: WifiListStatus) {
        pairViewModel.setWifiListStatus(wifiStatus)
    }

    /**
     * Inflated with no parent, so each call returns a new detached view for the adapter's empty
     * slot.
     */
    fun recyclerEmptyView(): View = View.inflate(context, LayoutResources.recycler_item_empty, null)

    /**
     * Of these values, only Start and UserFailed change the layout in checkWifiListState.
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

    companion object {

        fun newInstance() = Y0510Camera3Fragment()

        const val MESSAGE_QUERY_WIFI = 1
    }
}
