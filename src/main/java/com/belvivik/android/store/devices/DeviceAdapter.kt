/*
 * Renders a list of devices in which each row's layout and binding depend on the device type,
 * using BRVAH's multi-item quick adapter. Layouts are registered per type in init. convert does a
 * full bind through one bind method per type, and convertPayloads runs a lighter partialUpdate
 * method when a row is refreshed with a payload. Clicks on registered child views pass through one
 * item-child listener into eight nullable callbacks, each of which receives the row's Device. Rows
 * for Y0110 and B0210 host a nested RecyclerView backed by a fresh DeviceAdapter over the paired
 * devices, and that adapter copies the outer callbacks when the row is bound.
 */
package com.belvivik.android.store.devices

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.util.AdapterUtils
import com.belvivik.android.store.util.setHelpText

/**
 * Each row's layout is chosen by the item type the library reads from its DeviceItem, matched
 * against the values registered in init.
 */
class DeviceAdapter(data: List<DeviceItem>) :
    BaseMultiItemQuickAdapter<DeviceItem, BaseViewHolder>(data) {

    /**
     * These callbacks are set by whoever owns the adapter, and each receives the Device of the row
     * whose child view was clicked; a null callback means the click does nothing. They are read at
     * click time, but nested adapters copy them when their parent row is bound, so a callback
     * reassigned later reaches a nested list only after its parent row is bound again.
     */
    var settingsClickListener: ((Device) -> Unit)? = null
    var coverClickListener: ((Device) -> Unit)? = null
    var eventsClickListener: ((Device) -> Unit)? = null
    /**
     * Fires for clicks on both offline_view and iv, so those two views share one handler.
     */
    var offlineClickListener: ((Device) -> Unit)? = null
    var updateClickListener: ((Device) -> Unit)? = null
    var bellClickListener: ((Device) -> Unit)? = null
    var sleepClickListener: ((Device) -> Unit)? = null
    /**
     * Fires only for offline_btn, which the bind methods show only when the device reports a
     * disconnect.
     */
    var offlineButtonClickListener: ((Device) -> Unit)? = null

    init {
        // Several types share one layout: Y0420 and Y0210 reuse the Y0410 layout, and BA530,
        // BA531, BA540, Y0910 and Y0510 reuse the Y0310 layout. Their bind methods must therefore
        // only touch view ids that exist in the shared layout.
        addItemType(DeviceType.W0001.value, LayoutResources.item_device_w0001)
        addItemType(DeviceType.B0210.value, LayoutResources.item_device_b0210)
        addItemType(DeviceType.Y0410.value, LayoutResources.item_device_y0410)
        addItemType(DeviceType.Y0420.value, LayoutResources.item_device_y0410)
        addItemType(DeviceType.Y0310.value, LayoutResources.item_device_y0310)
        addItemType(DeviceType.BA530.value, LayoutResources.item_device_y0310)
        addItemType(DeviceType.BA531.value, LayoutResources.item_device_y0310)
        addItemType(DeviceType.BA540.value, LayoutResources.item_device_y0310)
        addItemType(DeviceType.Y0910.value, LayoutResources.item_device_y0310)
        addItemType(DeviceType.Y0210.value, LayoutResources.item_device_y0410)
        addItemType(DeviceType.Y0510.value, LayoutResources.item_device_y0310)
        addItemType(DeviceType.Y0110.value, LayoutResources.item_device_y0110)
        addItemType(DeviceType.B0110.value, LayoutResources.item_device_b0110)

        // The library forwards clicks only for child ids that a bind method passed to
        // addOnClickListener, so a case below fires only for row types that register that id. For
        // example, sleepView is not registered by bindW0001, bindY0410, bindY0210, bindB0210 or
        // bindB0110.
        setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as DeviceItem
            // Clicks on ids not listed here are ignored.
            when (view.id) {
                ViewIds.settings_btn -> settingsClickListener?.invoke(item.device)
                ViewIds.update_btn -> updateClickListener?.invoke(item.device)
                ViewIds.cover_iv -> coverClickListener?.invoke(item.device)
                ViewIds.events_btn -> eventsClickListener?.invoke(item.device)
                ViewIds.offline_view -> offlineClickListener?.invoke(item.device)
                ViewIds.smallBellbtn -> bellClickListener?.invoke(item.device)
                ViewIds.iv -> offlineClickListener?.invoke(item.device)
                ViewIds.sleepView -> sleepClickListener?.invoke(item.device)
                ViewIds.offline_btn -> offlineButtonClickListener?.invoke(item.device)
            }
        }
    }

    /**
     * Full bind. The type comes from the row's view type, which the library set from the item's
     * type, so it always matches the layout registered in init. Any other type falls to the empty
     * branch and keeps the layout's XML defaults.
     */
    override fun convert(helper: BaseViewHolder, item: DeviceItem) {
        when (DeviceType.fromInt(helper.itemViewType)) {
            DeviceType.W0001 -> bindW0001(helper, item.device)
            DeviceType.B0210 -> bindB0210(helper, item.device)
            // Y0420 is bound exactly like Y0410, and in the same way BA531 is bound like BA530.
            DeviceType.Y0410, DeviceType.Y0420 -> bindY0410(helper, item.device)
            DeviceType.Y0310 -> bindY0310(helper, item.device)
            DeviceType.BA530 , DeviceType.BA531 -> bindBA530(helper, item.device)
            DeviceType.BA540 -> bindBA540(helper, item.device)
            DeviceType.Y0910 -> bindY0910(helper, item.device)
            DeviceType.Y0210 -> bindY0210(helper, item.device)
            DeviceType.Y0510 -> bindY0510(helper, item.device)
            DeviceType.Y0110 -> bindY0110(helper, item.device)
            DeviceType.B0110 -> bindB0110(helper, item.device)
            else -> {}
        }
    }

    // Picks the signal icon for the given signal strength, or fallbackRes when it is unknown or out of range
    private fun getSignalRes(signal: Int?, fallbackRes: Int = 0): Int = when {
        signal == null -> fallbackRes
        // The ranges share their end points, and when takes the first match, so -55 gives
        // ic_dev_signal_1 and -45 gives ic_dev_signal_2. For example, -50 gives ic_dev_signal_2
        // and -30 gives ic_dev_signal_3, while 0 (excluded by until), any positive value or
        // anything below -100 gives fallbackRes.
        signal in -100..-55 -> DrawableIds.ic_dev_signal_1
        signal in -55..-45 -> DrawableIds.ic_dev_signal_2
        signal in -45 until 0 -> DrawableIds.ic_dev_signal_3
        else -> fallbackRes
    }

    /**
     * Payload refresh for Y0110 rows. It updates status, badge, offline, update and sleep views,
     * the name, the cover and the settings icon, then rebuilds the nested paired-device list the
     * same way bindY0110 does. Click registration and the bell's selected state are left as the
     * last full bind set them.
     */
    private fun partialUpdateY0110(holder: BaseViewHolder, device: Device) {
        // setGone(id, flag) shows the view when flag is true and otherwise makes it GONE, freeing
        // its space, whereas setVisible uses INVISIBLE, which keeps the space. Here status_view is
        // shown whenever info is present.
        val list = holder.setGone(ViewIds.status_view, device.info != null)
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .setVisible(ViewIds.offline_view, device.onlineStatus.isOffline)
            .setText(ViewIds.name_tv, device.name)
            .setVisible(ViewIds.update_view, !device.isCompatibleVersion)
            .setVisible(ViewIds.sleepView, device.isSleep)
            .setGone(ViewIds.offline_btn, device.onlineStatus.isDisconnect)
        // The holder returned by loadCover carries the chain on. The settings icon switches to
        // ic_settings_n while the device is asleep.
        AdapterUtils.loadCover(list, ViewIds.cover_iv, mContext, device.coverImage)
            .setImageResource(
                ViewIds.settings_btn,
                if (device.isSleep) DrawableIds.ic_settings_n else DrawableIds.ic_settings
            )
            .getView<RecyclerView>(ViewIds.list_rv).apply {
                // A new layout manager and adapter are created on every bind, so the nested list
                // is rebuilt rather than updated in place. initialPrefetchItemCount lets up to 8
                // nested rows be prefetched as this row comes into view.
                layoutManager = LinearLayoutManager(this@DeviceAdapter.mContext).apply {
                    initialPrefetchItemCount = 8
                }
                // Declares that changes to the adapter's content do not change the nested
                // RecyclerView's own size.
                setHasFixedSize(true)
                // Paired devices are listed only while the parent is online; when it is offline,
                // or pairedDevices is null, the list is empty, and unlike B0210 no empty view is
                // set.
                adapter = DeviceAdapter(
                    if (device.onlineStatus.isOnline) device.pairedDevices?.map {
                        DeviceItem(it)
                    } ?: emptyList() else emptyList()
                ).apply {
                    // Copies the current callbacks so nested rows report clicks through the same
                    // handlers as top-level rows.
                    settingsClickListener = this@DeviceAdapter.settingsClickListener
                    sleepClickListener = this@DeviceAdapter.sleepClickListener
                    offlineButtonClickListener = this@DeviceAdapter.offlineButtonClickListener
                    coverClickListener = this@DeviceAdapter.coverClickListener
                    eventsClickListener = this@DeviceAdapter.eventsClickListener
                    offlineClickListener = this@DeviceAdapter.offlineClickListener
                    updateClickListener = this@DeviceAdapter.updateClickListener
                    bellClickListener = this@DeviceAdapter.bellClickListener
                }
            }
        
    }

    /**
     * Payload refresh for BA540 rows. Like the BA530 one, it rewrites the sleep label with the
     * privacy-on string and leaves type_iv, modeOpenIv, the bell and click registration as the
     * full bind left them.
     */
    private fun partialUpdateBA540(holder: BaseViewHolder, device: Device) {
        holder.setGone(ViewIds.status_view, device.info != null)
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .setVisible(ViewIds.offline_view, device.onlineStatus.isOffline)
            .setText(ViewIds.name_tv, device.name)
            .setVisible(ViewIds.update_view, !device.isCompatibleVersion)
            .setVisible(ViewIds.sleepView, device.isSleep)
            .setText(ViewIds.sleep_mode_tv, StringResources.devices_list_privacy_on)
            .setGone(ViewIds.offline_btn, device.onlineStatus.isDisconnect)
        AdapterUtils.loadCover(holder, ViewIds.cover_iv, mContext, device.coverImage)
            .setImageResource(
                ViewIds.settings_btn,
                if (device.isSleep) DrawableIds.ic_settings_n else DrawableIds.ic_settings
            )
    }

    /**
     * Full bind for W0001 rows. The signal and battery icons fall back to 0 when unknown, and both
     * icons and the battery text are visible only while online, becoming INVISIBLE otherwise.
     */
    private fun bindW0001(holder: BaseViewHolder, device: Device) {
        // Without a fallback, a missing or out-of-range signal gives resource 0, and
        // setImageResource(0) leaves signal_iv without a drawable.
        val signalRes = getSignalRes(device.info?.signal)
        val batteryRes = getBatteryRes(device)
        holder.setText(ViewIds.name_tv, device.name)
            .setImageResource(ViewIds.signal_iv, signalRes)
            .setImageResource(ViewIds.battery_iv, batteryRes)
            .setVisible(ViewIds.signal_iv, device.onlineStatus.isOnline)
            .setVisible(ViewIds.battery_iv, device.onlineStatus.isOnline)
            .setVisible(ViewIds.battery_tv, device.onlineStatus.isOnline)
            .setText(ViewIds.battery_tv, device.info?.battery?.let { if (it== 0) null else "$it%" })
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .let {
                AdapterUtils.loadCover(it, ViewIds.cover_iv, mContext, device.coverImage)
            }
            .setGone(ViewIds.status_view, (device.info?.signal ?: 0) != 0)
            .setVisible(ViewIds.offline_view, device.onlineStatus.isOffline)
            .setVisible(ViewIds.update_view, !device.isCompatibleVersion)
            .setGone(ViewIds.offline_btn, device.onlineStatus.isDisconnect)
            .addOnClickListener(
                ViewIds.settings_btn,
                ViewIds.cover_iv,
                ViewIds.events_btn,
                ViewIds.offline_view,
                ViewIds.update_btn,
                ViewIds.offline_btn,
                ViewIds.iv,
                ViewIds.smallBellbtn
            )
        // The offline help text is built by the app's setHelpText extension from the localized
        // button_here string.
        holder.getView<TextView>(ViewIds.offline_help_tv).setHelpText(
            StringUtils.getString(StringResources.button_here)
        )
        // The bell's selected state follows isHasSnoozeRule, so the view reflects whether the
        // device has a snooze rule.
        holder.getView<ImageView>(ViewIds.smallBellbtn).isSelected = device.isHasSnoozeRule
    }

    /**
     * Payload refresh shared by Y0410 and Y0420 rows. signal_iv always receives an icon, and an
     * offline device gets ic_dev_signal_not_online; the battery icon and text become INVISIBLE
     * when the device is not online.
     */
    private fun partialUpdateY0410(holder: BaseViewHolder, device: Device) {
        // As in bindY0410, an unknown or out-of-range signal shows ic_dev_signal_0. modeOpenIv and
        // the bell keep the state convert gave them.
        val signalRes = if (device.onlineStatus.isOffline) DrawableIds.ic_dev_signal_not_online
        else getSignalRes(device.info?.signal, DrawableIds.ic_dev_signal_0)
        // For example, a battery of 35 with usbState 0 gives ic_dev_battery_2, and with usbState 1
        // it gives ic_dev_battery_charging_2.
        val batteryRes = getBatteryRes(device)
        val batteryText = device.info?.battery?.let { if (it== 0) null else "$it%" }
        holder.setText(ViewIds.name_tv, device.name)
            .setVisible(ViewIds.offline_view, device.onlineStatus.isOffline)
            .setImageResource(ViewIds.signal_iv, signalRes)
            .setImageResource(ViewIds.battery_iv, batteryRes)
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .setVisible(ViewIds.battery_iv, device.onlineStatus.isOnline)
            .setVisible(ViewIds.battery_tv, device.onlineStatus.isOnline)
            .setText(ViewIds.battery_tv, batteryText)
            .setVisible(ViewIds.update_view, !device.isCompatibleVersion).apply {
                // loadCover runs inside apply, so its return value is not used.
                AdapterUtils.loadCover(this, ViewIds.cover_iv, mContext, device.coverImage)
            }
    }

    /**
     * Payload refresh for BA530 and BA531 rows. It mirrors bindBA530 but leaves type_iv,
     * modeOpenIv, click registration, the help text and the bell untouched.
     */
    private fun partialUpdateBA530(holder: BaseViewHolder, device: Device) {
        holder.setGone(ViewIds.status_view, device.info != null)
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .setVisible(ViewIds.offline_view, device.onlineStatus.isOffline)
            .setText(ViewIds.name_tv, device.name)
            .setVisible(ViewIds.update_view, !device.isCompatibleVersion)
            .setVisible(ViewIds.sleepView, device.isSleep)
            .setText(ViewIds.sleep_mode_tv, StringResources.devices_list_privacy_on)
            .setGone(ViewIds.offline_btn, device.onlineStatus.isDisconnect)
            .let {
                AdapterUtils.loadCover(it, ViewIds.cover_iv, mContext, device.coverImage)
            }
            .setImageResource(
                ViewIds.settings_btn,
                if (device.isSleep) DrawableIds.ic_settings_n else DrawableIds.ic_settings
            )
    }

    /**
     * Payload refresh for Y0210, with the same steps as the Y0410 one. For example, offline gives
     * ic_dev_signal_not_online, online with signal -70 gives ic_dev_signal_1, and online with no
     * info gives ic_dev_signal_0.
     */
    private fun partialUpdateY0210(holder: BaseViewHolder, device: Device) {
        val signalRes = if (device.onlineStatus.isOffline) DrawableIds.ic_dev_signal_not_online
        else getSignalRes(device.info?.signal, DrawableIds.ic_dev_signal_0)
        val batteryRes = getBatteryRes(device)
        val batteryText = device.info?.battery?.let { if (it== 0) null else "$it%" }
        holder.setText(ViewIds.name_tv, device.name)
            .setVisible(ViewIds.offline_view, device.onlineStatus.isOffline)
            .setImageResource(ViewIds.signal_iv, signalRes)
            .setImageResource(ViewIds.battery_iv, batteryRes)
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .setVisible(ViewIds.battery_iv, device.onlineStatus.isOnline)
            .setVisible(ViewIds.battery_tv, device.onlineStatus.isOnline)
            .setText(ViewIds.battery_tv, batteryText)
            .setVisible(ViewIds.update_view, !device.isCompatibleVersion).apply {
                AdapterUtils.loadCover(this, ViewIds.cover_iv, mContext, device.coverImage)
            }
    }

    /**
     * Maps a battery percentage to an icon, choosing the charging variant whenever usbState is
     * anything other than 0, including null. The ranges share end points and the first match wins:
     * 20 gives level 1, 40 gives 2, 70 gives 3 and 100 gives 4. A value of 0, a negative value,
     * anything above 100 or a missing value gives 0.
     */
    private fun getBatteryRes(device: Device) = when (device.info?.battery) {
        null -> 0
        in 1..20 -> {
            if (device.info?.usbState == 0) DrawableIds.ic_dev_battery_1 else DrawableIds.ic_dev_battery_charging_1
        }
        in 20..40 -> {
            if (device.info?.usbState == 0) DrawableIds.ic_dev_battery_2 else DrawableIds.ic_dev_battery_charging_2
        }
        in 40..70 -> {
            if (device.info?.usbState == 0) DrawableIds.ic_dev_battery_3 else DrawableIds.ic_dev_battery_charging_3
        }
        in 70..100 -> {
            if (device.info?.usbState == 0) DrawableIds.ic_dev_battery_4 else DrawableIds.ic_dev_battery_charging_4
        }
        else -> 0
    }

    /**
     * Payload refresh for Y0310 rows. Like bindY0310, it never sets sleep_mode_tv, so that text
     * keeps whatever the layout defines.
     */
    private fun partialUpdateY0310(holder: BaseViewHolder, device: Device) {
        holder.setGone(ViewIds.status_view, device.info != null)
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .setVisible(ViewIds.offline_view, device.onlineStatus.isOffline)
            .setText(ViewIds.name_tv, device.name)
            .setVisible(ViewIds.update_view, !device.isCompatibleVersion)
            .setVisible(ViewIds.sleepView, device.isSleep)
            .setGone(ViewIds.offline_btn, device.onlineStatus.isDisconnect)
            .let {
                AdapterUtils.loadCover(it, ViewIds.cover_iv, mContext, device.coverImage)
            }
            .setImageResource(
                ViewIds.settings_btn,
                if (device.isSleep) DrawableIds.ic_settings_n else DrawableIds.ic_settings
            )
    }

    /**
     * Payload refresh for Y0910 rows, with the same steps as the Y0310 and Y0510 ones.
     */
    private fun partialUpdateY0910(holder: BaseViewHolder, device: Device) {
        holder.setGone(ViewIds.status_view, device.info != null)
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .setVisible(ViewIds.offline_view, device.onlineStatus.isOffline)
            .setText(ViewIds.name_tv, device.name)
            .setVisible(ViewIds.update_view, !device.isCompatibleVersion)
            .setVisible(ViewIds.sleepView, device.isSleep)
            .setGone(ViewIds.offline_btn, device.onlineStatus.isDisconnect)
            .let {
                AdapterUtils.loadCover(it, ViewIds.cover_iv, mContext, device.coverImage)
            }
            .setImageResource(
                ViewIds.settings_btn,
                if (device.isSleep) DrawableIds.ic_settings_n else DrawableIds.ic_settings
            )
    }

    /**
     * Payload refresh for Y0510 rows; it does not touch modeOpenIv, type_iv or the bell.
     */
    private fun partialUpdateY0510(holder: BaseViewHolder, device: Device) {
        holder.setGone(ViewIds.status_view, device.info != null)
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .setVisible(ViewIds.offline_view, device.onlineStatus.isOffline)
            .setText(ViewIds.name_tv, device.name)
            .setVisible(ViewIds.update_view, !device.isCompatibleVersion)
            .setVisible(ViewIds.sleepView, device.isSleep)
            .setGone(ViewIds.offline_btn, device.onlineStatus.isDisconnect)
            .let {
                AdapterUtils.loadCover(it, ViewIds.cover_iv, mContext, device.coverImage)
            }
            .setImageResource(
                ViewIds.settings_btn,
                if (device.isSleep) DrawableIds.ic_settings_n else DrawableIds.ic_settings
            )
    }

    /**
     * Full bind for BA530 and BA531 rows, both drawn with the Y0310 layout. type_iv gets the BA530
     * dashboard image, sleep_mode_tv gets the privacy-on string, and modeOpenIv is shown only when
     * the device has a ruleName.
     */
    private fun bindBA530(holder: BaseViewHolder, device: Device) {
        holder.setText(ViewIds.name_tv, device.name)
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .setGone(ViewIds.status_view, device.info != null)
            .let {
                // loadCover sits mid-chain, and the holder it returns receives the remaining
                // calls.
                AdapterUtils.loadCover(it, ViewIds.cover_iv, mContext, device.coverImage)
            }.setVisible(ViewIds.offline_view, device.onlineStatus.isOffline)
            .setVisible(ViewIds.update_view, !device.isCompatibleVersion)
            .setVisible(ViewIds.sleepView, device.isSleep)
            .setText(ViewIds.sleep_mode_tv, StringResources.devices_list_privacy_on)
            .setGone(ViewIds.offline_btn, device.onlineStatus.isDisconnect)
            .setGone(ViewIds.modeOpenIv, device.ruleName != null)
            .setImageResource(
                ViewIds.settings_btn,
                if (device.isSleep) DrawableIds.ic_settings_n else DrawableIds.ic_settings
            )
            .setImageResource(ViewIds.type_iv, DrawableIds.ic_dashboard_ba530)
            .addOnClickListener(
                ViewIds.settings_btn,
                ViewIds.cover_iv,
                ViewIds.events_btn,
                ViewIds.offline_view,
                ViewIds.update_btn,
                ViewIds.offline_btn,
                ViewIds.smallBellbtn,
                ViewIds.iv,
                ViewIds.sleepView
            )
            .getView<TextView>(ViewIds.offline_help_tv).setHelpText(
                StringUtils.getString(StringResources.button_here)
            )
        holder.getView<ImageView>(ViewIds.smallBellbtn).isSelected = device.isHasSnoozeRule
    }
    /**
     * Full bind for BA540 rows; it differs from bindBA530 only in the image given to type_iv.
     */
    private fun bindBA540(holder: BaseViewHolder, device: Device) {
        holder.setText(ViewIds.name_tv, device.name)
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .setGone(ViewIds.status_view, device.info != null)
            .let {
                AdapterUtils.loadCover(it, ViewIds.cover_iv, mContext, device.coverImage)
            }.setVisible(ViewIds.offline_view, device.onlineStatus.isOffline)
            .setVisible(ViewIds.update_view, !device.isCompatibleVersion)
            .setVisible(ViewIds.sleepView, device.isSleep)
            .setText(ViewIds.sleep_mode_tv, StringResources.devices_list_privacy_on)
            .setGone(ViewIds.offline_btn, device.onlineStatus.isDisconnect)
            .setGone(ViewIds.modeOpenIv, device.ruleName != null)
            .setImageResource(
                ViewIds.settings_btn,
                if (device.isSleep) DrawableIds.ic_settings_n else DrawableIds.ic_settings
            )
            .setImageResource(ViewIds.type_iv, DrawableIds.ic_dashboard_ba540)
            .addOnClickListener(
                ViewIds.settings_btn,
                ViewIds.cover_iv,
                ViewIds.events_btn,
                ViewIds.offline_view,
                ViewIds.update_btn,
                ViewIds.offline_btn,
                ViewIds.smallBellbtn,
                ViewIds.iv,
                ViewIds.sleepView
            )
            .getView<TextView>(ViewIds.offline_help_tv).setHelpText(
                StringUtils.getString(StringResources.button_here)
            )
        holder.getView<ImageView>(ViewIds.smallBellbtn).isSelected = device.isHasSnoozeRule
    }
    /**
     * Full bind for Y0310 rows. No sleep label is set, type_iv gets the Y0310 dashboard image, and
     * while the device is asleep sleepView shows and the settings icon becomes ic_settings_n.
     */
    private fun bindY0310(holder: BaseViewHolder, device: Device) {
        holder.setText(ViewIds.name_tv, device.name)
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .setGone(ViewIds.status_view, device.info != null)
            .let {
                AdapterUtils.loadCover(it, ViewIds.cover_iv, mContext, device.coverImage)
            }.setVisible(ViewIds.offline_view, device.onlineStatus.isOffline)
            .setVisible(ViewIds.update_view, !device.isCompatibleVersion)
            .setVisible(ViewIds.sleepView, device.isSleep)
            .setGone(ViewIds.offline_btn, device.onlineStatus.isDisconnect)
            .setGone(ViewIds.modeOpenIv, device.ruleName != null)
            .setImageResource(
                ViewIds.settings_btn,
                if (device.isSleep) DrawableIds.ic_settings_n else DrawableIds.ic_settings
            )
            .setImageResource(ViewIds.type_iv, DrawableIds.ic_dashboard_y0310)
            .addOnClickListener(
                ViewIds.settings_btn,
                ViewIds.cover_iv,
                ViewIds.events_btn,
                ViewIds.offline_view,
                ViewIds.update_btn,
                ViewIds.offline_btn,
                ViewIds.smallBellbtn,
                ViewIds.iv,
                ViewIds.sleepView
            )
            .getView<TextView>(ViewIds.offline_help_tv).setHelpText(
                StringUtils.getString(StringResources.button_here)
            )
        holder.getView<ImageView>(ViewIds.smallBellbtn).isSelected = device.isHasSnoozeRule
    }

    /**
     * Full bind for Y0910 rows; it differs from bindY0310 only in the type_iv image.
     */
    private fun bindY0910(holder: BaseViewHolder, device: Device) {
        holder.setText(ViewIds.name_tv, device.name)
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .setGone(ViewIds.status_view, device.info != null)
            .let {
                AdapterUtils.loadCover(it, ViewIds.cover_iv, mContext, device.coverImage)
            }.setVisible(ViewIds.offline_view, device.onlineStatus.isOffline)
            .setVisible(ViewIds.update_view, !device.isCompatibleVersion)
            .setVisible(ViewIds.sleepView, device.isSleep)
            .setGone(ViewIds.offline_btn, device.onlineStatus.isDisconnect)
            .setGone(ViewIds.modeOpenIv, device.ruleName != null)
            .setImageResource(
                ViewIds.settings_btn,
                if (device.isSleep) DrawableIds.ic_settings_n else DrawableIds.ic_settings
            )
            .setImageResource(ViewIds.type_iv, DrawableIds.ic_dashboard_y0910)
            .addOnClickListener(
                ViewIds.settings_btn,
                ViewIds.cover_iv,
                ViewIds.events_btn,
                ViewIds.offline_view,
                ViewIds.update_btn,
                ViewIds.offline_btn,
                ViewIds.smallBellbtn,
                ViewIds.iv,
                ViewIds.sleepView
            )
            .getView<TextView>(ViewIds.offline_help_tv).setHelpText(
                StringUtils.getString(StringResources.button_here)
            )
        holder.getView<ImageView>(ViewIds.smallBellbtn).isSelected = device.isHasSnoozeRule
    }

    /**
     * Full bind for Y0510 rows; it differs from bindY0310 only in the type_iv image.
     */
    private fun bindY0510(holder: BaseViewHolder, device: Device) {
        holder.setText(ViewIds.name_tv, device.name)
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .setGone(ViewIds.status_view, device.info != null)
            .let {
                AdapterUtils.loadCover(it, ViewIds.cover_iv, mContext, device.coverImage)
            }.setVisible(ViewIds.offline_view, device.onlineStatus.isOffline)
            .setVisible(ViewIds.update_view, !device.isCompatibleVersion)
            .setVisible(ViewIds.sleepView, device.isSleep)
            .setGone(ViewIds.offline_btn, device.onlineStatus.isDisconnect)
            .setGone(ViewIds.modeOpenIv, device.ruleName != null)
            .setImageResource(
                ViewIds.settings_btn,
                if (device.isSleep) DrawableIds.ic_settings_n else DrawableIds.ic_settings
            )
            .setImageResource(ViewIds.type_iv, DrawableIds.ic_dashboard_y0510)
            .addOnClickListener(
                ViewIds.settings_btn,
                ViewIds.cover_iv,
                ViewIds.events_btn,
                ViewIds.offline_view,
                ViewIds.update_btn,
                ViewIds.offline_btn,
                ViewIds.smallBellbtn,
                ViewIds.iv,
                ViewIds.sleepView
            )
            .getView<TextView>(ViewIds.offline_help_tv).setHelpText(
                StringUtils.getString(StringResources.button_here)
            )
        holder.getView<ImageView>(ViewIds.smallBellbtn).isSelected = device.isHasSnoozeRule
    }

    /**
     * Full bind for Y0110 rows. It registers the same click ids as the Y0310 family, sets no
     * type_iv image, and then builds a nested list of paired devices.
     */
    private fun bindY0110(holder: BaseViewHolder, device: Device) {
        holder.setText(ViewIds.name_tv, device.name)
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .setGone(ViewIds.status_view, device.info != null)
            .let {
                AdapterUtils.loadCover(it, ViewIds.cover_iv, mContext, device.coverImage)
            }.setVisible(ViewIds.offline_view, device.onlineStatus.isOffline)
            .setVisible(ViewIds.update_view, !device.isCompatibleVersion)
            .setVisible(ViewIds.sleepView, device.isSleep)
            .setGone(ViewIds.offline_btn, device.onlineStatus.isDisconnect)
            .setGone(ViewIds.modeOpenIv, device.ruleName != null)
            .setImageResource(
                ViewIds.settings_btn,
                if (device.isSleep) DrawableIds.ic_settings_n else DrawableIds.ic_settings
            )
            .addOnClickListener(
                ViewIds.settings_btn,
                ViewIds.cover_iv,
                ViewIds.events_btn,
                ViewIds.offline_view,
                ViewIds.update_btn,
                ViewIds.offline_btn,
                ViewIds.smallBellbtn,
                ViewIds.iv,
                ViewIds.sleepView
            )
            .getView<TextView>(ViewIds.offline_help_tv).setHelpText(
                StringUtils.getString(StringResources.button_here)
            )
        // Every full bind replaces both the layout manager and the adapter, so the nested list
        // starts again from its first row.
        holder.getView<RecyclerView>(ViewIds.list_rv).apply {
            layoutManager = LinearLayoutManager(this@DeviceAdapter.mContext).apply {
                initialPrefetchItemCount = 8
            }
            setHasFixedSize(true)
            adapter = DeviceAdapter(
                if (device.onlineStatus.isOnline) device.pairedDevices?.map {
                    DeviceItem(it)
                } ?: emptyList() else emptyList()
            ).apply {
                settingsClickListener = this@DeviceAdapter.settingsClickListener
                sleepClickListener = this@DeviceAdapter.sleepClickListener
                offlineButtonClickListener = this@DeviceAdapter.offlineButtonClickListener
                coverClickListener = this@DeviceAdapter.coverClickListener
                eventsClickListener = this@DeviceAdapter.eventsClickListener
                offlineClickListener = this@DeviceAdapter.offlineClickListener
                updateClickListener = this@DeviceAdapter.updateClickListener
                bellClickListener = this@DeviceAdapter.bellClickListener
            }
        }
        holder.getView<ImageView>(ViewIds.smallBellbtn).isSelected = device.isHasSnoozeRule
    }

    /**
     * Full bind for Y0410 and Y0420 rows. Unlike W0001, signal_iv's visibility is not toggled, and
     * it shows the not-online icon when offline. For example, online with signal -80 gives
     * ic_dev_signal_1, and online with signal 5 gives ic_dev_signal_0. offline_btn and sleepView
     * are neither shown nor registered for clicks here.
     */
    private fun bindY0410(holder: BaseViewHolder, device: Device) {
        val signalRes = if (device.onlineStatus.isOffline) DrawableIds.ic_dev_signal_not_online
        else getSignalRes(device.info?.signal, DrawableIds.ic_dev_signal_0)
        val batteryRes = getBatteryRes(device)
        val batteryText = device.info?.battery?.let { if (it== 0) null else "$it%" }
        holder.setText(ViewIds.name_tv, device.name)
            .setImageResource(ViewIds.signal_iv, signalRes)
            .setImageResource(ViewIds.battery_iv, batteryRes)
            .setVisible(ViewIds.battery_iv, device.onlineStatus.isOnline)
            .setVisible(ViewIds.battery_tv, device.onlineStatus.isOnline)
            .setText(ViewIds.battery_tv, batteryText)
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .let {
                AdapterUtils.loadCover(it, ViewIds.cover_iv, mContext, device.coverImage)
            }
            .setVisible(ViewIds.offline_view, device.onlineStatus.isOffline)
            .setVisible(ViewIds.update_view, !device.isCompatibleVersion)
            .setGone(ViewIds.modeOpenIv, device.ruleName != null)
            .addOnClickListener(
                ViewIds.settings_btn,
                ViewIds.cover_iv,
                ViewIds.events_btn,
                ViewIds.offline_view,
                ViewIds.update_btn,
                ViewIds.smallBellbtn,
                ViewIds.iv
            )
        holder.getView<ImageView>(ViewIds.smallBellbtn).isSelected = device.isHasSnoozeRule
    }

    /**
     * Full bind for Y0210 rows, with the same steps as bindY0410 on the same layout.
     */
    private fun bindY0210(holder: BaseViewHolder, device: Device) {
        val signalRes = if (device.onlineStatus.isOffline) DrawableIds.ic_dev_signal_not_online
        else getSignalRes(device.info?.signal, DrawableIds.ic_dev_signal_0)
        val batteryRes = getBatteryRes(device)
        val batteryText = device.info?.battery?.let { if (it== 0) null else "$it%" }
        holder.setText(ViewIds.name_tv, device.name)
            .setImageResource(ViewIds.signal_iv, signalRes)
            .setImageResource(ViewIds.battery_iv, batteryRes)
            .setVisible(ViewIds.battery_iv, device.onlineStatus.isOnline)
            .setVisible(ViewIds.battery_tv, device.onlineStatus.isOnline)
            .setText(ViewIds.battery_tv, batteryText)
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .let {
                AdapterUtils.loadCover(it, ViewIds.cover_iv, mContext, device.coverImage)
            }
            .setVisible(ViewIds.offline_view, device.onlineStatus.isOffline)
            .setVisible(ViewIds.update_view, !device.isCompatibleVersion)
            .setGone(ViewIds.modeOpenIv, device.ruleName != null)
            .addOnClickListener(
                ViewIds.settings_btn,
                ViewIds.cover_iv,
                ViewIds.events_btn,
                ViewIds.offline_view,
                ViewIds.update_btn,
                ViewIds.smallBellbtn,
                ViewIds.iv
            )
        holder.getView<ImageView>(ViewIds.smallBellbtn).isSelected = device.isHasSnoozeRule
    }

    /**
     * Full bind for B0210 rows, with no cover, signal or battery. The nested list gets an empty
     * view, so an offline device, or one without paired devices, shows view_empty_paired_devices
     * in its place.
     */
    private fun bindB0210(holder: BaseViewHolder, device: Device) {
        holder.setText(ViewIds.name_tv, device.name)
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .setGone(ViewIds.status_view, device.info != null)
            .setVisible(ViewIds.offline_view, device.onlineStatus.isOffline)
            .setVisible(ViewIds.update_view, !device.isCompatibleVersion)
            .setGone(ViewIds.offline_btn, device.onlineStatus.isDisconnect)
            .addOnClickListener(
                ViewIds.settings_btn,
                ViewIds.offline_view,
                ViewIds.offline_btn,
                ViewIds.iv,
                ViewIds.update_btn
            )
        holder.getView<TextView>(ViewIds.offline_help_tv).setHelpText(
            StringUtils.getString(StringResources.button_here)
        )
        holder.getView<RecyclerView>(ViewIds.list_rv).apply {
            layoutManager = LinearLayoutManager(this@DeviceAdapter.mContext).apply {
                initialPrefetchItemCount = 8
            }
            setHasFixedSize(true)
            adapter = DeviceAdapter(
                if (device.onlineStatus.isOnline) device.pairedDevices?.map {
                    DeviceItem(it)
                } ?: emptyList() else emptyList()
            ).apply {
                // Inflated with a null root, so the empty view gets no layout params from a
                // parent; a new one is inflated on every bind.
                setEmptyView(View.inflate(this@DeviceAdapter.mContext, LayoutResources.view_empty_paired_devices, null))
                settingsClickListener = this@DeviceAdapter.settingsClickListener
                sleepClickListener = this@DeviceAdapter.sleepClickListener
                offlineButtonClickListener = this@DeviceAdapter.offlineButtonClickListener
                coverClickListener = this@DeviceAdapter.coverClickListener
                eventsClickListener = this@DeviceAdapter.eventsClickListener
                offlineClickListener = this@DeviceAdapter.offlineClickListener
                updateClickListener = this@DeviceAdapter.updateClickListener
                bellClickListener = this@DeviceAdapter.bellClickListener
            }
        }
        // The 16:9 ratio is applied to offline_view only for offline devices: the ConstraintSet
        // copies content_view's current constraints, changes just that ratio and writes them back.
        if (device.onlineStatus.isOffline) {
            val contentView = holder.getView<ConstraintLayout>(ViewIds.content_view)
            ConstraintSet().apply {
                clone(contentView)
                setDimensionRatio(ViewIds.offline_view, "16:9")//保持比例
            }.applyTo(contentView)//一定要写这个，才能生效
        }
    }

    /**
     * Full bind for B0110 rows, covering only the name, badge, signal icon and offline overlay;
     * settings_btn and offline_view are the only clickable ids. A missing or out-of-range signal
     * gives resource 0.
     */
    private fun bindB0110(holder: BaseViewHolder, device: Device) {
        val signalRes = if (device.onlineStatus.isOffline) DrawableIds.ic_dev_signal_not_online
        else getSignalRes(device.info?.signal)
        holder.setText(ViewIds.name_tv, device.name)
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .setImageResource(ViewIds.signal_iv, signalRes)
            .setVisible(ViewIds.offline_view, device.onlineStatus.isOffline)
            .addOnClickListener(
                ViewIds.settings_btn,
                ViewIds.offline_view
            )
    }

    /**
     * Payload refresh for B0110 rows. It does not touch offline_view, so the offline overlay keeps
     * the state from the last full bind.
     */
    private fun partialUpdateB0110(holder: BaseViewHolder, device: Device) {
        val signalRes = if (device.onlineStatus.isOffline) DrawableIds.ic_dev_signal_not_online
        else getSignalRes(device.info?.signal)
        holder.setText(ViewIds.name_tv, device.name)
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .setImageResource(ViewIds.signal_iv, signalRes)
    }

    /**
     * Payload refresh for B0210 rows. It repeats bindB0210's nested-list rebuild, including the
     * empty view, but not the 16:9 ratio change, the help text or click registration.
     */
    private fun partialUpdateB0210(holder: BaseViewHolder, device: Device) {
        holder.setGone(ViewIds.status_view, device.info != null)
            .setVisible(ViewIds.offline_view, device.onlineStatus.isOffline)
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .setText(ViewIds.name_tv, device.name)
            .setVisible(ViewIds.update_view, !device.isCompatibleVersion)
            .setGone(ViewIds.offline_btn, device.onlineStatus.isDisconnect)
            .getView<RecyclerView>(ViewIds.list_rv).apply {
                layoutManager = LinearLayoutManager(this@DeviceAdapter.mContext).apply {
                    initialPrefetchItemCount = 8
                }
                setHasFixedSize(true)
                adapter = DeviceAdapter(
                    if (device.onlineStatus.isOnline) device.pairedDevices?.map {
                        DeviceItem(it)
                    } ?: emptyList() else emptyList()
                ).apply {
                    setEmptyView(View.inflate(this@DeviceAdapter.mContext, LayoutResources.view_empty_paired_devices, null))
                    settingsClickListener = this@DeviceAdapter.settingsClickListener
                    sleepClickListener = this@DeviceAdapter.sleepClickListener
                    offlineButtonClickListener = this@DeviceAdapter.offlineButtonClickListener
                    coverClickListener = this@DeviceAdapter.coverClickListener
                    eventsClickListener = this@DeviceAdapter.eventsClickListener
                    offlineClickListener = this@DeviceAdapter.offlineClickListener
                    updateClickListener = this@DeviceAdapter.updateClickListener
                    bellClickListener = this@DeviceAdapter.bellClickListener
                }
            }
    }

    /**
     * The library calls this instead of convert when a row is notified with a non-empty payload.
     * The payload contents are never inspected, so any payload triggers the whole partial refresh
     * for that type. Types that reach the empty branch are left unchanged.
     */
    override fun convertPayloads(helper: BaseViewHolder, item: DeviceItem, payloads: MutableList<Any>) {
        when (DeviceType.fromInt(helper.itemViewType)) {
            DeviceType.W0001 -> partialUpdateW0001(helper, item.device)
            DeviceType.B0210 -> partialUpdateB0210(helper, item.device)
            DeviceType.Y0410, DeviceType.Y0420 -> partialUpdateY0410(helper, item.device)
            DeviceType.Y0310 -> partialUpdateY0310(helper, item.device)
            DeviceType.BA530, DeviceType.BA531 -> partialUpdateBA530(helper, item.device)
            DeviceType.BA540 -> partialUpdateBA540(helper, item.device)
            DeviceType.Y0910 -> partialUpdateY0910(helper, item.device)
            DeviceType.Y0210 -> partialUpdateY0210(helper, item.device)
            DeviceType.Y0510 -> partialUpdateY0510(helper, item.device)
            DeviceType.Y0110 -> partialUpdateY0110(helper, item.device)
            DeviceType.B0110 -> partialUpdateB0110(helper, item.device)
            else -> {
            }
        }
    }

    /**
     * Payload refresh for W0001 rows, setting the same values as bindW0001 except click
     * registration, the help text and the bell. For example, online with signal -60 gives a
     * visible ic_dev_signal_1, while offline makes the signal icon, battery icon and battery text
     * INVISIBLE.
     */
    private fun partialUpdateW0001(holder: BaseViewHolder, device: Device) {
        val signalRes = getSignalRes(device.info?.signal)
        val batteryRes = getBatteryRes(device)
        holder.setText(ViewIds.name_tv, device.name)
            .setImageResource(ViewIds.signal_iv, signalRes)
            .setImageResource(ViewIds.battery_iv, batteryRes)
            .setVisible(ViewIds.signal_iv, device.onlineStatus.isOnline)
            .setVisible(ViewIds.battery_iv, device.onlineStatus.isOnline)
            .setVisible(ViewIds.battery_tv, device.onlineStatus.isOnline)
            .setVisible(ViewIds.offline_view, device.onlineStatus.isOffline)
            .setVisible(ViewIds.badge_view, device.hasNewVersion)
            .setText(ViewIds.battery_tv, device.info?.battery?.let { if (it== 0) null else "$it%" })
            .setGone(ViewIds.status_view, (device.info?.signal ?: 0) != 0)
            .setVisible(ViewIds.update_view, !device.isCompatibleVersion)
            .setGone(ViewIds.offline_btn, device.onlineStatus.isDisconnect)
            .let {
                AdapterUtils.loadCover(it, ViewIds.cover_iv, mContext, device.coverImage)
            }
    }
}
