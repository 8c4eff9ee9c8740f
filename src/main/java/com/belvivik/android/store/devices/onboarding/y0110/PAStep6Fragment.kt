/*
 * Lets the user choose the Wi-Fi network for the Y0110 onboarding flow. The user can pick a
 * scanned network or type a network name, and the flow then moves on to PAStep7Fragment with the
 * chosen SSID. The list shown comes from the StoreViewModelHolder.wifiScanResults observer, not
 * from the results of scanOnce. Y0110CameraViewModel.listStatus decides which view is visible:
 * Start shows the refreshable list, and UserFailed shows the manual name field. Each time the
 * fragment resumes, attemptWifiList checks Wi-Fi, then the GPS provider, then permissions, and
 * only then scans.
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
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.onboarding.WifiListAdapter
import com.belvivik.android.store.devices.onboarding.y0110.WPStep9Fragment.WifiListStatus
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

class PAStep6Fragment : BaseFragment() {

  private val pairViewModel: Y0110CameraViewModel by activityViewModels()

  private var _binding: WifiSetupBinding? = null
  /**
   * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
   * that window.
   */
  val binding get() = _binding!!

  private var locationEnableDialog: MaterialDialog? = null

  private var wifiListAdapter: WifiListAdapter? = null
  /**
   * Set only when a list item is tapped; the Continue button prefers it over the typed name.
   */
  private var mCurrentWiFiInfo: ScanResult? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    _binding = WifiSetupBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onDestroyView() {
    // Dismissed here so the dialog does not outlive the view, and cleared so the next view builds
    // a new one.
    locationEnableDialog?.dismiss()
    locationEnableDialog = null
    _binding = null
    super.onDestroyView()
  }

  override fun initViews() {
    setTitle(getString(StringResources.y0110_power_title_6))
    setActionText(getString(StringResources.dialog_action_cancel))

    wifiListAdapter = WifiListAdapter()
    binding.wifiRecyclerView.layoutManager = LinearLayoutManager(context)
    wifiListAdapter?.openLoadAnimation()
    binding.wifiRecyclerView.adapter = wifiListAdapter
  }


  override fun initListeners() {
    setActionListener {
      (activity as Y0110OnboardingActivity).actionForCancel()
    }

    context?.let {
      // The first scan runs only when Wi-Fi is on. A scan error sends showWifiList a null list
      // with fromError set, which switches to manual entry.
      if (WifiScanHelper.isWifiEnabled(it)) {
        WifiScanHelper.scanOnce(it)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({ }, {
            showWifiList(null, fromError = true)
          })
          .addToComposite(mDisposables)
      }
    }

    wifiListAdapter?.setOnItemClickListener { _, _, position ->
      val size = (wifiListAdapter?.getItem(position) as ScanResult?)?.SSID?.length ?: 0
      // SSIDs longer than 31 characters are rejected
      if (size > 31) {
        ToastUtils.showLong(String.format(getString(StringResources.y0310_step_3_1), 31))
      } else {
        goWifiPassword(position)
      }
    }

    binding.refreshLayout.setOnRefreshListener {
      context?.let {
        WifiScanHelper.scanOnce(it)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({
            // The spinner is stopped on both success and error, so a failed refresh never leaves
            // it spinning.
            binding.refreshLayout.isRefreshing = false
          }, {
            binding.refreshLayout.isRefreshing = false
          })
          .addToComposite(mDisposables)
      }
    }

    binding.wifiName.onTextChanged {
      binding.wifiContinueBtn.isEnabled = it.isNotEmpty()
    }

    binding.wifiContinueBtn.setOnClickListener {
      // A tapped scan result wins over whatever was typed into wifiName.
      pairViewModel.ssid = mCurrentWiFiInfo?.SSID ?: binding.wifiName.text.toString()
      goNext()
    }
  }


  override fun initDataObserves() {
    // Resets the shared value before observing so that a list from an earlier screen is not shown.
    // The observer then receives null, which installs the retry empty view.
    StoreViewModelHolder.wifiScanResults.value = null
    StoreViewModelHolder.wifiScanResults.observe(viewLifecycleOwner) { list ->
      @Suppress("UNCHECKED_CAST") showWifiList(list as List<ScanResult>?)
    }

    pairViewModel.sourceData?.observe(viewLifecycleOwner) { workInfo ->

    }

    // Forcing Start first means the observer's first call of checkWifiListState shows the list
    // layout.
    pairViewModel.listStatus.value = WifiListStatus.Start
    pairViewModel.listStatus.observe(viewLifecycleOwner) { checkWifiListState() }
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, which covers returning from the location settings screen opened by the
    // dialog.
    attemptWifiList()
  }


  private fun showWifiList(list: List<ScanResult>?, fromError: Boolean = false) {
    // An empty list after a failed scan falls back to manual entry. An empty list otherwise shows
    // a retry view whose button resets to Start and scans again.
    if (list.isNullOrEmpty()) {
      if (fromError) {
        changeWifiListStatus(WifiListStatus.UserFailed)

      } else {
        val errorView = recyclerEmptyView()
        errorView.findViewById<TextView>(ViewIds.tvEmpty)
          .text = getString(StringResources.doorbell_step4_wifi)

        errorView.findViewById<Button>(ViewIds.actionBtn)
          .apply {
            text = getString(StringResources.button_doorbell_try_again)
            setOnClickListener {
              changeWifiListStatus(WifiListStatus.Start)
              attemptWifiList()
            }
          }
          .visibility = View.VISIBLE
        wifiListAdapter?.setEmptyView(errorView)
      }
    } else {
      wifiListAdapter.run {
        // Data is replaced whenever the scanned list differs from the displayed one.
        if (this == null || data == null || data != list) {
          wifiListAdapter?.setNewData(list)
        }
      }
    }
  }

  private fun attemptWifiList() {
    val context = context ?: return
    if (!WifiScanHelper.isWifiEnabled(context)) {
      changeWifiListStatus(WifiListStatus.UserFailed)
      return
    }

    val locationManager = context.applicationContext
      .getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // Scanning waits until the GPS provider is on, and the same dialog is reused across resumes.
    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      if (locationEnableDialog != null) {
        locationEnableDialog?.show()
      } else {
        // The dialog cannot be dismissed without a choice: Skip moves to manual entry, and
        // Settings opens the location settings screen.
        locationEnableDialog = DialogUtils.createDialog(
          context,
          title = getString(StringResources.dialog_doorbell_wifi_list_title),
          message = getString(StringResources.dialog_doorbell_wifi_list_message),
          positiveText = getString(StringResources.dialog_action_setting),
          negativeText = getString(StringResources.dialog_action_skip),
          onNegative = {
            changeWifiListStatus(WifiListStatus.UserFailed)
          },
          onPositive = {
            val intent = Intent()
            intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
            startActivityForResult(intent, 9527)
          },
          cancelable = false,
          cancelOnTouchOutside = false
        )
      }
      return
    }

    // Location is on by this point, so any dialog still showing is closed.
    locationEnableDialog?.dismiss()
    if (!EasyPermissions.hasPermissions(context, *Y0310CameraActivity.Perms)) {
      changeWifiListStatus(WifiListStatus.UserFailed)
      return
    }

    // Shows the list layout before the scan starts; the results arrive through the wifiScanResults
    // observer.
    changeWifiListStatus(WifiListStatus.Start)
    WifiScanHelper.scanOnce(context)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe()
      .addToComposite(mDisposables)
  }

  private fun changeWifiListStatus(status: WifiListStatus) {
    pairViewModel.setListStatus(status)
  }

  private fun checkWifiListState() {
    // A null or any other status falls to attemptWifiList, which sets Start or UserFailed, so the
    // observer settles on one of the two layouts.
    when (pairViewModel.listStatus.value) {
      WifiListStatus.Start -> {
        binding.tvBody.text = this@PAStep6Fragment.getText(StringResources.y0310_step_3_3)
        binding.refreshLayout.visibility = View.VISIBLE
        binding.wifiNameLayout.visibility = View.GONE
      }

      WifiListStatus.UserFailed -> {
        binding.tvBody.text = this@PAStep6Fragment.getText(StringResources.doorbell_step41_fail_1)
        binding.refreshLayout.visibility = View.GONE
        binding.wifiNameLayout.visibility = View.VISIBLE
      }

      else -> { attemptWifiList() }
    }
  }

  private fun goWifiPassword(position: Int) {
    val wifiResult = wifiListAdapter?.getItem(position) as ScanResult?
    if (wifiResult != null) {
      mCurrentWiFiInfo = wifiResult
      pairViewModel.ssid = wifiResult.SSID
      goNext()
    }
  }

  private fun goNext() {
    // A null ssid is passed on as an empty string.
    val nextFragment = PAStep7Fragment.newInstance(pairViewModel.ssid ?: "")
    FragmentNavigator.replaceFragment(
      parentFragmentManager, nextFragment, ViewIds.contentFrame)
  }

  override fun onDestroy() {
    super.onDestroy()
  }

  fun recyclerEmptyView(): View {
    // Inflated with no parent and created again on every call, so each empty state gets a fresh
    // view and click listener.
    return View.inflate(context, LayoutResources.recycler_item_empty, null)
  }

  companion object {
    fun newInstance(): PAStep6Fragment {
      return PAStep6Fragment()
    }
  }
}
