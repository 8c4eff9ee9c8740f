/*
 * Backs an event list screen with LiveData state and RxJava requests. Filter options are built
 * from a device list, first from DeviceRepository and later from the server through loadDevices.
 * The subset the user picks, held in selectedFilters, drives loadEvents, which pages ten events at
 * a time from a timestamp cursor and appends them without duplicates. Selection, deletion, SD-card
 * downloads, setting pushes, time sync and detection reports then act on those events or filters.
 * Requests run on the io scheduler, and every subscription joins one CompositeDisposable that
 * onCleared clears.
 */
package com.belvivik.android.store.appmodule.submodule.event.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Event
import com.belvivik.android.store.model.EventFilter
import com.belvivik.android.store.model.getDeviceType
import com.belvivik.android.store.model.getSdFilePath
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.network.http.service.EventService
import com.belvivik.android.store.other.util.StringResolver
import com.belvivik.media.MediaUtil

import dates.localDate

import extensions.addTo

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Date
import java.util.TimeZone

import repository.DeviceRepository

import res.StringRes

import rx.checkResponse
import rx.extractData
import rx.withHttpTag

class EventListViewModel : ViewModel() {

    /**
     * Every subscription made in this class is added here so that onCleared can drop all of them
     * at once.
     */
    private val disposables = CompositeDisposable()

    //事件列表
    val events = MutableLiveData<List<Event>>()

    //选择的事件
    val selectedEvents = MutableLiveData<List<Event>>()

    //选择的日期
    val selectedDate by lazy { MutableLiveData(Date().localDate()) }

    //选项
    val _filterList by lazy { MutableLiveData(buildFilterOptions(DeviceRepository.getAllDevices())) }

    //选择的选项
    val selectedFilters = MutableLiveData<List<EventFilter>>()

    //设置选择的日期
    fun setSelectedDate(date: Date) {
        // Stores the result of localDate(), not the raw Date, and loadEvents reads this value as
        // its starting cursor.
        selectedDate.value = date.localDate()
    }

    //加载设备列表
    fun loadDevices(onBefore: () -> Unit, onResult: (Result<Unit>) -> Unit) {
        // Reading _filterList here first runs its lazy initializer from DeviceRepository, and the
        // server list then replaces that value.
        val disposable = DeviceService.getDevices()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkResponse()
            .extractData()
            .withHttpTag("EventListHttp")
            .doOnSubscribe { onBefore() }
            //发送订阅
            .subscribe({ deviceList ->
                //列表
                _filterList.value = buildFilterOptions(deviceList)
                //成功回调
                onResult(Result.success(Unit))
            }, {
                //失败回调
                onResult(Result.failure(it))
            })
        disposable.addTo(disposables)
    }

    //加载事件
    fun loadEvents(
        isReset: Boolean,
        onBefore: () -> Unit,
        onResult: (Result<Boolean>) -> Unit
    ) {
        //设备
        val deviceSNs = selectedFilters.value?.filter {
            // Every selected DEVICE filter contributes its value, so the request covers all chosen
            // devices.
            it.type == EventFilter.Type.DEVICE
        }?.map { it.value }
        //事件
        val eventType = selectedFilters.value?.filter {
            // Only the first EVENT_TYPE filter is used. Its value must parse as an Int, and a
            // non-numeric value throws here, before any request is made.
            it.type == EventFilter.Type.EVENT_TYPE
        }?.map { it.value }?.firstOrNull()?.toInt()

        // Takes the profileId of the first selected filter that has one, whatever its type.
        val profileId = selectedFilters.value?.filter {
            it.profileId != null
        }?.firstOrNull()?.profileId

        //开始事件戳
        val startTimestamp = if (isReset) {
            // Converts milliseconds to seconds, so 86,400,000 ms becomes 86,400. A reset always
            // starts from the selected date.
            selectedDate.value!!.time / 1000L
        } else {
            // When appending, the cursor is the last loaded event's dbTimestamp. It falls back to
            // the selected date when nothing is loaded or that timestamp is not numeric.
            events.value?.lastOrNull()?.dbTimestamp?.toLongOrNull()
                ?: selectedDate.value!!.time / 1000L
        }

        // Requests a page of 10. The same 10 is compared against the page size below to report
        // whether more pages may exist.
        val disposable = EventService
            .getEvents(deviceSNs ?: emptyList(), eventType, 10, startTimestamp, profileId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkResponse()
            .extractData()
            .withHttpTag("EventListHttp")
            .doOnSubscribe { onBefore() }
            //填充设备名称
            .observeOn(Schedulers.io())
            .map { eventList ->
                eventList.forEach { item ->
                    if (item._deviceName == null) {
                        // Device names are filled by looking them up in the repository on the io
                        // scheduler. This changes the Event objects in place, and only where the
                        // server left the name null.
                        val device = DeviceRepository.findDevice(item.deviceId)
                        item._deviceName = device?._name
                    }
                }
                eventList
            }
            //回到主线程
            .observeOn(AndroidSchedulers.mainThread())
            //发送订阅
            .subscribe({ pageData ->
                //刷新
                if (isReset) {
                    events.value = pageData
                } else {
                    //确保列表不重复
                    val oldItems = events.value ?: emptyList()
                    // find returns the matching old item or null, so an item survives only when no
                    // equal item is already loaded. With old [A, B] and a page [B, C], only C is
                    // appended.
                    val newItems = pageData.filter { it != oldItems.find { new -> it == new } }
                    events.value = oldItems + newItems
                }
                //是否还有更多数据(等于页长说明可能有)
                onResult(Result.success(pageData.size == 10))
            }, {
                //失败回调
                onResult(Result.failure(it))
            })
        disposable.addTo(disposables)
    }

    //重新选择所有事件
    fun resetSelectedEvents() {
        // Selects every loaded event by sharing the current events list.
        selectedEvents.value = events.value
    }

    //清空选择的事件
    fun clearSelectedEvents() {
        selectedEvents.value = emptyList()
    }

    //选择事件
    fun addSelectedEvent(event: Event) {
        // Adding an event that is already selected does not check for it first, so the event
        // appears twice.
        val newList =
            (selectedEvents.value ?: emptyList()) + listOf(event)
        selectedEvents.value = newList
    }

    //取消选择事件
    fun removeSelectedEvent(event: Event) {
        // minus removes every occurrence of the event, including any duplicates left by
        // addSelectedEvent.
        val newList =
            (selectedEvents.value ?: emptyList()) - listOf(event)
        selectedEvents.value = newList
    }

    //修改视频尺寸
    fun prepareVideo(inUri: String, onCallback: (String) -> Unit) {
        // Derives a second path by replacing each ".1" with "cc.1"; for example, "a.1" becomes
        // "acc.1".
        val file = inUri.replace(".1", "cc.1")
        if (!FileUtils.r(file)) {
            // When FileUtils.r(file) is false, the original path goes straight back to the caller
            // and no background work starts.
            onCallback(inUri)
            return
        }
        // The value emitted is always inUri, the path passed as fixVideoSize's second argument. On
        // error, onCallback receives inUri as well.
        val disposable = Single.create<String> {
            LogUtils.s("输入视频的路径：$file")
            // Reads from the derived path and writes to inUri, which is why the value emitted
            // afterwards is inUri.
            MediaUtil.fixVideoSize(file, inUri, "mov")
            LogUtils.s("输出视频的路径：$inUri")
            it.onSuccess(inUri)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // FileUtils.d runs on the derived path before the caller is told the result.
                FileUtils.d(file)
                onCallback(it)
            }, {
                LogUtils.s("视频尺寸修改失败：$it")
                onCallback(inUri)
            })
        disposable.addTo(disposables)
    }

    //下载事件的SD卡文件（W0001除外）
    fun downloadSdFiles(list: List<Event>) {
        // W0001 events are skipped. The remaining events each start a download whose outcome is
        // ignored.
        val deviceList = list.filter {
            getDeviceType(it) != DeviceType.W0001
        }
        deviceList.forEach { item ->
            val deviceType = getDeviceType(item)
            when (deviceType) {
                DeviceType.Y0210, DeviceType.Y0410 -> {
                    // Y0210 and Y0410 events go through their parent device's p2p connection.
                    // Nothing happens when that parent or its p2p is missing.
                    val device = DeviceRepository.findParentDevice(item.deviceId)
                    val p2pDevice = device?.p2p
                    p2pDevice?.downloadSdFile(item.getSdFilePath())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe({

                        }, {

                        })?.addTo(disposables)
                }

                else -> {
                    // Other types use their own device's p2p, looked up by the event's deviceId.
                    val device = DeviceRepository.findDevice(item.deviceId)
                    val p2pDevice = device?.p2p
                    p2pDevice?.downloadSdFile(item.getSdFilePath())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe({

                        }, {

                        })?.addTo(disposables)
                }
            }
        }
    }

    //推送设备配置
    fun pushDeviceSetting(sn: String, value: String) {
        // An unknown serial number returns without doing anything or giving any signal.
        val device = DeviceRepository.findDevice(sn) ?: return
        val p2pDevice = when (device.type) {
            // Same routing as downloadSdFiles: Y0210 and Y0410 go through the parent, and every
            // other type, W0001 included, uses its own p2p.
            DeviceType.Y0210, DeviceType.Y0410 -> {
                val parent = DeviceRepository.findParentDevice(sn)
                parent?.p2p
            }

            DeviceType.W0001 -> {
                device.p2p
            }

            else -> {
                device.p2p
            }
        }
        p2pDevice?.pushSetting(sn, value)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({

            }, {

            })
            ?.addTo(disposables)
    }

    //删除事件
    fun deleteEvents(events: List<Event>, onBefore: () -> Unit, onResult: (Result<Unit>) -> Unit) {
        // Unlike loadEvents, this does not call extractData, because only the response check
        // matters. The deleted events stay in the events LiveData.
        val ids = events.map { it.id }
        val disposable = EventService
            .deleteEvents(ids)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkResponse()
            .withHttpTag("EventListHttp")
            .doOnSubscribe { onBefore() }
            //发送订阅
            .subscribe({
                // Selection is cleared before onResult runs, so the callback already sees an empty
                // selection. The SD-card downloads start only after that.
                selectedEvents.value = emptyList()
                //成功回调
                onResult(Result.success(Unit))
                //重新下载SD卡文件
                downloadSdFiles(events)
            }, {
                //失败回调
                onResult(Result.failure(it))
            })
        disposable.addTo(disposables)
    }

    //移除筛选项
    fun removeFilter(filter: EventFilter) {
        // Removes every filter equal to the argument. A null selection stays null.
        selectedFilters.value = selectedFilters.value?.filter { it != filter }
    }

    //批量设置筛选项
    fun setFilters(filters: List<EventFilter>) {
        selectedFilters.value = filters
    }

    //事件上报
    fun reportEventDetection(event: Event, detection: String?) {
        val params = mutableMapOf<String, String?>()
        params["event_id"] = event.id
        // The detection key is left out entirely, rather than stored as null, when no detection is
        // given.
        detection?.run {
            params["detection"] = this
        }

        // There is no main-thread hop here because both callbacks are empty.
        val disposable = EventService
            .reportDetection(params)
            .subscribeOn(Schedulers.io())
            .checkResponse()
            .withHttpTag()
            .subscribe({

            }, {

            })
        disposable.addTo(disposables)
    }

    //同步设备时间
    fun syncDeviceTime(date: String, onResult: (Result<Unit>) -> Unit) {
        // This takes the first selected device filter's value. With none selected it reports a
        // failure through onResult.
        val deviceSN = selectedFilters.value?.firstOrNull { it.type == EventFilter.Type.DEVICE }?.value
            ?: return onResult(Result.failure(IllegalStateException("No device selected")))
        // rawOffset is in milliseconds and ignores daylight saving, so UTC+8 sends 28,800,000.
        val timeZone = TimeZone.getDefault().rawOffset.toLong()
        val disposable = EventService
            .syncTime(deviceSN, date, timeZone)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkResponse()
            .withHttpTag("EventListHttp")
            //发送订阅
            .subscribe({
                // onResult runs first. The same date string is then pushed as a setting to the
                // device whose time was synced.
                onResult(Result.success(Unit))
                //同步后，推送设置
                pushDeviceSetting(deviceSN, date)
            }, {
                //失败回调
                onResult(Result.failure(it))
            })
        disposable.addTo(disposables)
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing stops pending requests, so no callback reaches a screen that is already gone.
        disposables.clear()
    }

    /**
     * Builds the filter list in a fixed order: a devices placeholder, one DEVICE filter per
     * device, an event-type placeholder, and then the event types.
     */
    private fun buildFilterOptions(deviceList: List<Device>): List<EventFilter> {
        val filters = mutableListOf<EventFilter>()
        filters.add(
            EventFilter(
                EventFilter.Type.PLACEHOLDER,
                StringResolver.getString(StringRes.events_list_devices),
                ""
            )
        )

        val eventTypes = mutableListOf<EventFilter>()
        val newDeviceList = mutableListOf<Device>()
        deviceList.forEach {
            // A B0210 device is not listed itself. Its pairedDevices are listed in its place, and
            // nothing is added when that list is null.
            if (it.type == DeviceType.B0210) {
                if (it.pairedDevices != null) {
                    newDeviceList.addAll(it.pairedDevices)
                }
            } else {
                newDeviceList.add(it)
            }
        }

        // Event types form a union across devices in first-seen order. For example, Y0110 followed
        // by W0001 gives MOTION, CALL, HUMAN, DISMOUNT_ALERT.
        newDeviceList.map { device ->
            when (device.type) {
                DeviceType.W0001 -> {
                    eventTypes.addFilterIfAbsent(EventFilter.EVENT_TYPE_MOTION)
                    eventTypes.addFilterIfAbsent(EventFilter.EVENT_TYPE_CALL)
                    eventTypes.addFilterIfAbsent(EventFilter.EVENT_TYPE_DISMOUNT_ALERT)
                    eventTypes.addFilterIfAbsent(EventFilter.EVENT_TYPE_HUMAN)
                }

                DeviceType.Y0910, DeviceType.Y0510, DeviceType.Y0310 -> {
                    eventTypes.addFilterIfAbsent(EventFilter.EVENT_TYPE_MOTION)
                    eventTypes.addFilterIfAbsent(EventFilter.EVENT_TYPE_HUMAN)
                    eventTypes.addFilterIfAbsent(EventFilter.EVENT_TYPE_BABY_CRY)
                }

                DeviceType.Y0210 -> {
                    eventTypes.addFilterIfAbsent(EventFilter.EVENT_TYPE_MOTION)
                    eventTypes.addFilterIfAbsent(EventFilter.EVENT_TYPE_CALL)
                    eventTypes.addFilterIfAbsent(EventFilter.EVENT_TYPE_DISMOUNT_ALERT)
                    eventTypes.addFilterIfAbsent(EventFilter.EVENT_TYPE_HUMAN)
                }

                DeviceType.Y0410 -> {
                    eventTypes.addFilterIfAbsent(EventFilter.EVENT_TYPE_MOTION)
                    eventTypes.addFilterIfAbsent(EventFilter.EVENT_TYPE_DISMOUNT_ALERT)
                    eventTypes.addFilterIfAbsent(EventFilter.EVENT_TYPE_HUMAN)
                }

                DeviceType.Y0110 -> {
                    eventTypes.addFilterIfAbsent(EventFilter.EVENT_TYPE_MOTION)
                    eventTypes.addFilterIfAbsent(EventFilter.EVENT_TYPE_CALL)
                    eventTypes.addFilterIfAbsent(EventFilter.EVENT_TYPE_HUMAN)
                }

                else -> {

                }
            }
            // Each DEVICE filter shows the device's name and carries its serial number as its
            // value, which is what loadEvents sends.
            filters.add(
                EventFilter(
                    EventFilter.Type.DEVICE,
                    device.name,
                    device.sn
                )
            )
        }
        filters.add(
            EventFilter(
                EventFilter.Type.PLACEHOLDER,
                StringResolver.getString(StringRes.events_list_event_type),
                ""
            )
        )
        filters.addAll(eventTypes)
        return filters
    }

    private fun MutableList<EventFilter>.addFilterIfAbsent(eventFilter: EventFilter) {
        // Duplicates are detected by name, not by equality.
        if (!this.any { it.name == eventFilter.name }) {
            add(eventFilter)
        }
    }

    /**
     * Returns true only when it removes the profile filter. For example, [P(S1), D(S1)] keeps P
     * and returns false; [P(S1), D(S2)] and [P(S1), D(S1), D(S2)] both drop P and return true.
     */
    fun removeRedundantFilter(): Boolean {
        selectedFilters.value?.let { filters ->
            val profileFilter = filters.firstOrNull { it.profileId != null } ?: return false
            val deviceFilter =
                selectedFilters.value?.firstOrNull { it.value == profileFilter.value && it.type == EventFilter.Type.DEVICE }
            // The profile filter counts as redundant when no selected DEVICE filter has the same
            // value.
            if (deviceFilter == null) {
                selectedFilters.value = selectedFilters.value?.filter { it != profileFilter }
                return true
            }

            val deviceFilters = selectedFilters.value?.filter { it.type == EventFilter.Type.DEVICE }
            // It also counts as redundant when more than one device is selected, even if one of
            // them matches the profile.
            if (deviceFilters != null && deviceFilters.size > 1) {
                selectedFilters.value = selectedFilters.value?.filter { it != profileFilter }
                return true
            }
        }

        return false
    }
}
