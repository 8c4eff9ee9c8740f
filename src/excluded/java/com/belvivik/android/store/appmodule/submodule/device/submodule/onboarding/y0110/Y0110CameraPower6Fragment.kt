/*
 * Lets the user pick a Wi-Fi network, either by tapping a scanned entry or by typing a name, then
 * stores the SSID in the activity-scoped Y0110CameraViewModel and opens Y0110CameraPower7Fragment.
 * attemptWifiList allows a scan only when Wi-Fi is on, the GPS provider is enabled and the
 * permissions from Y0310CameraActivity are granted, and it writes the outcome to the shared
 * wifiListStatus. An observer on that status makes checkWifiListState switch between the list and
 * the failure layout. Scan results arrive separately through DeviceBoundStore.wifiScanResults and
 * are drawn by showWifiList.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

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
import com.chad.library.adapter.base.BaseQuickAdapter
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.WifiListAdapter
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310.Y0310CameraActivity
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.WifiListUtils
import com.belvivik.android.wuuklib.util.setTextChangeListener
import databinding.TimeEntityAdapter
import helper.DialogHelper
import helper.DisposableUtils
import helper.FragmentNavigator
import io.reactivex.android.schedulers.AndroidSchedulers
import pub.devrel.easypermissions.EasyPermissions
import resources.Ids
import resources.Layouts
import resources.Strings

class Y0110CameraPower6Fragment :
    BaseFragment() {
    private var _binding: TimeEntityAdapter? = null

    /**
     * Scoped to the hosting activity, so ssid and wifiListStatus are shared with the other
     * fragments in the same activity.
     */
    private val pairViewModel: Y0110CameraViewModel by activityViewModels()

    /**
     * The last network tapped in the list, or null until a tap happens; once set, the Next button
     * uses its SSID.
     */
    private var mCurrentWiFiInfo: ScanResult? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window the non-null
     * assertion throws.
     */
    private val binding get() = _binding!!
    private var wifiListAdapter: WifiListAdapter? = null
    /**
     * Kept after it is first built, so later calls with GPS off show the same dialog again instead
     * of creating a new one.
     */
    private var locationEnableDialog: MaterialDialog? = null

    /**
     * Runs from onResume and from the empty view's retry button. Each check that fails sets
     * UserFailed and stops, except the GPS check, which only shows the dialog and leaves the
     * status unchanged.
     */
    private fun attemptWifiList() {
        val context = context ?: return

        if (!WifiListUtils.isWifiEnabled(context)) {
            changeWifiListStatus(Y0110CameraWiring9Fragment.WifiListStatus.UserFailed)
            return
        }

        val locationManager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // The dialog is built only once. Later calls made while GPS is still off reuse this
            // instance.
            if (locationEnableDialog != null) {
                locationEnableDialog!!.show()
            } else {
                locationEnableDialog = DialogHelper.createDialog(
                    context = context,
                    title = getString(Strings.dialog_doorbell_wifi_list_title),
                    message = getString(Strings.dialog_doorbell_wifi_list_message),
                    confirmText = getString(Strings.dialog_action_setting),
                    cancelText = getString(Strings.dialog_action_skip),
                    onConfirmClick = {
                        val intent = Intent()
                        intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                        startActivityForResult(intent, 9527)
                    },
                    onCancelClick = {
                        changeWifiListStatus(Y0110CameraWiring9Fragment.WifiListStatus.UserFailed)
                    },
                    cancelable = false,
                    cancelOnTouchOutside = false
                )
            }
            return
        }
        // Reached only once GPS is on, so a dialog left over from an earlier call is hidden.
        locationEnableDialog?.hide()

        if (!EasyPermissions.hasPermissions(
                context,
                *Y0310CameraActivity.requiredPermissions()
            )
        ) {
            changeWifiListStatus(Y0110CameraWiring9Fragment.WifiListStatus.UserFailed)
            return
        }

        changeWifiListStatus(Y0110CameraWiring9Fragment.WifiListStatus.Start)
        // Emitted items and errors are not used here, the list is drawn by the
        // wifiScanResults observer.
        val disposable = WifiListUtils.observeScanResults(context)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { })
        DisposableUtils.addTo(disposable, mDisposables)
    }

    /**
     * Called by the wifiListStatus observer. For a null status or any value other than UserFailed
     * or Start, it starts a new attempt instead of changing views.
     */
    private fun checkWifiListState() {
        when (pairViewModel.wifiListStatus.value) {
            Y0110CameraWiring9Fragment.WifiListStatus.UserFailed -> {
                binding.refreshLayout.visibility = View.GONE
                binding.failLayout.visibility = View.VISIBLE
                binding.wifiListTip.text = getText(Strings.doorbell_step41_fail_1)
            }
            Y0110CameraWiring9Fragment.WifiListStatus.Start -> {
                binding.refreshLayout.visibility = View.VISIBLE
                binding.failLayout.visibility = View.GONE
                binding.wifiListTip.text = getText(Strings.y0310_step_3_3)
            }
            else -> {
                attemptWifiList()
            }
        }
    }

    override fun initDataObserves() {
        // 监听扫描结果变更
        DeviceBoundStore.wifiScanResults().value = null
        DeviceBoundStore.wifiScanResults().observe(viewLifecycleOwner, { showWifiList(it) })

        pairViewModel.liveData?.observe(viewLifecycleOwner) { _: WorkInfo ->
        }

        // Set before the observer is added, so the first delivery takes the Start branch and shows
        // the list layout rather than falling into attemptWifiList.
        pairViewModel.wifiListStatus.value = Y0110CameraWiring9Fragment.WifiListStatus.Start
        pairViewModel.wifiListStatus.observe(viewLifecycleOwner) { status ->
            checkWifiListState()
        }
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0110CameraActivity).actionForCancel()
        }

        val context = context
        // Starts a scan as soon as Wi-Fi is on, without the GPS and permission checks in
        // attemptWifiList.
        if (context != null && WifiListUtils.isWifiEnabled(context)) {
            val disposable = WifiListUtils.observeScanResults(context)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
            DisposableUtils.addTo(disposable, mDisposables)
        }

        // The adapter is created in initViews, so this listener is attached only if initViews has
        // already run.
        wifiListAdapter?.setOnItemClickListener { _: BaseQuickAdapter<*, *>?, _: View?, position: Int ->
            val wiFi = wifiListAdapter?.getItem(position)
            // SSIDs longer than 31 characters are rejected
            if (wiFi?.SSID != null && wiFi.SSID.length > 31) {
                ToastUtils.s(
                    String.format(
                        getString(Strings.y0310_step_3_1),
                        31
                    )
                )
                return@setOnItemClickListener
            }
            goWifiPassword(position)
        }

        // Pull-to-refresh starts a new scan. The first item or an error stops the spinner, while
        // the list itself updates through the wifiScanResults observer.
        binding.refreshLayout.setOnRefreshListener {
            val ctx = getContext() ?: return@setOnRefreshListener

            val disposable = WifiListUtils.observeScanResults(ctx)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // 由LiveData管理结果
                    binding.refreshLayout.isRefreshing = false
                }, {
                    binding.refreshLayout.isRefreshing = false
                })
            DisposableUtils.addTo(disposable, mDisposables)
        }

        binding.wifiName
            .setTextChangeListener { text ->
                binding.nextButton.isEnabled = text.isNotEmpty()
            }

        binding.nextButton.setOnClickListener {
            // An SSID from a tapped entry takes precedence over whatever is typed in wifiName.
            val ssid = mCurrentWiFiInfo?.SSID ?: binding.wifiName.text.toString()
            pairViewModel.ssid = ssid
            goNext()
        }
    }

    /**
     * Every status change goes through the shared ViewModel, whose wifiListStatus observer then
     * re-renders via checkWifiListState.
     */
    private fun changeWifiListStatus(status: Y0110CameraWiring9Fragment.WifiListStatus) {
        pairViewModel.setWifiListStatus(status)
    }

    fun recyclerEmptyView(): View {
        return View.inflate(context, Layouts.recycler_item_empty, null)
    }

    /**
     * Empty or null results set UserFailed when timeout is true. Otherwise they install an empty
     * view whose button resets the status to Start and retries.
     */
    private fun showWifiList(wifiList: List<ScanResult>?, timeout: Boolean = false) {
        if (wifiList == null || wifiList.isEmpty()) {
            if (timeout) {
                changeWifiListStatus(Y0110CameraWiring9Fragment.WifiListStatus.UserFailed)
            } else {
                val emptyView = recyclerEmptyView()
                val emptyMsg = emptyView.findViewById<TextView>(Ids.tvEmpty)
                val btn = emptyView.findViewById<Button>(Ids.actionBtn)
                btn.setOnClickListener {
                    changeWifiListStatus(Y0110CameraWiring9Fragment.WifiListStatus.Start)
                    attemptWifiList()
                }
                emptyMsg.text = getString(Strings.doorbell_step4_wifi)
                btn.text = getString(Strings.button_doorbell_try_again)
                btn.visibility = View.VISIBLE

                wifiListAdapter?.setEmptyView(emptyView)
            }
        } else {
            val size = wifiListAdapter?.data
            // The lists are compared by content, so an identical list leaves the shown entries
            // unchanged.
            if (size == null || size != wifiList) {
                wifiListAdapter?.setNewData(wifiList)
            }
        }
    }

    /**
     * Ignores a position the adapter has no item for. Otherwise it records the selection and its
     * SSID, then navigates at once.
     */
    private fun goWifiPassword(position: Int) {
        val wiFi = wifiListAdapter?.getItem(position) ?: return
        mCurrentWiFiInfo = wiFi
        pairViewModel.ssid = wiFi.SSID
        goNext()
    }

    private fun goNext() {
        // Passes the SSID held in the shared ViewModel to the next step, which is shown in
        // contentFrame.
        FragmentNavigator.navigateTo(
            parentFragmentManager,
            Y0110CameraPower7Fragment.newInstance(pairViewModel.ssid ?: ""),
            Ids.contentFrame
        )
    }

    override fun initViews() {
        setTitle(getString(Strings.y0110_power_title_6))
        setActionText(getString(Strings.dialog_action_cancel))

        // Shows this screen as step 5 of 8 in the progress bar.
        binding.stepProgress.max = 8
        binding.stepProgress.progress = 5

        wifiListAdapter = WifiListAdapter()
        binding.wifiRecyclerView.layoutManager = LinearLayoutManager(context)
        wifiListAdapter?.openLoadAnimation()
        binding.wifiRecyclerView.adapter = wifiListAdapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = TimeEntityAdapter.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // The dialog is dismissed and released together with the view it was built for, so a later
        // view creates a new one.
        locationEnableDialog?.dismiss()
        locationEnableDialog = null
        // Clearing the binding drops references to the destroyed views; after this the binding
        // getter throws.
        _binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        attemptWifiList()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        fun newInstance(): Y0110CameraPower6Fragment {
            return Y0110CameraPower6Fragment()
        }
    }
}
