/*
 * Lists nearby Wi-Fi networks so the user can pick one, or type a name, before the pairing flow
 * moves on to the password step. Scans go through WifiListUtils.searchWifi, but their results
 * reach the screen through DeviceInfoHolder's LiveData, which feeds showWifiList. Status changes
 * are posted through QueryWifiHandler to PairViewModel. Its wifiListStatus observer calls
 * checkWifiListState, which either shows the failure layout or runs attemptWifiList again. The
 * chosen SSID is stored in PairViewModel.ssid and passed to InputWifiPasswordFragment when the
 * fragment is replaced.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310

import ad.DialogHelper
import ad.FragmentHelper
import ad.ToastHelper
import ad.addDisposable
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.work.WorkInfo
import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.R
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.WifiListAdapter
import com.belvivik.android.store.other.util.WifiListUtils
import com.belvivik.android.wuuklib.util.onTextChanged
import io.reactivex.android.schedulers.AndroidSchedulers
import jc.LoadingHost
import mc.InputWifiNameBinding
import pub.devrel.easypermissions.EasyPermissions
import java.lang.ref.WeakReference
import vc.DeviceInfoHolder

class InputWifiNameFragment : BaseFragment(), LoadingHost {

  private var _binding: InputWifiNameBinding? = null

  /**
   * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
   */
  private val binding get() = _binding!!

  /**
   * Set only by goWifiPassword; once set, the next button sends this SSID instead of the typed
   * text.
   */
  private var mCurrentWiFiInfo: ScanResult? = null

  private var wifiListAdapter: WifiListAdapter? = null

  private val pairViewModel: PairViewModel by activityViewModels()

  private var wifiEnableDialog: MaterialDialog? = null
  private var locationEnableDialog: MaterialDialog? = null
  override var mProgressDialog: MaterialDialog? = null

  /**
   * Counts one-second retries while Wi-Fi is still off; it is reset to 0 when the user accepts the
   * enable dialog and stops at 5.
   */
  private var queryWifiCount = 0

  /**
   * Created in onCreateView and cleared in onDestroy, so any status change posted after that is
   * dropped.
   */
  private var mHandler: QueryWifiHandler? = null

  /**
   * checkWifiListState tests only UserFailed; every other value leads to a new scan attempt.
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
    fun newInstance(): InputWifiNameFragment {
      val fragment = InputWifiNameFragment()
      return fragment
    }

    const val MESSAGE_QUERY_WIFI = 1
  }

  /**
   * The handler is created before requestPermission, because changeWifiListStatus posts through
   * it. setupView builds the adapter before setupListener attaches its click listener, and
   * loadData shows any cached scan results at once.
   */
  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    _binding = InputWifiNameBinding.inflate(inflater, container, false)
    mHandler = QueryWifiHandler(WeakReference(this))
    setupView()
    requestPermission()
    setupListener()
    loadData()
    return binding.root
  }

  /**
   * Runs on every resume, so returning from the location settings screen re-checks Wi-Fi and GPS.
   */
  override fun onResume() {
    super.onResume()
    checkWifiListState()
  }

  override fun onDestroy() {
    // Drops pending delayed retries so none fire after the fragment is gone.
    mHandler?.removeCallbacksAndMessages(null)
    mHandler = null
    super.onDestroy()
  }

  override fun onDestroyView() {
    _binding = null
    super.onDestroyView()
  }

  private fun requestPermission() {
    val context = context ?: return
    if (!EasyPermissions.hasPermissions(context,
            *PairActivity.requiredPermissions())) {
      // Missing permissions put the screen into the failure layout instead of scanning.
      changeWifiListStatus(WifiListStatus.UserFailed)
    }
  }

  /**
   * Wi-Fi must be on and the GPS provider enabled, in that order, before a scan starts; each gate
   * stops here with its own dialog.
   */
  private fun attemptWifiList(skipAlert: Boolean = false) {
    val context = context ?: return

    if (!WifiListUtils.isWifiEnabled(context)) {

      // Each dialog is built once and shown again on later attempts.
      if (wifiEnableDialog != null) {
        wifiEnableDialog?.show()
        return
      }

      val message = getString(R.string.dialog_doorbell_wifi_permission_message)
      val positiveText = getString(R.string.dialog_action_ok)
      val negativeText = getString(R.string.dialog_action_cancel)

      // After enabling Wi-Fi, queryWifiList polls because the radio may not be on yet when the
      // scan is first tried.
      wifiEnableDialog =
          DialogHelper.showDialog(context, message = message, negativeText = negativeText,
              positiveText = positiveText, positiveAction = {
            WifiListUtils.enableWifi(context)
            queryWifiCount = 0
            queryWifiList()
          }, negativeAction = {
            changeWifiListStatus(WifiListStatus.UserFailed)
          }, cancelable = false, cancelOnTouchOutside = false
          )
      return
    }
    wifiEnableDialog?.hide()


    val lm = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      if (locationEnableDialog != null) {
        locationEnableDialog?.show()
        return
      }

      val title = getString(R.string.dialog_doorbell_wifi_list_title)
      val message = getString(R.string.dialog_doorbell_wifi_list_message)
      val positiveText = getString(R.string.dialog_action_setting)
      val negativeText = getString(R.string.dialog_action_skip)

      locationEnableDialog =
          DialogHelper.showDialog(context, title, message, positiveText = positiveText,
              negativeText = negativeText, positiveAction = {
            val intent = Intent()
            intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
            startActivityForResult(intent, 9527)
          }, negativeAction = {
            changeWifiListStatus(WifiListStatus.UserFailed)
          }, cancelable = false, cancelOnTouchOutside = false
          )

      return
    }
    locationEnableDialog?.dismiss()

    // Success is ignored because results arrive through DeviceInfoHolder; an error falls back to
    // the empty view.
    val searchDisposable = WifiListUtils.searchWifi(context)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({}, { showWifiList(null) })

    addDisposable(searchDisposable, mDisposables)
  }

  private fun setupView() {
    setupHeadBarWhite(binding.root, "Step 3 of 6", cancelText = getString(R.string.dialog_action_cancel),
        cancelAction = { _, _ ->
          (activity as PairActivity).actionForCancel()
        })

    wifiListAdapter = WifiListAdapter()
    binding.wifiList.layoutManager = LinearLayoutManager(context)
    wifiListAdapter?.openLoadAnimation()
    binding.wifiList.adapter = wifiListAdapter

  }

  /**
   * If Wi-Fi is still off, retries every second up to five times. For example, when the count
   * reaches 5 at about five seconds, polling stops silently.
   */
  internal fun queryWifiList() {
    val context = context ?: return

    if (WifiListUtils.isWifiEnabled(context)) {
      val searchDisposable = WifiListUtils.searchWifi(context)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe()
      addDisposable(searchDisposable, mDisposables)
    } else {
      if (queryWifiCount < 5) {
        queryWifiCount += 1

        //Keep only one pending query
        mHandler?.removeMessages(MESSAGE_QUERY_WIFI)
        //Check the wifi state again after 1 second
        mHandler?.sendEmptyMessageDelayed(MESSAGE_QUERY_WIFI, 1000)
      }
    }
  }

  private fun setupListener() {
    context?.apply {
      if (WifiListUtils.isWifiEnabled(this)) {
        val searchDisposable = WifiListUtils.searchWifi(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { showWifiList(null) })

        addDisposable(searchDisposable, mDisposables)
      }
    }

    wifiListAdapter?.setOnItemClickListener { _, _, position ->
      val scanResult = wifiListAdapter?.getItem(position) as ScanResult?
      val wifiName = scanResult?.SSID ?: ""
      // SSIDs longer than 31 characters are rejected with a toast. A null item gives an empty
      // name, and goWifiPassword then does nothing.
      if (wifiName.length > 31) {
        ToastHelper.showToast("The length of your WiFi name cannot exceed 31 characters", Toast.LENGTH_LONG)
        return@setOnItemClickListener
      }

      goWifiPassword(position)
    }

    // The spinner is cleared on both success and error; the list itself updates through the
    // DeviceInfoHolder observer.
    binding.refreshLayout.setOnRefreshListener {
      context?.apply {
        val refreshDisposable = WifiListUtils.searchWifi(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
              binding.refreshLayout.isRefreshing = false
            }, {
              binding.refreshLayout.isRefreshing = false
            })

        addDisposable(refreshDisposable, mDisposables)
      }
    }

    DeviceInfoHolder.getWifiResults().observe(viewLifecycleOwner) {
      showWifiList(it)
    }

    // If workInfo is null, no observer is attached and work outcomes never change the status.
    pairViewModel.workInfo?.observe(viewLifecycleOwner, {
      if (it.state == WorkInfo.State.SUCCEEDED) {
        changeWifiListStatus(WifiListStatus.Success)
      }

      if (it.state == WorkInfo.State.FAILED) {
        changeWifiListStatus(WifiListStatus.Failed)
      }
    })

    // Any status change re-evaluates the screen, so UserFailed shows the failure layout and other
    // values trigger a new attempt.
    pairViewModel.wifiListStatus.observe(viewLifecycleOwner, {
      checkWifiListState()
    })

    binding.wifiName.onTextChanged { s ->
      binding.nextButton.isEnabled = s.isNotEmpty() == true
    }

    binding.nextButton.setOnClickListener {
      // A tapped scan result takes priority over the typed name.
      val wifiName = mCurrentWiFiInfo?.SSID ?: binding.wifiName.text.toString()
      pairViewModel.ssid = wifiName
      goNext()
    }
  }

  private fun changeWifiListStatus(status: WifiListStatus) {
    // Posting defers the ViewModel update to the handler's looper; after onDestroy the handler is
    // null and the update is lost.
    mHandler?.post {
      pairViewModel.updateWifiListStatus(status)
    }
  }

  private fun checkWifiListState() {
    // For example, after a denied permission the status is UserFailed, so the list is hidden and
    // the failure text is shown.
    if (pairViewModel.wifiListStatus.value == WifiListStatus.UserFailed) {
      binding.refreshLayout.visibility = View.GONE
      binding.failLayout.visibility = View.VISIBLE
      binding.failText.text = getText(R.string.doorbell_step41_fail_1)
    } else {
      attemptWifiList()
    }
  }

  private fun loadData() {
    showWifiList(DeviceInfoHolder.getWifiResults().value)
  }

  /**
   * A null or empty list installs an empty view with a try-again button; a non-empty list replaces
   * the adapter data.
   */
  private fun showWifiList(list: List<ScanResult>?, retry: Boolean = false) {
    if (list.isNullOrEmpty()) {

      if (retry) {
        changeWifiListStatus(WifiListStatus.UserFailed)
      } else {
        val emptyView = recyclerEmptyView()
        val emptyViewText = emptyView.findViewById<TextView>(R.id.tvEmpty)
        val actionBtn = emptyView.findViewById<Button>(R.id.actionBtn)
        // Try again resets the status to Start, then runs the Wi-Fi and GPS checks again.
        actionBtn.setOnClickListener {
          changeWifiListStatus(WifiListStatus.Start)
          attemptWifiList(true)
        }

        emptyViewText.text = getString(R.string.doorbell_step4_wifi)
        actionBtn.text = getString(R.string.button_doorbell_try_again)
        actionBtn.visibility = View.VISIBLE
        wifiListAdapter?.emptyView = emptyView
      }
    } else {
      // The data is replaced only when the list differs from the one shown.
      if (wifiListAdapter?.data != list)
        wifiListAdapter?.setNewData(list)
    }

  }

  private fun goWifiPassword(index: Int) {
    // A null item is ignored, leaving the screen unchanged.
    val scanResult = wifiListAdapter?.getItem(index) as ScanResult?
    if (null != scanResult) {
      mCurrentWiFiInfo = scanResult
      pairViewModel.ssid = scanResult.SSID
      goNext()
    }
  }

  private fun goNext() {
    // A null ssid becomes an empty string for the password screen.
    FragmentHelper.replace(parentFragmentManager,
        InputWifiPasswordFragment.newInstance(pairViewModel.ssid ?: ""),
        R.id.contentFrame)
  }

  /**
   * The weak reference keeps pending messages from holding the fragment. The no-argument Handler
   * binds to the looper of the thread that creates it, here the one running onCreateView.
   */
  class QueryWifiHandler(private val fragmentRef: WeakReference<InputWifiNameFragment>) : Handler() {
    override fun handleMessage(msg: Message) {
      when (msg.what) {
        MESSAGE_QUERY_WIFI -> {
          val fragment = fragmentRef.get()
          fragment?.queryWifiList()
        }
      }
    }
  }

  /**
   * Inflates a new view on every call, so each empty state gets its own button listener.
   */
  fun recyclerEmptyView(): View {
    val emptyView = View.inflate(context, R.layout.recycler_item_empty, null)
    return emptyView
  }
}
