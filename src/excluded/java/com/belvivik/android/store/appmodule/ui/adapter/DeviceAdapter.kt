/*
 * Renders a mixed list of device rows in a RecyclerView, choosing one of nine row layouts by each
 * item's view type and filling the row from the item's Device. A full bind goes from convert to a
 * bindXxx method, which fills every view, loads the cover image and registers the clickable child
 * views. A payload refresh goes from convertPayloads to the matching updateXxx method, which only
 * re-applies the state that changes. All child-view clicks reach one listener, which maps the view
 * id to one of eight nullable callbacks taking the row's Device. Types 2 and 8 host a nested list
 * of paired devices, built with a new DeviceAdapter that copies these callbacks so clicks in
 * nested rows reach the same handlers.
 */
package com.belvivik.android.store.appmodule.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.ImageLoader
import com.belvivik.android.store.other.util.ResourceUtils
import com.belvivik.android.wuuklib.util.setLinkText
import entity.DeviceListItem
import res.drawable
import res.id
import res.layout
import res.string

/**
 * BaseMultiItemQuickAdapter reads each item's view type from the item itself, so every
 * DeviceListItem decides both which layout and bind method its row uses and which Device the bind
 * and update methods read.
 */
class DeviceAdapter(data: List<DeviceListItem>) : BaseMultiItemQuickAdapter<DeviceListItem, BaseViewHolder>(data) {

    /**
     * Each callback is null until a caller assigns it, and the listener calls them with ?.invoke,
     * so an unset one makes that click a no-op. This adapter reads them at click time, but nested
     * adapters get copies when a parent row is built, so reassigning one later does not reach
     * nested rows until that parent row is bound again.
     */
    var onSettingsClick: ((device: Device) -> Unit)? = null
    var onCoverClick: ((device: Device) -> Unit)? = null
    var onEventsClick: ((device: Device) -> Unit)? = null
    var onOfflineClick: ((device: Device) -> Unit)? = null
    var onUpdateClick: ((device: Device) -> Unit)? = null
    /**
     * Fired by smallBellbtn, whose selected state the bind methods set from isHasSnoozeRule.
     */
    var onBellClick: ((device: Device) -> Unit)? = null
    /**
     * Only rows that register sleepView can fire this: types 4, 5, 8 and 9.
     */
    var onSleepClick: ((device: Device) -> Unit)? = null
    /**
     * Fired by offline_btn, which rows show only while onlineStatus.isDisconnect; offline_view and
     * id.iv go to onOfflineClick instead.
     */
    var onOfflineBtnClick: ((device: Device) -> Unit)? = null

    init {
        // Maps view types to layouts. The numbers must match the branches in convert and
        // convertPayloads: a layout registered here with no branch there would inflate but never
        // be filled.
        addItemType(1, layout.item_device_w0001)
        addItemType(2, layout.item_device_b0210)
        addItemType(3, layout.item_device_y0410)
        addItemType(4, layout.item_device_y0310)
        addItemType(9, layout.item_device_y0910)
        addItemType(6, layout.item_device_y0210)
        addItemType(5, layout.item_device_y0510)
        addItemType(8, layout.item_device_y0110)
        addItemType(7, layout.item_device_b0110)

        // Fires only for child views that a bind method registered with addOnClickListener, so the
        // clicks a row can produce depend on its type; for example, the type 7 bind registers only
        // settings_btn and offline_view. The item comes from the adapter passed in, so for a
        // nested row the callback receives the paired device, not the parent.
        setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as DeviceListItem
            // Ids with no branch are ignored, so a child registered in a bind method but missing
            // here produces no callback.
            when (view.id) {
                id.settings_btn -> onSettingsClick?.invoke(item.device)
                id.update_btn -> onUpdateClick?.invoke(item.device)
                id.cover_iv -> onCoverClick?.invoke(item.device)
                id.events_btn -> onEventsClick?.invoke(item.device)
                id.offline_view -> onOfflineClick?.invoke(item.device)
                id.smallBellbtn -> onBellClick?.invoke(item.device)
                // Goes to the same callback as offline_view.
                id.iv -> onOfflineClick?.invoke(item.device)
                id.sleepView -> onSleepClick?.invoke(item.device)
                id.offline_btn -> onOfflineBtnClick?.invoke(item.device)
            }
        }
    }

    /**
     * Full bind: every type from 1 to 9 goes to its bindXxx method; a row of any other type is
     * left as it was recycled.
     */
    public override fun convert(helper: BaseViewHolder, item: DeviceListItem) {
        when (helper.itemViewType) {
            1 -> bindW0001(helper, item.device)
            2 -> bindB0210(helper, item.device)
            3 -> bindY0410(helper, item.device)
            4 -> bindY0310(helper, item.device)
            5 -> bindY0510(helper, item.device)
            6 -> bindY0210(helper, item.device)
            7 -> bindB0110(helper, item.device)
            8 -> bindY0110(helper, item.device)
            9 -> bindY0910(helper, item.device)
        }
    }

    /**
     * Partial refresh: the base implementation runs first, then the type's updateXxx re-applies
     * name, badges and status. It does not load the cover, register clicks, set the help link or
     * set the bell's selected state; only the type 2 branch is given the payload list.
     */
    public override fun convertPayloads(helper: BaseViewHolder, item: DeviceListItem, payloads: MutableList<Any>) {
        super.convertPayloads(helper, item, payloads)
        when (helper.itemViewType) {
            1 -> updateW0001(helper, item.device)
            2 -> updateB0210(helper, item.device, payloads)
            3 -> updateY0410(helper, item.device)
            4 -> updateY0310(helper, item.device)
            5 -> updateY0510(helper, item.device)
            6 -> updateY0210(helper, item.device)
            7 -> updateB0110(helper, item.device)
            8 -> updateY0110(helper, item.device)
            9 -> updateY0910(helper, item.device)
        }
    }

    /**
     * Type 1 row. When the device is not online, its signal and battery icons are hidden rather
     * than swapped, and an unmatched signal gives resource 0 instead of a no-signal icon.
     */
    fun bindW0001(holder: BaseViewHolder, device: Device) {
        // Kotlin takes the first matching branch, so shared endpoints fall into the weaker bucket:
        // -55 gives ic_dev_signal_1, -45 gives ic_dev_signal_2, and -30 gives ic_dev_signal_3.
        // Zero, positive values, values below -100 and a null info all give 0.
        val signalRes = when (device.info?.signal) {
            in -100..-55 -> drawable.ic_dev_signal_1
            in -55..-45 -> drawable.ic_dev_signal_2
            in -45 until 0 -> drawable.ic_dev_signal_3
            else -> 0
        }

        // usbState 0: not charging
        val batteryRes = when (device.info?.battery) {
            in 1..20 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_1 else drawable.ic_dev_battery_charging_1
            in 20..40 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_2 else drawable.ic_dev_battery_charging_2
            in 40..70 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_3 else drawable.ic_dev_battery_charging_3
            in 70..100 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_4 else drawable.ic_dev_battery_charging_4
            else -> 0
        }

        // batteryRes uses the same first-match rule: 20 lands in 1..20, 40 in 20..40 and 70 in
        // 40..70, while 0, null or values above 100 give 0. Any usbState other than 0 picks the
        // charging variant. The battery text is the value plus a percent sign (57 becomes "57%");
        // it is null when info is missing or the battery is 0.
        val boundHolder = holder
            .setText(id.name_tv, device.name)
            .setImageResource(id.signal_iv, signalRes)
            .setImageResource(id.battery_iv, batteryRes)
            .setVisible(id.signal_iv, device.onlineStatus.isOnline)
            .setVisible(id.battery_iv, device.onlineStatus.isOnline)
            .setVisible(id.battery_tv, device.onlineStatus.isOnline)
            .setText(id.battery_tv, if (device.info != null && device.info?.battery != 0) "${device.info?.battery}%" else null)
            .setVisible(id.badge_view, device.hasNewVersion)
        // The cover loads in the middle of the chain, and the chain continues on what loadInto
        // returns. Here status_view needs both info and a nonzero signal; the other layouts check
        // only that info is present.
        ImageLoader.loadInto(boundHolder, id.cover_iv, mContext, device.coverImage)
            .setVisible(id.status_view, device.info != null && device.info?.signal != 0)
            .setVisible(id.offline_view, device.onlineStatus.isNotOnline)
            .setVisible(id.update_view, !device.isCompatibleVersion)
            .setVisible(id.offline_btn, device.onlineStatus.isDisconnect)
            .addOnClickListener(
                id.settings_btn,
                id.cover_iv,
                id.events_btn,
                id.offline_view,
                id.update_btn,
                id.offline_btn,
                id.iv,
                id.smallBellbtn
            )

        // Set on every full bind; the update methods leave this text as it is.
        val offlineTextView: TextView = holder.getView(id.offline_help_tv)
        val text = ResourceUtils.getString(string.button_here)
        offlineTextView.setLinkText(text)

        // Only bind methods set this selected state, so a snooze-rule change that arrives through
        // a payload refresh keeps showing the old state until the row is fully rebound.
        val smallBellbtn: ImageView = holder.getView(id.smallBellbtn)
        smallBellbtn.isSelected = device.isHasSnoozeRule
    }

    /**
     * Re-applies the state bindW0001 sets, minus the cover, click registration, help link and
     * bell. The signal and battery buckets are copied here, so any change to one copy must be made
     * in the other.
     */
    fun updateW0001(holder: BaseViewHolder, device: Device) {
        val signalRes = when (device.info?.signal) {
            in -100..-55 -> drawable.ic_dev_signal_1
            in -55..-45 -> drawable.ic_dev_signal_2
            in -45 until 0 -> drawable.ic_dev_signal_3
            else -> 0
        }

        // usbState 0: not charging
        val batteryRes = when (device.info?.battery) {
            in 1..20 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_1 else drawable.ic_dev_battery_charging_1
            in 20..40 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_2 else drawable.ic_dev_battery_charging_2
            in 40..70 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_3 else drawable.ic_dev_battery_charging_3
            in 70..100 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_4 else drawable.ic_dev_battery_charging_4
            else -> 0
        }

        holder
            .setText(id.name_tv, device.name)
            .setImageResource(id.signal_iv, signalRes)
            .setImageResource(id.battery_iv, batteryRes)
            .setVisible(id.signal_iv, device.onlineStatus.isOnline)
            .setVisible(id.battery_iv, device.onlineStatus.isOnline)
            .setVisible(id.battery_tv, device.onlineStatus.isOnline)
            .setVisible(id.offline_view, device.onlineStatus.isNotOnline)
            .setVisible(id.badge_view, device.hasNewVersion)
            .setText(id.battery_tv, if (device.info != null && device.info?.battery != 0) "${device.info?.battery}%" else null)
            .setVisible(id.status_view, device.info != null && device.info?.signal != 0)
            .setVisible(id.update_view, !device.isCompatibleVersion)
            .setVisible(id.offline_btn, device.onlineStatus.isDisconnect)
    }

    /**
     * Type 7 row: only name, badge and signal icon. A device that is not online gets
     * ic_dev_signal_not_online instead of its bucket, and an unmatched signal falls back to
     * resource 0.
     */
    fun bindB0110(holder: BaseViewHolder, device: Device) {
        val signalRes = when (device.info?.signal) {
            in -100..-55 -> drawable.ic_dev_signal_1
            in -55..-45 -> drawable.ic_dev_signal_2
            in -45 until 0 -> drawable.ic_dev_signal_3
            else -> 0
        }
        holder
            .setText(id.name_tv, device.name)
            .setVisible(id.badge_view, device.hasNewVersion)
            .setImageResource(
                id.signal_iv,
                if (device.onlineStatus.isNotOnline) drawable.ic_dev_signal_not_online else signalRes
            )
            .addOnClickListener(
                id.settings_btn,
                id.offline_view
            )
    }

    /**
     * Sets the same three views as bindB0110; clicks stay as the full bind registered them.
     */
    fun updateB0110(holder: BaseViewHolder, device: Device) {
        val signalRes = when (device.info?.signal) {
            in -100..-55 -> drawable.ic_dev_signal_1
            in -55..-45 -> drawable.ic_dev_signal_2
            in -45 until 0 -> drawable.ic_dev_signal_3
            else -> 0
        }
        holder
            .setText(id.name_tv, device.name)
            .setVisible(id.badge_view, device.hasNewVersion)
            .setImageResource(
                id.signal_iv,
                if (device.onlineStatus.isNotOnline) drawable.ic_dev_signal_not_online else signalRes
            )
    }

    /**
     * Type 6 row. Unlike type 1, the signal icon stays visible: it shows ic_dev_signal_not_online
     * when the device is not online and ic_dev_signal_0 when the reading is null or outside every
     * bucket. The battery icon and text are still hidden while not online.
     */
    fun bindY0210(holder: BaseViewHolder, device: Device) {
        val signalRes = when (device.info?.signal) {
            in -100..-55 -> drawable.ic_dev_signal_1
            in -55..-45 -> drawable.ic_dev_signal_2
            in -45 until 0 -> drawable.ic_dev_signal_3
            else -> drawable.ic_dev_signal_0
        }

        // usbState 0: not charging
        val batteryRes = when (device.info?.battery) {
            in 1..20 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_1 else drawable.ic_dev_battery_charging_1
            in 20..40 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_2 else drawable.ic_dev_battery_charging_2
            in 40..70 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_3 else drawable.ic_dev_battery_charging_3
            in 70..100 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_4 else drawable.ic_dev_battery_charging_4
            else -> 0
        }
        val boundHolder = holder.setText(id.name_tv, device.name)
            .setImageResource(
                id.signal_iv,
                if (device.onlineStatus.isNotOnline) drawable.ic_dev_signal_not_online else signalRes
            )
            .setImageResource(id.battery_iv, batteryRes)
            .setVisible(id.battery_iv, device.onlineStatus.isOnline)
            .setVisible(id.battery_tv, device.onlineStatus.isOnline)
            .setText(id.battery_tv, if (device.info != null && device.info?.battery != 0) "${device.info?.battery}%" else null)
            .setVisible(id.badge_view, device.hasNewVersion)
        // The separator is hidden only on the last row of this adapter's data. With three items,
        // position 2 hides it and positions 0 and 1 show it. Because this is computed only at bind
        // time, the row that used to be last keeps its state after an insert or removal until it
        // is rebound. modeOpenIv is toggled with setGone on whether ruleName is set, not with
        // setVisible.
        ImageLoader.loadInto(boundHolder, id.cover_iv, mContext, device.coverImage)
            .setVisible(id.offline_view, device.onlineStatus.isNotOnline)
            .setVisible(id.update_view, !device.isCompatibleVersion)
            .setVisible(id.separator, holder.layoutPosition != data.size - 1)
            .setGone(id.modeOpenIv, device.ruleName != null)
            .addOnClickListener(
                id.settings_btn,
                id.cover_iv,
                id.events_btn,
                id.offline_view,
                id.update_btn,
                id.smallBellbtn,
                id.iv
            )
        // Bell selected state mirrors isHasSnoozeRule; as with type 1, only the full bind sets it.
        val smallBellbtn: ImageView = holder.getView(id.smallBellbtn)
        smallBellbtn.isSelected = device.isHasSnoozeRule
    }

    /**
     * Refreshes the icons, battery text and overlays set by bindY0210. Separator, modeOpenIv,
     * cover and clicks stay as the full bind left them.
     */
    fun updateY0210(holder: BaseViewHolder, device: Device) {
        val signalRes = when (device.info?.signal) {
            in -100..-55 -> drawable.ic_dev_signal_1
            in -55..-45 -> drawable.ic_dev_signal_2
            in -45 until 0 -> drawable.ic_dev_signal_3
            else -> drawable.ic_dev_signal_0
        }

        // usbState 0: not charging
        val batteryRes = when (device.info?.battery) {
            in 1..20 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_1 else drawable.ic_dev_battery_charging_1
            in 20..40 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_2 else drawable.ic_dev_battery_charging_2
            in 40..70 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_3 else drawable.ic_dev_battery_charging_3
            in 70..100 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_4 else drawable.ic_dev_battery_charging_4
            else -> 0
        }
        holder.setText(id.name_tv, device.name)
            .setVisible(id.offline_view, device.onlineStatus.isNotOnline)
            .setImageResource(
                id.signal_iv,
                if (device.onlineStatus.isNotOnline) drawable.ic_dev_signal_not_online else signalRes
            )
            .setImageResource(id.battery_iv, batteryRes)
            .setVisible(id.badge_view, device.hasNewVersion)
            .setVisible(id.battery_iv, device.onlineStatus.isOnline)
            .setVisible(id.battery_tv, device.onlineStatus.isOnline)
            .setText(id.battery_tv, if (device.info != null && device.info?.battery != 0) "${device.info?.battery}%" else null)
            .setVisible(id.update_view, !device.isCompatibleVersion)
    }

    /**
     * Type 8 row: cover, offline and sleep overlays, plus a nested list of paired devices. While
     * the device sleeps, the settings button shows ic_settings_n instead of ic_settings.
     */
    fun bindY0110(holder: BaseViewHolder, device: Device) {
        val boundHolder = holder.setText(id.name_tv, device.name)
            .setVisible(id.badge_view, device.hasNewVersion)
            .setVisible(id.status_view, device.info != null)
        ImageLoader.loadInto(boundHolder, id.cover_iv, mContext, device.coverImage)
            .setVisible(id.offline_view, device.onlineStatus.isNotOnline)
            .setVisible(id.update_view, !device.isCompatibleVersion)
            .setVisible(id.sleepView, device.isSleep)
            .setVisible(id.offline_btn, device.onlineStatus.isDisconnect)
            .setGone(id.modeOpenIv, device.ruleName != null)
            .setImageResource(id.settings_btn, if (device.isSleep) drawable.ic_settings_n else drawable.ic_settings)
            .addOnClickListener(
                id.settings_btn,
                id.cover_iv,
                id.events_btn,
                id.offline_view,
                id.update_btn,
                id.offline_btn,
                id.smallBellbtn,
                id.iv,
                id.sleepView
            )
        val offlineTextView: TextView = holder.getView(id.offline_help_tv)
        val text = ResourceUtils.getString(string.button_here)
        offlineTextView.setLinkText(text)

        // A new layout manager and nested adapter are attached on every bind, so the nested list
        // is rebuilt rather than updated in place. setHasFixedSize tells the nested RecyclerView
        // that adapter changes do not alter its own size.
        val rv: RecyclerView = holder.getView(id.list_rv)
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.K2(8)
        rv.layoutManager = layoutManager
        rv.setHasFixedSize(true)

        // Paired devices are listed only while the device is online. Offline, or with a null
        // pairedDevices, the nested list is empty. Each paired Device is wrapped in a
        // DeviceListItem, so its nested row type comes from that item, as at the top level.
        val list = if (device.onlineStatus.isOnline) device.pairedDevices?.map { DeviceListItem(it) } ?: emptyList() else emptyList()
        val adapter = DeviceAdapter(list)
        // All eight callbacks are copied so nested clicks reach the same handlers. A callback
        // added to this class must also be copied here and in the other three places that build
        // nested adapters.
        adapter.onSleepClick = onSleepClick
        adapter.onOfflineBtnClick = onOfflineBtnClick
        adapter.onSettingsClick = onSettingsClick
        adapter.onCoverClick = onCoverClick
        adapter.onEventsClick = onEventsClick
        adapter.onOfflineClick = onOfflineClick
        adapter.onUpdateClick = onUpdateClick
        adapter.onBellClick = onBellClick
        rv.adapter = adapter

        val smallBellbtn: ImageView = holder.getView(id.smallBellbtn)
        smallBellbtn.isSelected = device.isHasSnoozeRule
    }

    /**
     * Unlike the other partial refreshes for cover-style rows, this one also rebuilds the nested
     * paired list, so every payload refresh replaces the nested adapter and its rows.
     */
    fun updateY0110(holder: BaseViewHolder, device: Device) {
        holder.setVisible(id.status_view, device.info != null)
            .setVisible(id.badge_view, device.hasNewVersion)
            .setVisible(id.offline_view, device.onlineStatus.isNotOnline)
            .setText(id.name_tv, device.name)
            .setVisible(id.update_view, !device.isCompatibleVersion)
            .setVisible(id.sleepView, device.isSleep)
            .setVisible(id.offline_btn, device.onlineStatus.isDisconnect)
            .setImageResource(id.settings_btn, if (device.isSleep) drawable.ic_settings_n else drawable.ic_settings)

        val rv: RecyclerView = holder.getView(id.list_rv)
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.K2(8)
        rv.layoutManager = layoutManager
        rv.setHasFixedSize(true)

        val list = if (device.onlineStatus.isOnline) device.pairedDevices?.map { DeviceListItem(it) } ?: emptyList() else emptyList()
        val adapter = DeviceAdapter(list)
        adapter.onSleepClick = onSleepClick
        adapter.onOfflineBtnClick = onOfflineBtnClick
        adapter.onSettingsClick = onSettingsClick
        adapter.onCoverClick = onCoverClick
        adapter.onEventsClick = onEventsClick
        adapter.onOfflineClick = onOfflineClick
        adapter.onUpdateClick = onUpdateClick
        adapter.onBellClick = onBellClick
        rv.adapter = adapter
    }

    /**
     * Type 4 row: same views, overlays and clicks as bindY0110, but without a nested list; the
     * bind methods for types 5 and 9 follow the same steps.
     */
    fun bindY0310(holder: BaseViewHolder, device: Device) {
        val boundHolder = holder.setText(id.name_tv, device.name)
            .setVisible(id.badge_view, device.hasNewVersion)
            .setVisible(id.status_view, device.info != null)
        ImageLoader.loadInto(boundHolder, id.cover_iv, mContext, device.coverImage)
            .setVisible(id.offline_view, device.onlineStatus.isNotOnline)
            .setVisible(id.update_view, !device.isCompatibleVersion)
            .setVisible(id.sleepView, device.isSleep)
            .setVisible(id.offline_btn, device.onlineStatus.isDisconnect)
            .setGone(id.modeOpenIv, device.ruleName != null)
            .setImageResource(id.settings_btn, if (device.isSleep) drawable.ic_settings_n else drawable.ic_settings)
            .addOnClickListener(
                id.settings_btn,
                id.cover_iv,
                id.events_btn,
                id.offline_view,
                id.update_btn,
                id.offline_btn,
                id.smallBellbtn,
                id.iv,
                id.sleepView
            )
        val offlineTextView: TextView = holder.getView(id.offline_help_tv)
        val text = ResourceUtils.getString(string.button_here)
        offlineTextView.setLinkText(text)

        val smallBellbtn: ImageView = holder.getView(id.smallBellbtn)
        smallBellbtn.isSelected = device.isHasSnoozeRule
    }

    /**
     * Re-applies overlays, badges and the sleep-dependent settings icon. modeOpenIv and the bell
     * are set only by the full bind.
     */
    fun updateY0310(holder: BaseViewHolder, device: Device) {
        holder.setVisible(id.status_view, device.info != null)
            .setVisible(id.badge_view, device.hasNewVersion)
            .setVisible(id.offline_view, device.onlineStatus.isNotOnline)
            .setText(id.name_tv, device.name)
            .setVisible(id.update_view, !device.isCompatibleVersion)
            .setVisible(id.sleepView, device.isSleep)
            .setVisible(id.offline_btn, device.onlineStatus.isDisconnect)
            .setImageResource(id.settings_btn, if (device.isSleep) drawable.ic_settings_n else drawable.ic_settings)
    }

    /**
     * Type 3 row: same steps as bindY0210, including the ic_dev_signal_0 fallback and the last-row
     * separator rule.
     */
    fun bindY0410(holder: BaseViewHolder, device: Device) {
        val signalRes = when (device.info?.signal) {
            in -100..-55 -> drawable.ic_dev_signal_1
            in -55..-45 -> drawable.ic_dev_signal_2
            in -45 until 0 -> drawable.ic_dev_signal_3
            else -> drawable.ic_dev_signal_0
        }

        // usbState 0: not charging
        val batteryRes = when (device.info?.battery) {
            in 1..20 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_1 else drawable.ic_dev_battery_charging_1
            in 20..40 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_2 else drawable.ic_dev_battery_charging_2
            in 40..70 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_3 else drawable.ic_dev_battery_charging_3
            in 70..100 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_4 else drawable.ic_dev_battery_charging_4
            else -> 0
        }
        val boundHolder = holder.setText(id.name_tv, device.name)
            .setImageResource(
                id.signal_iv,
                if (device.onlineStatus.isNotOnline) drawable.ic_dev_signal_not_online else signalRes
            )
            .setImageResource(id.battery_iv, batteryRes)
            .setVisible(id.battery_iv, device.onlineStatus.isOnline)
            .setVisible(id.battery_tv, device.onlineStatus.isOnline)
            .setText(id.battery_tv, if (device.info != null && device.info?.battery != 0) "${device.info?.battery}%" else null)
            .setVisible(id.badge_view, device.hasNewVersion)
        ImageLoader.loadInto(boundHolder, id.cover_iv, mContext, device.coverImage)
            .setVisible(id.offline_view, device.onlineStatus.isNotOnline)
            .setVisible(id.update_view, !device.isCompatibleVersion)
            .setVisible(id.separator, holder.layoutPosition != data.size - 1)
            .setGone(id.modeOpenIv, device.ruleName != null)
            .addOnClickListener(
                id.settings_btn,
                id.cover_iv,
                id.events_btn,
                id.offline_view,
                id.update_btn,
                id.smallBellbtn,
                id.iv
            )
        val smallBellbtn: ImageView = holder.getView(id.smallBellbtn)
        smallBellbtn.isSelected = device.isHasSnoozeRule
    }

    /**
     * Same refresh as updateY0210; a change to the signal or battery buckets has to be repeated in
     * each of the copies in this class.
     */
    fun updateY0410(holder: BaseViewHolder, device: Device) {
        val signalRes = when (device.info?.signal) {
            in -100..-55 -> drawable.ic_dev_signal_1
            in -55..-45 -> drawable.ic_dev_signal_2
            in -45 until 0 -> drawable.ic_dev_signal_3
            else -> drawable.ic_dev_signal_0
        }

        // usbState 0: not charging
        val batteryRes = when (device.info?.battery) {
            in 1..20 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_1 else drawable.ic_dev_battery_charging_1
            in 20..40 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_2 else drawable.ic_dev_battery_charging_2
            in 40..70 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_3 else drawable.ic_dev_battery_charging_3
            in 70..100 -> if (device.info?.usbState == 0) drawable.ic_dev_battery_4 else drawable.ic_dev_battery_charging_4
            else -> 0
        }
        holder.setText(id.name_tv, device.name)
            .setVisible(id.offline_view, device.onlineStatus.isNotOnline)
            .setImageResource(
                id.signal_iv,
                if (device.onlineStatus.isNotOnline) drawable.ic_dev_signal_not_online else signalRes
            )
            .setImageResource(id.battery_iv, batteryRes)
            .setVisible(id.badge_view, device.hasNewVersion)
            .setVisible(id.battery_iv, device.onlineStatus.isOnline)
            .setVisible(id.battery_tv, device.onlineStatus.isOnline)
            .setText(id.battery_tv, if (device.info != null && device.info?.battery != 0) "${device.info?.battery}%" else null)
            .setVisible(id.update_view, !device.isCompatibleVersion)
    }

    /**
     * Type 5 row, bound with the same steps as type 4.
     */
    fun bindY0510(holder: BaseViewHolder, device: Device) {
        val boundHolder = holder.setText(id.name_tv, device.name)
            .setVisible(id.badge_view, device.hasNewVersion)
            .setVisible(id.status_view, device.info != null)
        ImageLoader.loadInto(boundHolder, id.cover_iv, mContext, device.coverImage)
            .setVisible(id.offline_view, device.onlineStatus.isNotOnline)
            .setVisible(id.update_view, !device.isCompatibleVersion)
            .setVisible(id.sleepView, device.isSleep)
            .setVisible(id.offline_btn, device.onlineStatus.isDisconnect)
            .setGone(id.modeOpenIv, device.ruleName != null)
            .setImageResource(id.settings_btn, if (device.isSleep) drawable.ic_settings_n else drawable.ic_settings)
            .addOnClickListener(
                id.settings_btn,
                id.cover_iv,
                id.events_btn,
                id.offline_view,
                id.update_btn,
                id.offline_btn,
                id.smallBellbtn,
                id.iv,
                id.sleepView
            )
        val offlineTextView: TextView = holder.getView(id.offline_help_tv)
        val text = ResourceUtils.getString(string.button_here)
        offlineTextView.setLinkText(text)

        val smallBellbtn: ImageView = holder.getView(id.smallBellbtn)
        smallBellbtn.isSelected = device.isHasSnoozeRule
    }

    /**
     * Refresh for type 5, matching updateY0310.
     */
    fun updateY0510(holder: BaseViewHolder, device: Device) {
        holder.setVisible(id.status_view, device.info != null)
            .setVisible(id.badge_view, device.hasNewVersion)
            .setVisible(id.offline_view, device.onlineStatus.isNotOnline)
            .setText(id.name_tv, device.name)
            .setVisible(id.update_view, !device.isCompatibleVersion)
            .setVisible(id.sleepView, device.isSleep)
            .setVisible(id.offline_btn, device.onlineStatus.isDisconnect)
            .setImageResource(id.settings_btn, if (device.isSleep) drawable.ic_settings_n else drawable.ic_settings)
    }

    /**
     * Type 9 row, bound with the same steps as type 4.
     */
    fun bindY0910(holder: BaseViewHolder, device: Device) {
        val boundHolder = holder.setText(id.name_tv, device.name)
            .setVisible(id.badge_view, device.hasNewVersion)
            .setVisible(id.status_view, device.info != null)
        ImageLoader.loadInto(boundHolder, id.cover_iv, mContext, device.coverImage)
            .setVisible(id.offline_view, device.onlineStatus.isNotOnline)
            .setVisible(id.update_view, !device.isCompatibleVersion)
            .setVisible(id.sleepView, device.isSleep)
            .setVisible(id.offline_btn, device.onlineStatus.isDisconnect)
            .setGone(id.modeOpenIv, device.ruleName != null)
            .setImageResource(id.settings_btn, if (device.isSleep) drawable.ic_settings_n else drawable.ic_settings)
            .addOnClickListener(
                id.settings_btn,
                id.cover_iv,
                id.events_btn,
                id.offline_view,
                id.update_btn,
                id.offline_btn,
                id.smallBellbtn,
                id.iv,
                id.sleepView
            )
        val offlineTextView: TextView = holder.getView(id.offline_help_tv)
        val text = ResourceUtils.getString(string.button_here)
        offlineTextView.setLinkText(text)

        val smallBellbtn: ImageView = holder.getView(id.smallBellbtn)
        smallBellbtn.isSelected = device.isHasSnoozeRule
    }

    /**
     * Refresh for type 9, matching updateY0310.
     */
    fun updateY0910(holder: BaseViewHolder, device: Device) {
        holder.setVisible(id.status_view, device.info != null)
            .setVisible(id.badge_view, device.hasNewVersion)
            .setVisible(id.offline_view, device.onlineStatus.isNotOnline)
            .setText(id.name_tv, device.name)
            .setVisible(id.update_view, !device.isCompatibleVersion)
            .setVisible(id.sleepView, device.isSleep)
            .setVisible(id.offline_btn, device.onlineStatus.isDisconnect)
            .setImageResource(id.settings_btn, if (device.isSleep) drawable.ic_settings_n else drawable.ic_settings)
    }

    /**
     * Type 2 row: no cover and no signal or battery icons. It shows status and offline state and
     * hosts the nested paired-device list, which is empty whenever the device is not online.
     */
    fun bindB0210(holder: BaseViewHolder, device: Device) {
        holder.setText(id.name_tv, device.name)
            .setVisible(id.badge_view, device.hasNewVersion)
            .setVisible(id.status_view, device.info != null)
            .setVisible(id.offline_view, device.onlineStatus.isNotOnline)
            .setVisible(id.update_view, !device.isCompatibleVersion)
            .setVisible(id.offline_btn, device.onlineStatus.isDisconnect)
            .addOnClickListener(
                id.settings_btn,
                id.offline_view,
                id.offline_btn,
                id.iv,
                id.update_btn
            )
        val offlineTextView: TextView = holder.getView(id.offline_help_tv)
        val text = ResourceUtils.getString(string.button_here)
        offlineTextView.setLinkText(text)

        val rv: RecyclerView = holder.getView(id.list_rv)
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.K2(8)
        rv.layoutManager = layoutManager
        rv.setHasFixedSize(true)

        val list = if (device.onlineStatus.isOnline) device.pairedDevices?.map { DeviceListItem(it) } ?: emptyList() else emptyList()
        val adapter = DeviceAdapter(list)
        // A new empty view is inflated with no parent on each bind and handed to the nested
        // adapter, which shows it instead of rows while the paired list is empty.
        adapter.setEmptyView(View.inflate(mContext, layout.view_empty_paired_devices, null))
        adapter.onSleepClick = onSleepClick
        adapter.onOfflineBtnClick = onOfflineBtnClick
        adapter.onSettingsClick = onSettingsClick
        adapter.onCoverClick = onCoverClick
        adapter.onEventsClick = onEventsClick
        adapter.onOfflineClick = onOfflineClick
        adapter.onUpdateClick = onUpdateClick
        adapter.onBellClick = onBellClick
        rv.adapter = adapter
    }

    /**
     * Rebuilds the nested list exactly as bindB0210 does, including a new empty view, but does not
     * register clicks or set the help link; the payload list passed in is not read here.
     */
    fun updateB0210(holder: BaseViewHolder, device: Device, payloads: MutableList<Any>) {
        holder.setVisible(id.status_view, device.info != null)
            .setVisible(id.offline_view, device.onlineStatus.isNotOnline)
            .setVisible(id.badge_view, device.hasNewVersion)
            .setText(id.name_tv, device.name)
            .setVisible(id.update_view, !device.isCompatibleVersion)
            .setVisible(id.offline_btn, device.onlineStatus.isDisconnect)

        val rv: RecyclerView = holder.getView(id.list_rv)
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.K2(8)
        rv.layoutManager = layoutManager
        rv.setHasFixedSize(true)

        val list = if (device.onlineStatus.isOnline) device.pairedDevices?.map { DeviceListItem(it) } ?: emptyList() else emptyList()
        val adapter = DeviceAdapter(list)
        adapter.setEmptyView(View.inflate(mContext, layout.view_empty_paired_devices, null))
        adapter.onSleepClick = onSleepClick
        adapter.onOfflineBtnClick = onOfflineBtnClick
        adapter.onSettingsClick = onSettingsClick
        adapter.onCoverClick = onCoverClick
        adapter.onEventsClick = onEventsClick
        adapter.onOfflineClick = onOfflineClick
        adapter.onUpdateClick = onUpdateClick
        adapter.onBellClick = onBellClick
        rv.adapter = adapter
    }

}
