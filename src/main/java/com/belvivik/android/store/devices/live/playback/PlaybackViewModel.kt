/*
 * Holds the playback state for one device: the record list, the current record, the selected day
 * and time, and the device's connection values. It converts between millisecond times and
 * second-based record timestamps, and finds which record covers a given time or follows the
 * current one. The plain var fields are set through the extension accessors at the end of the
 * file.
 */
package com.belvivik.android.store.devices.live.playback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.VideoRecord
import com.belvivik.android.store.widget.timeline.VideoTimelineAdapter
import com.belvivik.p2p.P2PConnectParams
import io.reactivex.disposables.CompositeDisposable
import kotlin.properties.Delegates

class PlaybackViewModel : ViewModel() {
	private val disposables: CompositeDisposable = CompositeDisposable()

	companion object {

	}

	override fun onCleared() {
		super.onCleared()
		// Clears the subscriptions collected in disposables when the ViewModel is destroyed.
		disposables.clear()
	}

	var records: List<VideoRecord>? = null
	var indexLiveData: MutableLiveData<Int> = MutableLiveData(0)
	var timelineAdapter: VideoTimelineAdapter? = null
	var currentRecord: VideoRecord? = null
	// CalendarDay (material-calendarview 1.4.3) counts months from 0, DateUtils.createDate from 1.
	var dayLiveData = MutableLiveData(CalendarDay.today())
	var timeLiveData = MutableLiveData(System.currentTimeMillis())
	/**
	 * Record timestamps are in seconds, so timestamp 1000 with time 5000 gives 1005000 ms; without
	 * a current record it returns 0.
	 */
	fun toAbsoluteTime(time: Long): Long {
		val record = currentRecord ?: return 0L
		return record.timestamp.toLong() * 1000 + time
	}

	fun toRelativeOffset(time: Long): Int {
		val record = currentRecord ?: return 0
		// Turns milliseconds into whole seconds and subtracts the record's start, so 1005000 with
		// timestamp 1000 gives 5.
		return if (time.toInt() == 0) 0 else (time / 1000).toInt() - record.timestamp
	}

	// Returns the record to play after the current one and the time to start it at (0 for its beginning)
	fun findNextRecord(): Pair<VideoRecord?, Long> {
		val list = records ?: return (null to 0L)
		if (list.isEmpty()) {
			return (null to 0L)
		}
		val record = currentRecord ?: return (null to 0L)
		val index = list.indexOf(record)
		if (index == list.size - 1) {
			return (null to 0L)
		}
		// Probes 100 ms past the current record's end. The returned time reduces to that end in
		// milliseconds: for a current record at 100 s lasting 60 s and a next record at 150 s
		// covering 160 s, it returns 160000.
		val nextRecord = findRecordAt((record.timestamp + record.duration) * 1000L + 100)
		if (nextRecord != null) {
			return nextRecord to ((record.timestamp + record.duration - nextRecord.timestamp) * 1000L + nextRecord.timestamp * 1000L)
		}
		val nextIndex = index + 1
		if (nextIndex < list.size) {
			return list[nextIndex] to 0L
		}
		return (null to 0L)
	}

	// Among the records covering the given time, picks the one that runs longest past it
	fun findRecordAt(time: Long): VideoRecord? {
		// Integer division drops the milliseconds, and both ends of each record's range count as
		// covered.
		val seconds = time / 1000
		val results = records?.filter { seconds >= it.timestamp && seconds <= it.timestamp + it.duration }
		var record: VideoRecord? = null
		// Because the comparison is strict and starts from 0, a record ending exactly at the
		// probed second is never chosen, and ties keep the earlier record in list order.
		var maxOffset = 0L
		results?.forEach {
			val currentOffsetInSec = it.timestamp + it.duration - seconds
			if (currentOffsetInSec > maxOffset) {
				maxOffset = currentOffsetInSec
				record = it
			}
		}
		return record
	}

	/**
	 * Delegates.notNull throws IllegalStateException if these fields are read before they are set.
	 */
	var deviceId: String by Delegates.notNull()
	var connectParams: P2PConnectParams by Delegates.notNull()
	var deviceType: DeviceType by Delegates.notNull()
}

// The accessor forms the playback screen calls
fun PlaybackViewModel.getCurrentRecord() = currentRecord
fun PlaybackViewModel.setCurrentRecord(record: VideoRecord?) { currentRecord = record }
fun PlaybackViewModel.setRecords(list: List<VideoRecord>) { records = list }
fun PlaybackViewModel.getDeviceType() = deviceType
fun PlaybackViewModel.setDeviceId(id: String) { deviceId = id }
fun PlaybackViewModel.setConnectParams(params: P2PConnectParams) { connectParams = params }
fun PlaybackViewModel.setDeviceType(type: DeviceType) { deviceType = type }
fun PlaybackViewModel.getSelectedDate() = dayLiveData
val VideoRecord.filePath get() = getFilePath()
