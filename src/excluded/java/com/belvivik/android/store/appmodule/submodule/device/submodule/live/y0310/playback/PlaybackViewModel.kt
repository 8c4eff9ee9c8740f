/*
 * Holds the SD-card playback screen's state: the speed index, selected day and current time as
 * LiveData, plus a recording list fetched over P2P. loadPlaybackList requests a 12-hour window of
 * file info, decodes the raw bytes through parsePlaybackList and decodeTimestamp, and stores the
 * result in playbackList. findVideoAt records which entry covers a moment, and getNextVideo reads
 * that record, so findVideoAt must run first. downloadVideo reads the four notNull properties,
 * which must be assigned beforehand.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live.y0310.playback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import utils.Logger
import utils.addTo

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.belvivik.android.store.appmodule.submodule.device.submodule.live.y0310.playback.videodownload.P2PVideoDownload
import com.belvivik.android.store.model.bean.PlaybackBean
import com.belvivik.android.wuuklib.util.UtilFile
import com.belvivik.p2p.P2PVersion
import com.belvivik.p2p.model.DeviceType

import session.P2PSession

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import kotlin.properties.Delegates

class PlaybackViewModel : ViewModel() {
    private val disposables = CompositeDisposable()

    /**
     * Each notNull delegate throws IllegalStateException if its property is read before it is
     * assigned.
     */
    private val deviceIdDelegate = Delegates.notNull<String>()
    private val didDelegate = Delegates.notNull<String>()
    private val serverDelegate = Delegates.notNull<String>()
    private val p2pVersionDelegate = Delegates.notNull<P2PVersion>()

    var deviceId by deviceIdDelegate
    var did by didDelegate
    var server by serverDelegate
    var p2pVersion by p2pVersionDelegate

    /**
     * Index into getSpeedOptions; the initial 0 selects "1 X".
     */
    private val selectedSpeedIndex = MutableLiveData<Int>(0)
    fun getSpeedIndexData(): MutableLiveData<Int> = selectedSpeedIndex

    private val selectedDay = MutableLiveData<CalendarDay>(CalendarDay.x())
    fun getSelectedDayData(): MutableLiveData<CalendarDay> = selectedDay

    private val currentTime = MutableLiveData<Long>(System.currentTimeMillis())

    var playbackList : List<PlaybackBean>? = null

    /**
     * Written only by findVideoAt, and set to null when no entry matches.
     */
    private var currentVideo : PlaybackBean? = null

    fun getSpeedOptions(): List<String> {
        return listOf("1 X", "4 X", "8 X")
    }

    /**
     * @param time In seconds
     */
    fun loadPlaybackList(
        time: Long,
        sn: String,
        did: String,
        server: String,
        onSuccess: (List<PlaybackBean>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Uses the passed sn, did and server with a fixed V2 protocol, not the stored properties.
        // The window ends 12 × 60 × 60 = 43200 seconds after time.
        val subscription = P2PSession
            .create(sn, DeviceType.Y0310, did, server, P2PVersion.V2)
            .getSDFileInfo(time, time + 12 * 60 * 60)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                playbackList = parsePlaybackList(it)
                onSuccess(playbackList!!)
            }, { onError(it) })
        // Registered so that onCleared disposes it and its callbacks stop once the ViewModel is
        // cleared.
        subscription.addTo(disposables)
    }

    fun getCurrentTimeData(): MutableLiveData<Long> = currentTime

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun findVideoAt(timestamp: Long) : PlaybackBean? {
        // Milliseconds become seconds, and both ends of the range are inclusive. An entry at 1000
        // with duration 60 covers 1000 to 1060, so 1030500 ms matches it. The first matching entry
        // wins.
        val seconds = timestamp / 1000
        val result = playbackList?.find {
            it.timeStamp <= seconds && seconds <= (it.timeStamp + it.duration)
        }
        currentVideo = result
        return result
    }

    fun getNextVideo(): PlaybackBean? {
        if(playbackList == null || playbackList!!.size == 0 ) return null

        // indexOf compares with equals. A null currentVideo is not in the list, so this yields -1
        // and the method returns null.
        val index = playbackList!!.indexOf(currentVideo)

        if(index == -1) return null

        val next = index + 1

        return if(next < playbackList!!.size){
            playbackList!![next]
        }else{
            null
        }
    }

    fun downloadVideo(videoBean: PlaybackBean, onSuccess: (String) -> Unit, onError: (Throwable) -> Unit){
        // An entry with timeStamp 1000, duration 60 and type 2 maps to /mnt/sd/1000_60_2.mov, and
        // the local file in the video directory gets the same name.
        val fileNameInSD = "${videoBean.timeStamp}_${videoBean.duration}_${videoBean.type}.mov"

        val remoteFilePath = "/mnt/sd/${fileNameInSD}"

        val localFilePath = "${UtilFile.getDirPath(dirName = "video")}/${fileNameInSD}"
        Logger.log("P2PVideoDownload","生成的url：${remoteFilePath}")
        Logger.log("P2PVideoDownload","生成的保存路径：${localFilePath}")

        val params = P2PVideoDownload.Params(
            deviceId,
            DeviceType.Y0310,
            did,
            server,
            p2pVersion,
            remoteFilePath,
            localFilePath
        )

        // Not added to disposables, so these callbacks can still run after onCleared.
        P2PVideoDownload.download(params, {
            Logger.log("P2PVideoDownload", "视频保存到了本地:$it")
            onSuccess(it) },
            {
                Logger.log("P2PVideoDownload", "报错了$it")
                onError(it) })
    }

    fun parsePlaybackList(videoList: ByteArray): List<PlaybackBean> {
        // 每个 Bean 用 6 个 Byte 表示, 解析成对应的 Bean 数据
        val result = mutableListOf<PlaybackBean>()

        val arrayList = mutableListOf<ByteArray>()
        var byteArray = ByteArray(6)
        var index = 0
        // Groups the bytes into 6-byte records. A trailing group shorter than 6 is never added, so
        // 13 input bytes yield 2 records.
        for ((counter, byte) in videoList.withIndex()) {
            byteArray[index++] = byte
            if ((counter + 1) % 6 == 0) {
                arrayList.add(byteArray)
                byteArray = ByteArray(6)
                index = 0
            }
        }
        for (byteItem in arrayList) {
            Logger.log("PlaybackViewModel", "看看内容:")
            val timestampEnded = byteItem.take(4).toByteArray()
            val timestamp = decodeTimestamp(timestampEnded)
            // Masked so the byte reads as unsigned, 0 to 255. The type byte is not masked, so it
            // converts to a value from -128 to 127.
            val duration = byteItem[4].toInt() and 0xff
            val type = byteItem[5]
            result.add(PlaybackBean(timestamp, duration.toInt(), type.toInt()))
            Logger.log("PlaybackViewModel", "拿到的时间戳:${timestamp}")
            Logger.log("PlaybackViewModel", "拿到的持续时间:${duration.toInt()}")
            Logger.log("PlaybackViewModel", "拿到类型:${type.toInt()}")
        }
        return result
    }

    // Little-endian 4-byte integer
    fun decodeTimestamp(byteArray: ByteArray): Int {
        var value = 0
        var i = 0
        while (i < 4) {
            val shift = i * 8
            // Infix calls group left to right, so this is (byte and 0xff) shl shift. Bytes 10 00
            // 00 00 give 16 and 00 01 00 00 give 256. A top byte of 0x80 or more makes the result
            // negative.
            value += byteArray[i].toInt() and 0xff shl shift
            i++
        }
        return value
    }


}
