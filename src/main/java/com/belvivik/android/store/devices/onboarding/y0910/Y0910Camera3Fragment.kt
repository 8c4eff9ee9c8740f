/*
 * Runs the Wi-Fi selection step of camera onboarding. It checks that Wi-Fi, GPS location and the
 * activity's permissions are available, starts a scan, and lists the networks posted to the shared
 * scan-results LiveData. The wifiListStatus value in the activity-scoped view model chooses
 * between the scan list (Start) and manual SSID entry (UserFailed); any other value makes the
 * fragment run the checks again. Picking a network or typing a name stores the SSID in the view
 * model and replaces this fragment with the password step. The binding is valid only between
 * onCreateView and onDestroyView.
 */
package com.belvivik.android.store.devices.onboarding.y0910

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
import com.chad.library.adapter.base.BaseQuickAdapter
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

class Y0910Camera3Fragment : BaseFragment() {
    private var _binding: WifiSetupBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null then.
     */
    internal val binding get() = _binding!!

    private var wifiListAdapter: WifiListAdapter? = null

    private val pairViewModel: Y0910CameraViewModel by activityViewModels()

    private var locationEnableDialog: MaterialDialog? = null
    /**
     * Set when a list item is chosen; onNextClicked prefers it over the typed name, and nothing
     * here clears it.
     */
    private var mCurrentWiFiInfo: ScanResult? = null

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = WifiSetupBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun initDataObserves() {
        // Clearing the shared value before observing keeps results left over from an earlier
        // screen out of the new list.
        StoreViewModelHolder.wifiScanResults.value = null
        StoreViewModelHolder.wifiScanResults.observe(viewLifecycleOwner) { @Suppress("UNCHECKED_CAST") showWifiList(it as List<ScanResult>?) }

        pairViewModel.liveData?.observe(viewLifecycleOwner) {
        }

        // Setting Start before observing means the first callback shows the scan list instead of
        // running the checks again.
        pairViewModel.wifiListStatus.value = WifiListStatus.Start
        pairViewModel.wifiListStatus.observe(viewLifecycleOwner) {
            checkWifiListState()
        }
    }

    /**
     * Start and UserFailed only toggle views and body text. Every other status, including null,
     * calls attemptWifiList, which ends by setting Start or UserFailed unless the GPS dialog is
     * shown.
     */
    private fun checkWifiListState() {
        when (pairViewModel.wifiListStatus.value) {
            WifiListStatus.UserFailed -> {
                binding.refreshLayout.visibility = View.GONE
                binding.wifiNameLayout.visibility = View.VISIBLE
                binding.tvBody.text = this.getText(StringResources.doorbell_step41_fail_1)
            }
            WifiListStatus.Start -> {
                binding.refreshLayout.visibility = View.VISIBLE
                binding.wifiNameLayout.visibility = View.GONE
                binding.tvBody.text = this.getText(StringResources.y0310_step_3_3)
            }
            else -> {
                attemptWifiList()
            }
        }
    }

    /**
     * Runs the checks in the order Wi-Fi, GPS, permissions. The first one that fails ends the
     * method, so a scan starts only when all three pass.
     */
    private fun attemptWifiList() {
        val current = context ?: return

        if (!WifiScanHelper.isWifiEnabled(current)) {
            // 显示Wifi列表添加手动输入
            changeWifiListStatus(WifiListStatus.UserFailed)
            return
        }

        val locationManager =
            current.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // When GPS is off, an existing dialog is reused. Its positive action opens location
        // settings and its negative action switches to manual entry. Because onResume calls this
        // method again, coming back from settings repeats the checks.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            val dialog = locationEnableDialog
            if (dialog != null) {
                dialog.show()
            } else {
                locationEnableDialog = DialogUtils.createDialog(
                    current,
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
                        changeWifiListStatus(WifiListStatus.UserFailed)
                    },
                    cancelable = false,
                    cancelOnTouchOutside = false
                )
            }
            return
        } else {
            // When GPS has been turned on since the dialog was shown, the leftover dialog is
            // dismissed.
            locationEnableDialog?.dismiss()
        }

        // Missing any permission in the activity's Perms array sends the user to manual entry
        // without asking for it here.
        if (!EasyPermissions.hasPermissions(current, *Y0310CameraActivity.Perms)) {
            changeWifiListStatus(WifiListStatus.UserFailed)
            return
        }

        // The scan's result is not used here; new networks reach the list through the
        // wifiScanResults observer.
        changeWifiListStatus(WifiListStatus.Start)
        /**
         * 刷新Wifi热点
         */
        WifiScanHelper.scanOnce(current)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
            .addToComposite(this.mDisposables)
    }

    // Controller
    private fun changeWifiListStatus(status: WifiListStatus) {
        pairViewModel.setWifiListStatus(status)
    }

    private fun onItemClicked(adapter: BaseQuickAdapter<*, *>, v: View, pos: Int) {
        val item = wifiListAdapter?.getItem(pos)
        // A null item or SSID counts as length 0 and passes. Example: a 32-character SSID is
        // refused with a toast, while a 31-character one goes on to the password step.
        if ((item?.SSID?.length ?: 0) > 31) {
            val toast: String = String.format(getString(StringResources.y0310_step_3_1), 31)
            ToastUtils.showLong(toast)
            return
        }
        goWifiPassword(pos)
    }

    private fun onRefresh() {
        val current = context ?: return
        WifiScanHelper.scanOnce(current)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only a successful scan stops the refresh spinner here; errors go to
                // RefreshErrorHandler instead.
                binding.refreshLayout.isRefreshing = false
            }, RefreshErrorHandler(this)::invoke).addToComposite(this.mDisposables)
    }

    private fun onNextClicked() {
        // Example: after choosing "HomeNet" from the list, any typed text is ignored; with no
        // selection the typed name is used.
        val ssid = mCurrentWiFiInfo?.SSID ?: binding.wifiName.text.toString()
        pairViewModel.ssid = ssid
        goNext()
    }

    /**
     * Setting Start first shows the list again before the checks run and possibly switch back to
     * manual entry.
     */
    private fun onEmptyRetry(view: View) {
        changeWifiListStatus(WifiListStatus.Start)
        attemptWifiList()
    }

    private fun showWifiList(list: List<ScanResult>?, isFinished: Boolean = false) {
        // The observer never passes isFinished, so a null or empty result shows the empty view
        // with a retry button instead of switching to manual entry.
        if (list.isNullOrEmpty()) {
            if (isFinished) {
                changeWifiListStatus(WifiListStatus.UserFailed)
                return
            }

            // A new empty view is inflated on each empty result and handed to the adapter.
            View.inflate(context, LayoutResources.recycler_item_empty, null).run {
                val tvEmpty: TextView = findViewById(ViewIds.tvEmpty)
                val tvButton: Button = findViewById(ViewIds.actionBtn)
                tvButton.setOnClickListener(::onEmptyRetry)

                tvEmpty.text = getString(StringResources.doorbell_step4_wifi)
                tvButton.text = getString(StringResources.button_doorbell_try_again)
                tvButton.visibility = View.VISIBLE
                wifiListAdapter?.setEmptyView(this)
            }
        } else {
            val data = wifiListAdapter?.data
            // Data is replaced whenever the new result differs from the shown one.
            if (data == null || data != list) {
                wifiListAdapter?.setNewData(list)
            }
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

    override fun initListeners() {
        // The cast throws if the host activity is not a Y0910CameraActivity.
        setActionListener {
            (activity as Y0910CameraActivity).actionForCancel()
        }
        // This first scan starts only when Wi-Fi is on; the attemptWifiList call from onResume
        // also scans once its checks pass.
        val current = context
        // 扫描热点
        if (current != null && WifiScanHelper.isWifiEnabled(current)) {
            WifiScanHelper.scanOnce(current)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
                .addToComposite(this.mDisposables)
        }

        wifiListAdapter?.setOnItemClickListener(
            BaseQuickAdapter.OnItemClickListener { adapter, v, pos ->
                onItemClicked(adapter, v, pos)
            })

        binding.refreshLayout.setOnRefreshListener {
            onRefresh()
        }

        binding.wifiName.onTextChanged {
            // Continue is enabled only while the manual name field is non-empty.
            binding.wifiContinueBtn.isEnabled = it.isNotEmpty()
        }

        binding.wifiContinueBtn.setOnClickListener {
            onNextClicked()
        }
    }

    private fun goWifiPassword(pos: Int) {
        val current = wifiListAdapter?.getItem(pos)
        // When the adapter returns no item, nothing is stored and navigation does not happen.
        if (current != null) {
            mCurrentWiFiInfo = current
            pairViewModel.ssid = mCurrentWiFiInfo!!.SSID
            goNext()
        }
    }

    private fun goNext() {
        // Passes the SSID held in the view model, or "" when it is null, to the password fragment,
        // which takes this fragment's place in contentFrame.
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            InputWifiPasswordFragment.newInstance(
                pairViewModel.ssid ?: ""
            ),
            ViewIds.contentFrame
        )
    }

    fun recyclerEmptyView(): View {
        // Returns a new, unattached view on each call.
        return View.inflate(context, LayoutResources.recycler_item_empty, null)
    }

    companion object {
        fun newInstance(): Y0910Camera3Fragment = Y0910Camera3Fragment()

        const val MESSAGE_QUERY_WIFI = 0x01
    }

    override fun onDestroyView() {
        // Dismissing keeps the dialog from outliving the view, and clearing the field makes the
        // next attempt build a new dialog.
        locationEnableDialog?.dismiss()
        locationEnableDialog = null
        _binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs the checks on every resume, including the return from location settings, so a GPS
        // change takes effect without user action.
        attemptWifiList()
    }

    // Model
    enum class WifiListStatus {
        // 开始，用户刷新
        Start,
        // 拒绝, 失败
        UserFailed,
        // 执行中
        Scaning,
        // 找到
        Success,
        // 失败
        Failed
    }

    enum class WifiPairStatus {
        Init,
        Connecting,
        Success,
        Fail,
        AlreayPair
    }
}
