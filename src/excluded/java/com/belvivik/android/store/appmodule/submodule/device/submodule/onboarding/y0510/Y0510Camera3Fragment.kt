package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0510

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
import androidx.work.WorkInfo

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.WifiListAdapter
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310.Y0310CameraActivity
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.WifiListUtils
import com.belvivik.android.wuuklib.util.setTextChangeListener

import databinding.FragmentY0510Camera3Binding

import dialog.DialogHelper
import dialog.FragmentNavigator
import dialog.addToDisposables

import io.reactivex.android.schedulers.AndroidSchedulers

import pub.devrel.easypermissions.EasyPermissions

import res.R

class Y0510Camera3Fragment : BaseFragment() {
    private var _binding: FragmentY0510Camera3Binding? = null

    /**
     * Valid only between onCreateView and onDestroyView; access outside that window throws.
     */
    private val binding get() = _binding!!
    private val pairViewModel: Y0510CameraViewModel by activityViewModels()

    private var mCurrentWiFiInfo: ScanResult? = null
    private var wifiListAdapter: WifiListAdapter? = null

    override fun initViews() {
        setTitle(getString(R.string.y0510_title_3))
        setActionText(getString(R.string.dialog_action_cancel))

        wifiListAdapter = WifiListAdapter()
        binding.wifiList.layoutManager = LinearLayoutManager(context)
        wifiListAdapter?.openLoadAnimation()
        binding.wifiList.adapter = wifiListAdapter
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0510CameraActivity).actionForCancel()
        }

        context?.let {
            if (WifiListUtils.isWifiEnabled(it)) {
                WifiListUtils.searchWifi(it)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe().addToDisposables(mDisposables)
            }
        }

        wifiListAdapter?.setOnItemClickListener { adapter, view, position ->
            val wifiInfo = wifiListAdapter?.getItem(position) as? ScanResult
            // SSIDs longer than 31 characters are not accepted
            if ((wifiInfo?.SSID?.length ?: 0) > 31) {
                val msg = getString(R.string.y0510_step_3_1).format(31)
                ToastUtils.s(msg)
                return@setOnItemClickListener
            }

            goWifiPassword(position)
        }

        // The refresh indicator is cleared on both success and error so it never keeps spinning.
        binding.wifiRefresh.setOnRefreshListener {
            context?.let {
                WifiListUtils.searchWifi(it)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        binding.wifiRefresh.isRefreshing = false
                    }, {
                        binding.wifiRefresh.isRefreshing = false
                    }).addToDisposables(mDisposables)
            }
        }

        // Next stays disabled while the typed name is empty.
        binding.wifiName.setTextChangeListener { text ->
            binding.btnNext.isEnabled = text.isNotEmpty()
        }
        binding.btnNext.setOnClickListener {
            // A network picked from the list takes precedence over the typed name; once
            // mCurrentWiFiInfo is set, later text in wifiName is ignored.
            val inputWifi = mCurrentWiFiInfo?.SSID ?: binding.wifiName.text.toString()
            pairViewModel.ssid = inputWifi
            goNext()
        }
    }

    private fun goNext() {
        FragmentNavigator.show(
            parentFragmentManager,
            Y0510Camera4Fragment.newInstance(pairViewModel.ssid ?: ""),
            R.id.contentFrame
        )
    }

    private fun goWifiPassword(position: Int) {
        val wifiInfo = wifiListAdapter?.getItem(position) as? ScanResult
        if (wifiInfo != null) {
            mCurrentWiFiInfo = wifiInfo
            pairViewModel.ssid = wifiInfo.SSID
            goNext()
        }
    }

    private var locationEnableDialog: MaterialDialog? = null

    /**
     * Checks run in order: Wi-Fi on, GPS provider on, permissions granted, then scan. Because
     * onResume calls this each time, returning from location settings reruns every check.
     */
    private fun attemptWifiList() {
        val ctx = context ?: return

        if (!WifiListUtils.isWifiEnabled(ctx)) {
            changeWifiListStatus(WifiListStatus.UserFailed)
            return
        }

        val locationManager =
            ctx.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // The same dialog instance is reused, so repeated onResume calls do not stack dialogs.
            if (locationEnableDialog != null) {
                locationEnableDialog?.show()
            } else {
                locationEnableDialog = DialogHelper.showDialog(ctx,
                    getString(R.string.dialog_doorbell_wifi_list_title),
                    getString(R.string.dialog_doorbell_wifi_list_message),
                    positiveText = getString(R.string.dialog_action_setting),
                    negativeText = getString(R.string.dialog_action_skip), positiveCallback =  {
                        val intent = Intent()
                        intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                        startActivityForResult(intent, 9527);
                    }, onNegative = {
                        changeWifiListStatus(WifiListStatus.UserFailed)
                    }, cancelable = false, cancelOnTouchOutside = false)
            }
            // While GPS is off only Skip reports UserFailed; Settings leaves the status unchanged
            // until the next resume.
            return
        } else {
            // Location is on now, so a dialog left open from an earlier pass is hidden.
            locationEnableDialog?.hide()
        }

        val hasPermission = EasyPermissions.hasPermissions(ctx, *Y0310CameraActivity.PERMISSIONS)
        if (!hasPermission) {
            changeWifiListStatus(WifiListStatus.UserFailed)
            return
        }

        changeWifiListStatus(WifiListStatus.Start)

        WifiListUtils.searchWifi(ctx)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe().addToDisposables(mDisposables)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentY0510Camera3Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initDataObserves() {
        // LiveData delivers its current value on observe, so clearing it first means this view
        // starts with showWifiList(null), which shows the empty view with retry, instead of an
        // earlier scan's result.
        DeviceBoundStore.wifiLiveData.value = null
        DeviceBoundStore.wifiLiveData.observe(viewLifecycleOwner, {
            showWifiList(it)
        })

        pairViewModel.liveData?.observe(viewLifecycleOwner, { _: WorkInfo ->
            throw NullPointerException()
        })

        // Set before observing so the first delivery lays out the list rather than the error
        // group.
        pairViewModel.wifiListStatus.value = WifiListStatus.Start
        pairViewModel.wifiListStatus.observe(viewLifecycleOwner, {
            checkWifiListState()
        })
    }

    private fun showWifiList(data: List<ScanResult>? = null, fail: Boolean = false) {
        // Null and empty are treated alike. With fail set the error layout is shown; otherwise an
        // empty view offers a retry.
        if (data.isNullOrEmpty()) {
            if (fail) {
                changeWifiListStatus(WifiListStatus.UserFailed)
            } else {
                val emptyView = recyclerEmptyView()
                val tvEmpty = emptyView.findViewById<TextView>(R.id.tvEmpty)
                val btnRetry = emptyView.findViewById<Button>(R.id.actionBtn)

                // Status goes back to Start before the checks rerun, so a failing check can still
                // switch it to UserFailed.
                btnRetry.setOnClickListener {
                    changeWifiListStatus(WifiListStatus.Start)
                    attemptWifiList()
                }
                tvEmpty.text = getString(R.string.doorbell_step4_wifi)
                btnRetry.text = getString(R.string.button_doorbell_try_again)
                btnRetry.visibility = View.VISIBLE
                wifiListAdapter?.setEmptyView(emptyView)
            }
        } else {
            // The list is replaced only when the result count changes, so a new scan with the same
            // number of networks leaves the shown entries as they are, even if their contents
            // differ.
            if (wifiListAdapter?.data?.size != data.size) {
                wifiListAdapter?.setNewData(data)
            }
        }
    }

    private fun checkWifiListState() {
        // Scaning, Success and Failed leave the layout unchanged.
        when (pairViewModel.wifiListStatus.value) {
            WifiListStatus.UserFailed -> {
                binding.wifiRefresh.visibility = View.GONE
                binding.errorGroup.visibility = View.VISIBLE
                binding.title.text = getText(R.string.doorbell_step41_fail_1)
            }
            WifiListStatus.Start -> {
                binding.wifiRefresh.visibility = View.VISIBLE
                binding.errorGroup.visibility = View.GONE
                binding.title.text = getText(R.string.y0510_step_3_3)
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        attemptWifiList()
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun changeWifiListStatus(wifiStatus: WifiListStatus) {
        pairViewModel.updateWifiListStatus(wifiStatus)
    }

    fun recyclerEmptyView(): View = View.inflate(context, R.layout.recycler_item_empty, null)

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
