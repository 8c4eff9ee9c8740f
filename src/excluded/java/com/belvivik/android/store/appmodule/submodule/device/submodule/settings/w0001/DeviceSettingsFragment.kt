/*
 * Shows the settings screen for one device, found by the serial number stored in the fragment
 * arguments, as a list of sections whose set depends on whether the device is owned and whether it
 * runs legacy firmware. After the view is created, it requests values from the device's p2p
 * channel and from DeviceService. Each result is written into its matching section through
 * updateSection, which redraws only that row. Taps on a row go through navigate to a child
 * fragment, an activity, the SD format dialog or the firmware check, and the footer button leads
 * to remove. Every subscription is added to mDisposables.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.w0001

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.i_2
import com.belvivik.android.store.R
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.AboutDeviceFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.ModifyDeviceNameFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.MotionSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.NetworkDiagnosisFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.NotificationSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.TimeZoneSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.UserManagementFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.face.FaceRecActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.power.PowerManageActivity
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.bean.DeviceSetting
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showRemoveDeviceDialog
import com.belvivik.android.store.other.util.showSubscriptionPlansDialog
import com.belvivik.android.store.other.util.showToast
import com.belvivik.android.wuuklib.util.UtilFile
import databinding.FragmentDeviceSettingsBinding
import dialog.DialogHelper
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import repository.DeviceRepository
import rxutil.checkResponse
import rxutil.handleError
import rxutil.unwrapData
import rxutil.withLoading
import rxutil.withTag

class DeviceSettingsFragment : BaseFragment() {

  companion object {
    /**
     * Argument key holding the device serial number; openFragment and the firmware update screen
     * pass the serial on under the same key.
     */
    const val KEY_ID = "device_id"
    /**
     * Boolean argument; when true and the device is owned, onViewCreated runs
     * checkForFirmwareUpdates straight away.
     */
    const val IS_FORCED_UPDATE = "is_forced_update"
  }

  /**
   * Scoped to the activity, so its firmware LiveData is shared with other fragments of the same
   * activity.
   */
  private val viewModel: DeviceSettingsViewModel by activityViewModels()
  private var _binding: FragmentDeviceSettingsBinding? = null
  /**
   * Valid only between onCreateView and onDestroyView; reading it outside that window throws on
   * the null assertion.
   */
  private val binding
    get() = _binding!!

  /**
   * Lazy and tied to the fragment rather than the view, so the same footer is reused when the view
   * is recreated.
   */
  private val footerView by lazy {
    View.inflate(requireContext(), R.layout.view_footer_device_settings, null).apply {
      findViewById<TextView>(R.id.removeBtn).setOnClickListener {
        onRemoveClicked()
      }
    }
  }

  /**
   * Chosen once, on first access, from the device state at that moment. A missing device falls
   * into the last branch, the same as a device that is not owned. Owned devices without legacy
   * firmware get POWER_MANAGEMENT and RECORDING_DURATION on top of the legacy list.
   */
  private val itemList by lazy {
    if (device?.isOwned == true) {
      if (device?.isLegacyFirmware == true) {
        listOf(
          DeviceSettingSection(),
          DeviceSettingSection(DeviceSetting.DEVICE_NAME_W0001),
          DeviceSettingSection(DeviceSetting.SD_CARD),
          DeviceSettingSection(DeviceSetting.CLOUD_STORAGE),
          DeviceSettingSection(DeviceSetting.WIFI, true),
          DeviceSettingSection(),
          DeviceSettingSection(DeviceSetting.MOTION),
          DeviceSettingSection(DeviceSetting.NOTIFICATION),
          DeviceSettingSection(DeviceSetting.VOLUME_AND_RINGTONE),
          DeviceSettingSection(DeviceSetting.DISMOUNT_ALERT),
          DeviceSettingSection(DeviceSetting.FIRMWARE),
          DeviceSettingSection(DeviceSetting.LIGHT),
          DeviceSettingSection(DeviceSetting.TIME_ZONE, true),
          DeviceSettingSection(),
          DeviceSettingSection(DeviceSetting.USER_MANAGEMENT),
          DeviceSettingSection(DeviceSetting.FACE),
          DeviceSettingSection(DeviceSetting.NETWORK_DIAGNOSIS),
          DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true)
        )
      } else {
        listOf(
          DeviceSettingSection(),
          DeviceSettingSection(DeviceSetting.DEVICE_NAME_W0001),
          DeviceSettingSection(DeviceSetting.SD_CARD),
          DeviceSettingSection(DeviceSetting.CLOUD_STORAGE),
          DeviceSettingSection(DeviceSetting.WIFI, true),
          DeviceSettingSection(),
          DeviceSettingSection(DeviceSetting.MOTION),
          DeviceSettingSection(DeviceSetting.NOTIFICATION),
          DeviceSettingSection(DeviceSetting.VOLUME_AND_RINGTONE),
          DeviceSettingSection(DeviceSetting.POWER_MANAGEMENT),
          DeviceSettingSection(DeviceSetting.RECORDING_DURATION),
          DeviceSettingSection(DeviceSetting.DISMOUNT_ALERT),
          DeviceSettingSection(DeviceSetting.FIRMWARE),
          DeviceSettingSection(DeviceSetting.LIGHT),
          DeviceSettingSection(DeviceSetting.TIME_ZONE, true),
          DeviceSettingSection(),
          DeviceSettingSection(DeviceSetting.USER_MANAGEMENT),
          DeviceSettingSection(DeviceSetting.FACE),
          DeviceSettingSection(DeviceSetting.NETWORK_DIAGNOSIS),
          DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true)
        )
      }
    } else {
      // Devices that are not owned only get name, notification and about rows, so updates for any
      // other setting find no row and are dropped by updateSection.
      listOf(
        DeviceSettingSection(),
        DeviceSettingSection(DeviceSetting.DEVICE_NAME_W0001),
        DeviceSettingSection(DeviceSetting.NOTIFICATION),
        DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true)
      )
    }
  }

  /**
   * The adapter outlives the view, so onDestroyView must detach it; the click handler ignores
   * positions with no item, such as the footer.
   */
  private val adapter by lazy {
    DeviceSettingAdapter(itemList).apply {
      addFooterView(footerView)
      setOnItemClickListener { _, _, position ->
        val item = getItem(position) ?: return@setOnItemClickListener
        navigate(item)
      }
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    super.onCreateView(inflater, container, savedInstanceState)
    // attachToParent is false because the fragment manager adds the returned root to the container
    // itself.
    _binding = FragmentDeviceSettingsBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()

    // Detaching the layout manager and the long-lived adapter stops them from keeping the
    // destroyed RecyclerView reachable.
    _binding?.recyclerView?.layoutManager = null
    _binding?.recyclerView?.adapter = null
    _binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    setTitle(getString(R.string.settings_title))
    binding.recyclerView.layoutManager = LinearLayoutManager(context)
    binding.recyclerView.adapter = adapter

    // Filled synchronously from the cached device, unlike the loads below, which finish
    // asynchronously in any order.
    getDeviceName()
    if (device?.isOwned == true) {
      getSDCardInfo()
      getWiFiInfo()
      if (device?.isLegacyFirmware == false) {
        // Recording duration is only read when the legacy flag is explicitly false.
        getRecordingDuration()
      }
      getTimeZone()
      fetchFirmware()
      fetchLatestFirmware()

      if (isForcedUpdate == true) {
        checkForFirmwareUpdates()
      }
    }

    // For devices that are not owned there is no FIRMWARE row, so these updates do nothing.
    viewModel.firmware().observe(viewLifecycleOwner) { firmware ->
      updateSection(DeviceSetting.FIRMWARE) {
        it.firmware = firmware
      }
    }
  }

  /**
   * For an owned device the dialog offers cloud storage removal only when a subscription id
   * exists; choosing it sends that id. A device that is not owned is removed with no subscription
   * id.
   */
  private fun onRemoveClicked() {
    if (device?.isOwned == true) {
      requireContext().showRemoveDeviceDialog(device?.subscription?.id != null) { removeCloudStorage ->
        remove(if (removeCloudStorage) device?.subscription?.id else null)
      }
    } else {
      remove()
    }
  }

  /**
   * Finds the first section of the given type, changes it in place, then redraws just that
   * position. For example, a SD_CARD update on the four-row list gets -1 and is skipped.
   */
  private fun updateSection(type: DeviceSetting, update: (DeviceSettingSection) -> Unit) {
    val position = adapter.data.indexOfFirst { it.t == type }
    if (position != -1) {
      update(adapter.data[position])
      adapter.notifyItemChanged(position)
    }
  }

  /**
   * Reads the running versions over p2p and packs them into a Firmware with a null first field. It
   * then fetches the latest list for the device type and pairs the two values. If type is null,
   * the assertion throws inside flatMap and the error reaches the error callback.
   */
  private fun checkForFirmwareUpdates() {
    val d = device ?: return
    d.p2p.fetchDeviceInfo()
      .map {
        Firmware(
          null,
          it.baseVersion.toString(),
          it.wifiVersion.toString(),
          it.dspVersion.toString(),
          it.mcuVersion.toString()
        )
      }
      .flatMap { firmware ->
        DeviceService.fetchFirmwareList(d.type!!.value)
          .checkResponse()
          .unwrapData()
          .map { firmware to it.w0001 }
      }
      .observeOn(AndroidSchedulers.mainThread())
      .withLoading(requireContext())
      .subscribe({ (firmware, latestFirmware) ->
        if (firmware.isLessThan(latestFirmware)) {
          // The result can arrive after the view is destroyed; with no binding, no navigation is
          // started.
          if (_binding != null) {
            parentFragmentManager.commit {
              setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_fragment_left_out,
                R.anim.slide_fragment_left_in,
                R.anim.slide_right_out
              )
              // Adds rather than replaces, so the settings screen stays underneath; the running
              // and latest firmware travel in the arguments.
              add(
                R.id.content_frame,
                UpdateFirmwareFragment::class.java,
                bundleOf(
                  KEY_ID to d.sn,
                  "firmware" to firmware,
                  "latest_firmware" to latestFirmware
                ),
                UpdateFirmwareFragment::class.java.simpleName
              )
              setReorderingAllowed(true)
              addToBackStack(UpdateFirmwareFragment::class.java.simpleName)
            }
          }
        } else {
          // Reached when the running firmware is not below the latest one.
          context.showToast(getString(R.string.settings_tips6))
        }
      }, {
        context.showError(it)
      })
      .addTo(mDisposables)
  }

  /**
   * Runs both i_2.f calls on the io scheduler and reports any exception through the emitter;
   * doFinally hides the loading indicator on success or error.
   */
  private fun clearCache() {
    showLoading()
    Single.create { emitter: SingleEmitter<Unit> ->
      try {
        i_2.f(UtilFile.getImagePath(device?.sn ?: ""))
        i_2.f("${UtilFile.getRootPath()}/${device?.sn ?: ""}")

        emitter.onSuccess(Unit)
      } catch (e: Exception) {
        emitter.onError(e)
      }
    }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .doFinally { hideLoading() }
      .subscribe {}
      .addTo(mDisposables)
  }

  private fun fetchFirmware() {
    // Fetches the firmware currently recorded by the server for this serial and stores it as the
    // section's firmware.
    DeviceService.fetchFirmware(device?.sn ?: "")
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .checkResponse()
      .unwrapData()
      .handleError()
      .subscribe { firmware ->
        updateSection(DeviceSetting.FIRMWARE) {
          it.firmware = firmware
        }
      }
      .addTo(mDisposables)
  }

  private fun fetchLatestFirmware() {
    // Uses the device type value, or 0 when the type is missing, and keeps only the w0001 entry of
    // the returned list as the latest firmware.
    DeviceService.fetchFirmwareList(device?.type?.value ?: 0)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .checkResponse()
      .unwrapData()
      .map { it.w0001 }
      .handleError()
      .subscribe { firmware ->
        updateSection(DeviceSetting.FIRMWARE) {
          it.latestFirmware = firmware
        }
      }
      .addTo(mDisposables)
  }

  private fun formatSDCard() {
    // The format runs only after the user confirms. If the device or its p2p channel is missing,
    // the chain is null and nothing happens.
    DialogHelper.showConfirmDialog(
      requireContext(),
      getString(R.string.settings_tips1),
      getString(R.string.settings_tips2),
      confirmBtnText = getString(R.string.dialog_action_ok),
      cancelBtnText = getString(R.string.dialog_action_cancel),
      confirmCallback = {
        device?.p2p
          ?.formatSdCard()
          ?.observeOn(AndroidSchedulers.mainThread())
          ?.withLoading(requireContext())
          ?.handleError()
          ?.subscribe({
            context.showToast(getString(R.string.settings_tips3))

            // Reloads SD info so the row shows the state after formatting, then runs clearCache.
            getSDCardInfo()
            clearCache()
          }, {
            context.showError(it)
          })
          ?.addTo(mDisposables)
      }
    )
  }

  private fun getDeviceName() {
    updateSection(DeviceSetting.DEVICE_NAME_W0001) {
      it.name = device?.name
    }
  }

  /**
   * Like the other p2p reads below, this one skips silently when the device is missing and writes
   * into its row on the main thread.
   */
  private fun getRecordingDuration() {
    device?.p2p
      ?.fetchRecordingDuration()
      ?.observeOn(AndroidSchedulers.mainThread())
      ?.handleError()
      ?.subscribe { duration ->
        updateSection(DeviceSetting.RECORDING_DURATION) {
          it.recordingDuration = duration
        }
      }
      ?.addTo(mDisposables)
  }

  private fun getSDCardInfo() {
    device?.p2p
      ?.fetchSdInfo()
      ?.observeOn(AndroidSchedulers.mainThread())
      ?.handleError()
      ?.subscribe { sdInfo ->
        updateSection(DeviceSetting.SD_CARD) {
          it.sdInfo = sdInfo
        }
      }
      ?.addTo(mDisposables)
  }

  private fun getTimeZone() {
    device?.p2p
      ?.fetchTimeZone()
      ?.observeOn(AndroidSchedulers.mainThread())
      ?.handleError()
      ?.subscribe { timeZone ->
        updateSection(DeviceSetting.TIME_ZONE) {
          it.timeZone = timeZone
        }
      }
      ?.addTo(mDisposables)
  }

  private fun getWiFiInfo() {
    device?.p2p
      ?.fetchWifiSsid()
      ?.observeOn(AndroidSchedulers.mainThread())
      ?.handleError()
      ?.subscribe { wifiSsid ->
        updateSection(DeviceSetting.WIFI) {
          it.ssid = wifiSsid
        }
      }
      ?.addTo(mDisposables)
  }

  /**
   * Replaces the settings screen and passes only the serial number. The class's simple name serves
   * both as the fragment tag and as the back stack entry name, so back returns here.
   */
  private fun openFragment(fragmentClass: Class<out Fragment>) {
    parentFragmentManager.commit {
      setCustomAnimations(
        R.anim.slide_right_in,
        R.anim.slide_fragment_left_out,
        R.anim.slide_fragment_left_in,
        R.anim.slide_right_out
      )
      replace(
        R.id.content_frame,
        fragmentClass,
        bundleOf(
          KEY_ID to device?.sn
        ),
        fragmentClass.simpleName
      )
      setReorderingAllowed(true)
      addToBackStack(fragmentClass.simpleName)
    }
  }

  private fun navigate(section: DeviceSettingSection) {
    when (section.t) {
      DeviceSetting.DEVICE_NAME_W0001 -> {
        openFragment(ModifyDeviceNameFragment::class.java)
      }

      // Formatting is offered only once SD info has loaded and reports a non-zero total size; a
      // card with totalSize 0 ignores the tap.
      DeviceSetting.SD_CARD -> if (section?.sdInfo != null && section?.sdInfo?.totalSize != 0L) {
        formatSDCard()
      }

      DeviceSetting.CLOUD_STORAGE -> {
        openFragment(CloudStorageSettingFragment::class.java)
      }

      DeviceSetting.MOTION -> {
        openFragment(MotionSettingFragment::class.java)
      }

      DeviceSetting.NOTIFICATION -> {
        openFragment(NotificationSettingFragment::class.java)
      }

      DeviceSetting.VOLUME_AND_RINGTONE -> {
        openFragment(VolumeSettingFragment::class.java)
      }

      DeviceSetting.POWER_MANAGEMENT -> {
        // Power management and face recognition open their own activities rather than fragments,
        // passing the serial directly.
        PowerManageActivity.launch(context, device?.sn ?: "")
      }

      DeviceSetting.RECORDING_DURATION -> {
        openFragment(RecordingDurationFragment::class.java)
      }

      DeviceSetting.DISMOUNT_ALERT -> {
        openFragment(DismountAlertSettingFragment::class.java)
      }

      DeviceSetting.FIRMWARE -> {
        // Runs the same on-demand check as a forced update, with a loading indicator while it
        // waits.
        checkForFirmwareUpdates()
      }

      DeviceSetting.LIGHT -> {
        openFragment(LightSettingFragment::class.java)
      }

      DeviceSetting.TIME_ZONE -> {
        openFragment(TimeZoneSettingFragment::class.java)
      }

      DeviceSetting.USER_MANAGEMENT -> {
        openFragment(UserManagementFragment::class.java)
      }

      DeviceSetting.FACE -> {
        FaceRecActivity.start(context, device?.sn ?: "")
      }

      DeviceSetting.NETWORK_DIAGNOSIS -> {
        openFragment(NetworkDiagnosisFragment::class.java)
      }

      DeviceSetting.ABOUT_DEVICE -> {
        openFragment(AboutDeviceFragment::class.java)
      }

      else -> {
      }
    }
  }

  /**
   * Public and defaulting to no subscription id. Without a serial number it returns at once. On
   * success, it drops the device from the local bound store and finishes the activity.
   */
  fun remove(subscriptionId: String? = null) {
    val sn = device?.sn ?: return

    DeviceService.removeDevice(sn, subscriptionId)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .withLoading(requireContext())
      .checkResponse()
      .withTag("DeviceSettings")
      .subscribe({
        DeviceBoundStore.devices().remove(sn)
        activity?.finish()
      }, {
        // Error code 1033 still drops the device locally before showing the dialog
        if (it is HTTPServiceException && it.code == 1033) {
          DeviceBoundStore.devices().remove(sn)
          // If the fragment is detached, context is null, so neither the dialog nor the finish
          // happens; the local removal above still stands.
          context?.let { context ->
            context.showSubscriptionPlansDialog {
              activity?.finish()
            }
          }
        } else {
          context.showError(it)
        }
      })
      .addTo(mDisposables)
  }

  /**
   * Looked up again from DeviceRepository on every access, so repeated reads in one method may
   * each run a search. It is null when there are no arguments or no matching device.
   */
  private val device
    get() = arguments?.getString(KEY_ID)?.let { DeviceRepository.findDevice(it) }

  /**
   * Nullable Boolean that is null when arguments are absent; callers compare it with true, so null
   * counts as false.
   */
  private val isForcedUpdate
    get() = arguments?.getBoolean(IS_FORCED_UPDATE, false)
}
