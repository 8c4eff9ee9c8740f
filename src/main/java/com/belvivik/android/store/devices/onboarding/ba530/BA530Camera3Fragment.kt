/*
 * Lets the user pick the Wi-Fi network for the BA530 pairing, then moves on to the password step.
 * Each resume checks Wi-Fi, the GPS provider and permissions, and when all are present a scan
 * starts. Scan results reach showWifiList through StoreViewModelHolder.wifiScanResults. Meanwhile
 * wifiListStatus in the shared activity view model drives checkWifiListState, which switches
 * between the scanned list and the typed-name field. Both a tapped network and a typed name are
 * stored as pairViewModel.ssid before goNext.
 */
package com.belvivik.android.store.devices.onboarding.ba530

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
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.WifiScanHelper
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.onTextChanged
import app.ui.binding.WifiSetupBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import pub.devrel.easypermissions.EasyPermissions

/**
 * Wi-Fi step of the BA530 pairing, written after Y0310Camera3Fragment: the scanned networks (or a
 * typed name when Wi-Fi, location or the permission is off), then BA530InputWifiPasswordFragment.
 * The two enums are the states the view model and the pairing step share.
 */
class BA530Camera3Fragment : BaseFragment() {

    companion object {
        fun create(): BA530Camera3Fragment = BA530Camera3Fragment()
    }

    /**
     * checkWifiListState handles Start and UserFailed itself; any other value, including null,
     * makes it run attemptWifiList again.
     */
    enum class WifiListStatus { Start, UserFailed, Scaning, Success, Failed }

    enum class WifiPairStatus { Init, Connecting, Success, Fail, AlreayPair }

    private var _binding: WifiSetupBinding? = null
    /**
     * Throws outside the view lifecycle, when _binding is null.
     */
    internal val binding get() = _binding!!

    /**
     * Activity-scoped, so the same instance is shared by every fragment of the hosting activity
     * that uses activityViewModels.
     */
    private val pairViewModel: BA530CameraViewModel by activityViewModels()
    private var wifiListAdapter: WifiListAdapter? = null
    private var mCurrentWiFiInfo: ScanResult? = null
    private var locationEnableDialog: MaterialDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = WifiSetupBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // The dialog is dismissed and dropped before the binding so it does not outlive the view
        // it was shown over.
        locationEnableDialog?.dismiss()
        locationEnableDialog = null
        _binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Also the way back from the location settings screen.
        attemptWifiList()
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0310_title_3))
        setActionText(getString(StringResources.dialog_action_cancel))
        wifiListAdapter = WifiListAdapter()
        binding.wifiRecyclerView.layoutManager = LinearLayoutManager(context)
        wifiListAdapter?.openLoadAnimation()
        binding.wifiRecyclerView.adapter = wifiListAdapter
    }

    override fun initListeners() {
        // The cast requires this fragment to be hosted by BA530CameraActivity.
        setActionListener { (activity as BA530CameraActivity).actionForCancel() }
        wifiListAdapter?.setOnItemClickListener { _, _, position ->
            val scanResult = wifiListAdapter?.getItem(position) ?: return@setOnItemClickListener
            // SSIDs over 31 characters are refused. A 32-character name only shows the toast, with
            // 31 filled into the message, and pairing does not advance.
            if (scanResult.SSID.length > 31) {
                ToastUtils.showLong(String.format(getString(StringResources.y0310_step_3_1), 31))
            } else {
                mCurrentWiFiInfo = scanResult
                pairViewModel.ssid = scanResult.SSID
                goNext()
            }
        }
        binding.refreshLayout.setOnRefreshListener {
            val ctx = context ?: return@setOnRefreshListener
            // A pull to refresh rescans. Success only stops the spinner, since the list itself is
            // redrawn from wifiScanResults, and an error goes to Camera3RefreshStopHandler.
            WifiScanHelper.scanOnce(ctx)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ binding.refreshLayout.isRefreshing = false }, Camera3RefreshStopHandler(this)::invoke)
                .addToComposite(mDisposables)
        }
        // Keeps the typed-name Continue button from sending an empty SSID.
        binding.wifiName.onTextChanged { binding.wifiContinueBtn.isEnabled = it.isNotEmpty() }
        binding.wifiContinueBtn.setOnClickListener {
            pairViewModel.ssid = binding.wifiName.text.toString()
            goNext()
        }
    }

    override fun initDataObserves() {
        // Cleared first, so a list from an earlier scan is not shown.
        StoreViewModelHolder.wifiScanResults.value = null
        StoreViewModelHolder.wifiScanResults.observe(viewLifecycleOwner) {
            @Suppress("UNCHECKED_CAST") showWifiList(it as List<ScanResult>?)
        }
        // Set before observing, so the observer's first call, when the view becomes active, sees
        // Start and shows the list rather than retrying.
        pairViewModel.wifiListStatus.value = WifiListStatus.Start
        pairViewModel.wifiListStatus.observe(viewLifecycleOwner) { checkWifiListState() }
    }

    private fun checkWifiListState() {
        when (pairViewModel.wifiListStatus.value) {
            // Set by attemptWifiList when Wi-Fi or the permission is missing, or by the location
            // dialog's skip action; the typed name path then takes over.
            WifiListStatus.UserFailed -> {
                binding.refreshLayout.visibility = View.GONE
                binding.wifiNameLayout.visibility = View.VISIBLE
                binding.tvBody.text = getText(StringResources.doorbell_step41_fail_1)
            }
            WifiListStatus.Start -> {
                binding.refreshLayout.visibility = View.VISIBLE
                binding.wifiNameLayout.visibility = View.GONE
                binding.tvBody.text = getText(StringResources.y0310_step_3_3)
            }
            else -> attemptWifiList()
        }
    }

    /** Wi-Fi on, then the GPS provider, then the permission; the first missing one stops here. */
    private fun attemptWifiList() {
        // Without a context, as when the fragment is not attached, nothing is checked or scanned.
        val ctx = context ?: return
        if (!WifiScanHelper.isWifiEnabled(ctx)) {
            pairViewModel.setWifiListStatus(WifiListStatus.UserFailed)
            return
        }
        val lm = ctx.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // show() returns a non-null Unit when the dialog exists, so run creates it only on the
            // first pass; later passes reuse it.
            locationEnableDialog?.show() ?: run {
                // Settings opens the system location screen; Skip sets UserFailed for manual
                // entry. The dialog cannot be closed by back or an outside touch, so one of the
                // two must be chosen.
                locationEnableDialog = DialogUtils.createDialog(ctx,
                    getString(StringResources.dialog_doorbell_wifi_list_title),
                    getString(StringResources.dialog_doorbell_wifi_list_message),
                    positiveText = getString(StringResources.dialog_action_setting),
                    negativeText = getString(StringResources.dialog_action_skip),
                    onPositive = {
                        startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 9527)
                    },
                    onNegative = { pairViewModel.setWifiListStatus(WifiListStatus.UserFailed) },
                    cancelable = false,
                    cancelOnTouchOutside = false)
            }
            return
        }
        // Once GPS is on, an open dialog is hidden rather than dismissed, so the same instance can
        // be shown again later.
        locationEnableDialog?.hide()
        if (!EasyPermissions.hasPermissions(ctx, *BA530CameraActivity.getPermissions())) {
            pairViewModel.setWifiListStatus(WifiListStatus.UserFailed)
            return
        }
        // Reports Start before scanning; checkWifiListState shows the list for that state.
        pairViewModel.setWifiListStatus(WifiListStatus.Start)
        // Both handlers are empty: results are picked up through wifiScanResults, and a failed
        // scan leaves the list as it is.
        WifiScanHelper.scanOnce(ctx)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { })
            .addToComposite(mDisposables)
    }

    private fun showWifiList(data: List<ScanResult>?) {
        // Null and empty lists are treated alike: the adapter shows an empty view whose retry
        // button sets Start and runs the checks again.
        if (data.isNullOrEmpty()) {
            // A new empty view is inflated on each call and replaces the adapter's previous one.
            val emptyView = View.inflate(context, LayoutResources.recycler_item_empty, null)
            val btnAction = emptyView.findViewById<Button>(ViewIds.actionBtn)
            btnAction.setOnClickListener {
                pairViewModel.setWifiListStatus(WifiListStatus.Start)
                attemptWifiList()
            }
            emptyView.findViewById<TextView>(ViewIds.tvEmpty).text = getString(StringResources.doorbell_step4_wifi)
            btnAction.text = getString(StringResources.button_doorbell_try_again)
            btnAction.visibility = View.VISIBLE
            wifiListAdapter?.emptyView = emptyView
            return
        }
        // Replaced only when the list changes.
        if (wifiListAdapter?.data != data) {
            // data is smart-cast to non-null by the isNullOrEmpty check above. The != compares
            // lists element by element, so an equal fresh list does not reset the adapter.
            wifiListAdapter?.setNewData(data)
        }
    }

    private fun goNext() {
        // ssid is set just before each call to goNext, so the empty-string fallback is used only
        // if it is null.
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            BA530InputWifiPasswordFragment.newInstance(pairViewModel.ssid ?: ""),
            ViewIds.contentFrame
        )
    }
}
