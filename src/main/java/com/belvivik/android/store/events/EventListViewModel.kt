/*
 * Backs an event list screen by loading events from EventApi page by page, using the chosen
 * device, event-type and profile filters and the selected day. It keeps the loaded list and the
 * user's selection in LiveData. It deletes events on the server, then deletes their videos on the
 * devices over p2p. buildFilterList offers filters built from DeviceManager's devices, and
 * fetchEventList reads the user's choice from filters. Every subscription goes into one
 * CompositeDisposable, which onCleared clears, so no callback runs after the ViewModel is gone.
 */
package com.belvivik.android.store.events

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.util.endOfDay
import app.util.formatDate

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Event
import com.belvivik.android.store.model.EventFilter
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.deviceType
import com.belvivik.android.store.model.sdFilePath
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.EventApi
import com.belvivik.android.store.util.addToComposite
import com.belvivik.media.MediaUtil

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Date
import java.util.TimeZone

class EventListViewModel : ViewModel() {
    private val disposables = CompositeDisposable()

    val eventList = MutableLiveData<List<Event>>()

    /**
     * addSelectedEvent does not check for duplicates, and removeSelectedEvent drops every entry
     * equal to the event.
     */
    val selectedEvents = MutableLiveData<List<Event>>()

    /**
     * Starts at the end of today. setSelectedDate also moves any date to its end of day, so
     * fetchEventList always sends a day boundary, in seconds, when it has no paging cursor.
     */
    val selectedDate by lazy {
        MutableLiveData(Date().endOfDay())
    }

    /**
     * Built once, on first access, from the devices DeviceManager holds at that moment. Later
     * device changes do not rebuild it.
     */
    val filterList by lazy {
        MutableLiveData(buildFilterList(DeviceManager.devices))
    }

    val filters = MutableLiveData<List<EventFilter>>()

    /**
     * Pages of 10 events. On refresh the list is replaced, and otherwise the new page is appended.
     * onResult runs on the main thread with true when the page was full, so more may exist: 10
     * returned gives true, and 7 returned gives false.
     */
    fun fetchEventList(refresh: Boolean, onBefore: () -> Unit, onResult: (Result<Boolean>) -> Unit) {
        // With no filters set this is null, and an empty list is sent.
        val deviceIds = filters.value?.filter { it.type == EventFilter.Type.DEVICE }?.map { it.value }
        // Only the first event-type filter counts. Its value must parse as an Int, or toInt throws
        // here before any request is made.
        val eventType = filters.value?.filter { it.type == EventFilter.Type.EVENT_TYPE }?.map { it.value }
            ?.firstOrNull()?.toInt()
        val profileId = filters.value?.firstOrNull { it.profileId != null }?.profileId
        // The paging cursor is the last loaded event's dbTimestamp. It is null on refresh, on an
        // empty list or when the value does not parse, and then the selected day's seconds are
        // used instead, for example 1700000000999 ms / 1000 = 1700000000.
        val since = if (refresh) null else eventList.value?.lastOrNull()?.dbTimestamp?.toLongOrNull()
        EventApi.fetchEventsByDevices(deviceIds ?: listOf(), eventType, 10, since ?: (selectedDate.value!!.time / 1000), profileId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .doOnSubscribe { onBefore() }
            .observeOn(Schedulers.io())
            .map {
                // Runs on the io thread. It fills in missing device names by serial from
                // DeviceManager, changing the events in place before they reach LiveData.
                it.forEach { event ->
                    if (event._deviceName == null) {
                        event._deviceName = DeviceManager.findDeviceBySn(event.deviceId)?._name
                    }
                }
                it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (refresh) {
                    eventList.value = it
                } else {
                    val list = eventList.value ?: listOf()
                    // Skips events already loaded, using Event equality, so overlapping pages add
                    // no duplicates.
                    eventList.value = list + it.filter { event -> !list.contains(event) }
                }
                onResult(Result.success(it.size == 10))
            }, {
                onResult(Result.failure(it))
            }).addToComposite(disposables)
    }

    /**
     * When the cc variant of the path exists, it is remuxed into inUri as mov, and the callback
     * always receives inUri. String.replace changes every ".1", so "x.1.1" becomes "xcc.1cc.1".
     * With no cc file the callback runs at once, on the caller's thread.
     */
    fun fixVideoSize(inUri: String, onCallback: (String) -> Unit) {
        // 存在对应的 cc 文件时，重新封装为 mov 写回原路径
        val realFilePath = inUri.replace(".1", "cc.1")
        // When FileUtils.isFileExists rejects the cc path, the input uri is returned unchanged and no remux runs.
        if (!FileUtils.isFileExists(realFilePath)) {
            onCallback(inUri)
            return
        }
        // The remux blocks inside create on the io thread. Anything it throws ends up in the error
        // branch below.
        Single.create<String> {
            LogUtils.i("输入视频的路径：$realFilePath")
            MediaUtil.remux(realFilePath, null, inUri, "mov")
            LogUtils.i("输出视频的路径：$inUri")
            it.onSuccess(inUri)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Runs only after a successful remux. On failure onCallback gets inUri and the cc
                // path is left alone.
                FileUtils.delete(realFilePath)
                onCallback(it)
            }, {
                LogUtils.i("视频尺寸修改失败：$it")
                onCallback(inUri)
            })
            .addToComposite(disposables)
    }

    fun setSelectedDate(date: Date) {
        selectedDate.value = date.endOfDay()
    }

    fun setFilters(filters: List<EventFilter>) {
        this.filters.value = filters
    }

    /**
     * Removes every entry equal to the filter. It does nothing while filters is null.
     */
    fun removeFilter(filter: EventFilter) {
        filters.value = filters.value?.filter { it != filter }
    }

    fun addSelectedEvent(event: Event) {
        val selected = selectedEvents.value ?: listOf()
        selectedEvents.value = selected + listOf(event)
    }

    fun removeSelectedEvent(event: Event) {
        val selected = selectedEvents.value ?: listOf()
        selectedEvents.value = selected.filter { it != event }
    }

    fun selectAllEvents() {
        // Mirrors the currently loaded list, so this is null when nothing has been loaded.
        selectedEvents.value = eventList.value
    }

    fun clearSelectedEvents() {
        selectedEvents.value = listOf()
    }

    /**
     * Y0210, Y0410 and Y0420 send the command through their parent device's p2p. All other types
     * use their own. The method returns silently if the device or the p2p link cannot be found,
     * and the outcome is never reported to the caller.
     */
    fun sendDeviceSetting(sn: String, value: String) {
        val device = DeviceManager.findDeviceBySn(sn) ?: return
        val p2p = when (device.type) {
            DeviceType.Y0310,
            DeviceType.Y0510,
            DeviceType.Y0910,
            DeviceType.BA530,
            DeviceType.BA531,
            DeviceType.BA540 -> device.p2p

            DeviceType.Y0210,
            DeviceType.Y0410,
            DeviceType.Y0420 -> DeviceManager.findParentDevice(sn)?.p2p

            else -> device.p2p
        } ?: return

        p2p.removeDeviceSDAllDay(sn, value)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
            .addToComposite(disposables)
    }

    /**
     * Deletes by id on the server first. Only after success does it clear the selection, drop the
     * events from the list and call onResult. The device-side video deletion starts after
     * onResult, and its failures never reach the caller.
     */
    fun removeEvents(events: List<Event>, onBefore: () -> Unit, onResult: (Result<Unit>) -> Unit) {
        EventApi.deleteEvents(events.map { it.id })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .doOnSubscribe { onBefore() }
            .subscribe({
                selectedEvents.value = listOf()
                val list = eventList.value?.filter { !events.contains(it) }
                eventList.value = list
                onResult(Result.success(Unit))

                // 删除设备上对应的视频
                removeDeviceSD(events)
            }, {
                onResult(Result.failure(it))
            })
            .addToComposite(disposables)
    }

    private fun removeDeviceSD(events: List<Event>) {
        // W0001 events are left out, so no device-side video deletion is attempted for them.
        events.filter { it.deviceType != DeviceType.W0001 }
            .forEach {
                val p2p = when (it.deviceType) {
                    DeviceType.Y0310,
                    DeviceType.Y0510,
                    DeviceType.Y0910,
                    DeviceType.BA530,
                    DeviceType.BA531,
                    DeviceType.BA540 -> DeviceManager.findDeviceBySn(it.deviceId)?.p2p

                    DeviceType.Y0210,
                    DeviceType.Y0410,
                    DeviceType.Y0420 -> DeviceManager.findParentDevice(it.deviceId)?.p2p

                    else -> DeviceManager.findDeviceBySn(it.deviceId)?.p2p
                }
                // Events whose device or p2p link is missing are skipped. Each delete's error is
                // swallowed by the empty handler.
                p2p?.deleteVideo(it.sdFilePath)
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({}, {})
                    ?.addToComposite(disposables)
            }
    }

    /**
     * Fire-and-forget with no callback. The "detection" key is sent only when non-null, and errors
     * are handed to collectError under the "EventDetection" tag.
     */
    fun reportEventDetection(event: Event, detection: String?) {
        val params = mutableMapOf<String, String>(
            "event_id" to event.id
        )
        detection?.let { params["detection"] = it }
        EventApi.reportDetection(params)
            .subscribeOn(Schedulers.io())
            .checkError()
            .collectError("EventDetection")
            .subscribe()
            .addToComposite(disposables)
    }

    /**
     * Takes the first filter's value as the serial, whatever its type. With no filters it returns
     * without calling onResult.
     */
    fun deleteAllDay(date: String, onResult: (Result<Unit>) -> Unit) {
        val sn = filters.value?.firstOrNull()?.value ?: return
        // rawOffset is the zone's standard offset in milliseconds without daylight saving. For
        // UTC+8 that is 28800000.
        EventApi.removeEventsByDate(sn, date, TimeZone.getDefault().rawOffset.toLong())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .subscribe({
                // As with the other deletes, the day's rows (the list's "yyyy-MM-dd" header) leave
                // the list once the server has removed them.
                eventList.value = eventList.value?.filter { Date(it.timestamp.toLong() * 1000).formatDate("yyyy-MM-dd") != date }
                onResult(Result.success(Unit))
                // After the server delete, the same date string tells the device to clear that day
                // from its SD card.
                sendDeviceSetting(sn, date)
            }, {
                onResult(Result.failure(it))
            })
            .addToComposite(disposables)
    }

    /**
     * Returns true only when the profile filter was removed. If no device filter shares its value,
     * it is removed. Otherwise it is removed only when more than one device filter exists. For
     * example, profile value A with device filters A and B gives true, and with A alone gives
     * false.
     */
    fun removeProfileFilter(): Boolean {
        val profileFilter = filters.value?.firstOrNull { it.profileId != null } ?: return false
        val hasDeviceFilter = filters.value?.firstOrNull { it.value == profileFilter.value && it.type == EventFilter.Type.DEVICE } != null

        if (!hasDeviceFilter) {
            removeFilter(profileFilter)
            return true
        }

        // Despite the name, these are all DEVICE filters. The check keeps the last device filter
        // in place.
        val profileFilters = filters.value?.filter { it.type == EventFilter.Type.DEVICE } ?: return false
        if (profileFilters.size > 1) {
            removeFilter(profileFilter)
            return true
        }

        return false
    }

    override fun onCleared() {
        super.onCleared()

        // clear disposes in-flight requests, so none of their callbacks touch LiveData after this
        // point.
        disposables.clear()
    }

    /**
     * Produces, in order, a devices header, one DEVICE filter per camera, an event-type header,
     * and then the event types with no repeated name, in the order first seen. For example, a
     * Y0310 and a BA530 give motion, human, baby cry, call.
     */
    fun buildFilterList(deviceList: List<Device>): List<EventFilter> {
        val result = mutableListOf<EventFilter>()
        result.add(EventFilter(EventFilter.Type.PLACEHOLDER, StringUtils.getString(StringResources.events_list_devices), ""))

        val eventTypeList = mutableListOf<EventFilter>()

        // 摄像头直连
        val cameras = mutableListOf<Device>()
        deviceList.forEach {
            when (it.type) {
                DeviceType.B0210 -> {
                    // A B0210 is replaced by its paired devices, or by none when that is null, so
                    // the B0210 itself never becomes a filter.
                    cameras.addAll(it.pairedDevices ?: emptyList())
                }
                else -> {
                    cameras.add(it)
                }
            }
        }

        // The map also fills eventTypeList as a side effect. Types not listed add nothing here,
        // though the capability checks below can still add types.
        val cameraFilters = cameras.map {
            when (it.type) {
                DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0910 -> {
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_MOTION)
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_HUMAN)
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_BABY_CRY)
                }
                DeviceType.BA530, DeviceType.BA531 -> {
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_MOTION)
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_CALL)
                }
                DeviceType.BA540 -> {
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_MOTION)
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_CALL)

                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_SAFE_ZONE)
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_COVERED_FACE)
                }
                DeviceType.Y0210 -> {
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_MOTION)
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_CALL)
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_DISMOUNT_ALERT)
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_HUMAN)
                }
                DeviceType.Y0410, DeviceType.Y0420 -> {
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_MOTION)
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_DISMOUNT_ALERT)
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_HUMAN)
                }
                DeviceType.W0001 -> {
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_MOTION)
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_CALL)
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_DISMOUNT_ALERT)
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_HUMAN)
                }
                DeviceType.Y0110 -> {
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_MOTION)
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_CALL)
                    eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_HUMAN)

                }
                else -> {}
            }

            // 狗和车的事件类型添加
            if (it.isVehiclePetDetectionSupported()) {
                eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_PET)
                eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_VEHICLE)
            }

            // 声音检测事件类型添加
            if (it.type.isSoundDetectionSupported()) {
                eventTypeList.addFilterIfAbsent(EventFilter.EVENT_TYPE_VOLUME)
            }

            // The sn becomes the filter value, which fetchEventList sends as a device id and
            // deleteAllDay uses as the serial.
            EventFilter(EventFilter.Type.DEVICE, it.name, it.sn)
        }
        result.addAll(cameraFilters)

        // 可设定的事件类型
        result.add(EventFilter(EventFilter.Type.PLACEHOLDER, StringUtils.getString(StringResources.events_list_event_type), ""))
        result.addAll(eventTypeList)

        return result
    }

    /**
     * Compares by name, not by equality, so two filters that share a name but differ otherwise
     * still count as present.
     */
    fun MutableList<EventFilter>.addFilterIfAbsent(filter: EventFilter) {
        if (none { i: EventFilter -> i.name == filter.name }) {
            add(filter)
        }
    }
}
