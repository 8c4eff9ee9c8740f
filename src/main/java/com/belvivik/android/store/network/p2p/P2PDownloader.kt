/*
 * Downloads files from a camera-type device over one P2P connection and gives each download back
 * as an RxJava Single that emits the destination path. The public download methods build a request
 * that depends on the device type and wrap it in a Task. The Task is handed to a single-thread
 * executor, and every connection callback is also processed on that executor, so the task list is
 * changed from one thread only. At most MAX_TASKS tasks are sent at once; the others stay pending
 * and are started one per event. Response data is collected in a Task's buffer or fed into a
 * muxer. A completion status then calls finalizeFile to write the result before the Single
 * succeeds.
 */
package com.belvivik.android.store.network.p2p

import android.util.Log
import com.belvivik.android.store.model.DeviceType
import com.belvivik.media.MediaException
import com.belvivik.media.MediaMuxer
import com.belvivik.media.MediaUtil
import com.belvivik.p2p.P2PCallback
import com.belvivik.p2p.P2PCommand
import com.belvivik.p2p.P2PConnectParams
import com.belvivik.p2p.P2PConnectionManager
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PException.Companion.ERROR_UNSUPPORTED_DEVICE
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.P2PResponse
import app.util.JsonConverter
import app.util.optInteger
import app.util.toJsonObject
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.io.IOException
import java.net.URI
import java.net.URISyntaxException
import java.nio.file.Files
import java.util.concurrent.Executors
import okio.Buffer

/**
 * Registers itself as the connection's listener, so every response, request error and disconnect
 * for this connection comes back through the three overrides below.
 */
internal class P2PDownloader(
    private val deviceType: DeviceType,
    private val connectParams: P2PConnectParams,
) : P2PCallback {

    companion object {
        /**
         * Limit on tasks in RUNNING state; startPendingTasks counts running tasks against it
         * before it sends anything.
         */
        private const val MAX_TASKS = 10
    }

    /**
     * One request and the state of its output; filePath is the key that registerTask uses to merge
     * duplicate downloads, which is why emitter is mutable.
     */
    private class Task(
        val deviceType: DeviceType,
        val request: P2PRequest,
        val filePath: String,
        val destination: String,
        var emitter: SingleEmitter<String>,
    ) {

        enum class State { PENDING, RUNNING }

        var state = State.PENDING

        /**
         * Collects the chunks from data responses in arrival order; readByteArray in finalizeFile
         * drains it in one read.
         */
        private val buffer = Buffer()
        /**
         * Set only by openMuxer, which runs when a recording response reports the stream format;
         * until then the audio and video writes do nothing.
         */
        private var muxer: MediaMuxer? = null

        @Throws(MediaException::class, IOException::class)
        fun finalizeFile() {
            when (deviceType) {
                DeviceType.W0001 -> {
                    File(destination).writeBytes(buffer.readByteArray())
                }

                DeviceType.Y0210, DeviceType.Y0410 -> {
                    when (request.method) {
                        P2PCommand.Modern.videoFile() -> {
                            // The buffered raw video is written to a temp file because remux reads
                            // its input from a path.
                            val tempPath = Files.createTempFile(System.currentTimeMillis().toString(), "tmp")
                            Files.write(tempPath, buffer.readByteArray())

                            try {
                                // If remuxing throws, the raw bytes are copied to the destination
                                // unchanged, so the download still succeeds; the finally block
                                // removes the temp file in both cases.
                                MediaUtil.remux(tempPath.toAbsolutePath().toString(), null, destination, "mov")
                            } catch (e: Exception) {
                                File(destination).writeBytes(Files.readAllBytes(tempPath))
                            } finally {
                                Files.deleteIfExists(tempPath)
                            }
                        }

                        P2PCommand.Modern.imageFile() -> {
                            File(destination).writeBytes(buffer.readByteArray())
                        }
                    }
                }

                DeviceType.Y0110, DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0910 -> {
                    when (request.method) {
                        P2PCommand.Extended.snapshot(),
                        P2PCommand.Extended.imageValue(),
                        P2PCommand.Extended.faceFeature(),
                        P2PCommand.Extended.faceProfile(),
                        P2PCommand.Extended.faceSearch(),
                        P2PCommand.Extended.progress() -> {
                            File(destination).writeBytes(buffer.readByteArray())
                        }

                        P2PCommand.Extended.startRecording() -> {
                            // Recording data was already written by the muxer, so closing it is
                            // what completes the file; with no muxer the -1000 default is
                            // negative, so a MediaException is thrown and the caller reports an
                            // error instead of success.
                            val r = muxer?.close() ?: -1000
                            if (r < 0) {
                                throw MediaException(r, "MediaMuxer.close")
                            }
                        }
                    }
                }

                else -> Unit
            }
        }

        /**
         * Only recording tasks on the Extended devices have on-disk state to clean up: the muxer
         * is closed and the partial destination file is deleted. For other tasks the buffer is
         * simply dropped along with the task.
         */
        fun abort() {
            when (deviceType) {
                DeviceType.Y0110, DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0910 -> {
                    if (request.method == P2PCommand.Extended.startRecording()) {
                        muxer?.close()

                        try {
                            File(destination).delete()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                else -> Unit
            }
        }

        fun openMuxer(width: Int, height: Int, fps: Int) {
            // The muxer is stored before open() is called, so later writes and close() use this
            // instance.
            MediaMuxer(destination, width, height, fps).also { muxer = it }.open()
        }

        fun appendData(data: ByteArray) {
            buffer.write(data)
        }

        fun writeAudio(packet: ByteArray, pts: Long) {
            muxer?.writeAudioPacket(packet, pts)
        }

        fun writeVideo(packet: ByteArray, pts: Long) {
            muxer?.writeVideoPacket(packet, pts)
        }

    }

    /**
     * Holds pending and running tasks in enqueue order; all reads and writes happen on the
     * executor thread.
     */
    private val tasks = mutableListOf<Task>()
    /**
     * The single worker thread serialises task registration and callback handling, so the list
     * needs no locking.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor()
    /**
     * The connection is opened when the object is built; init then attaches this object as its
     * callback.
     */
    private val connection = P2PConnectionManager.connect(connectParams)

    init {
        connection.addListener(this)
    }

    /**
     * A task with the same filePath is not sent again: the earlier subscriber gets an
     * IllegalStateException, and the new emitter takes over the running task. The new Task and its
     * request are dropped. For example, two downloadVideo calls for "a.mp4" share the key
     * "a.mp4.vid", so the second Single receives the first request's result.
     */
    private fun registerTask(emitter: SingleEmitter<String>, task: Task, filePath: String) {
        val existingIndex = tasks.indexOfFirst { it.filePath == filePath }

        if (existingIndex != -1) {
            tasks[existingIndex].emitter.onError(IllegalStateException("Task is executing"))
            tasks[existingIndex].emitter = emitter
        } else {
            tasks.add(task)
        }

        // Runs even in the duplicate case, where it may start a different pending task.
        startPendingTasks()
    }

    /**
     * Matches a response to its task by request id and ignores unknown ids. The status "r" decides
     * what happens: for Legacy and Modern, 3 leaves the task running and 4 completes it; for
     * Extended, 5 and 6 do the same. Any other value, including a missing "r" or a payload that is
     * not JSON, rejects the task with that code or -1000.
     */
    private fun handleResponse(response: P2PResponse) {
        val index = tasks.indexOfFirst { it.request.id == response.id }
        if (index == -1) {
            return
        }

        val task = tasks[index]
        val command = response.method

        // The captured index stays valid because nothing else changes the list on this thread
        // before the lambda runs.
        val rejectTask = { throwable: Throwable ->
            task.abort()
            task.emitter.onError(throwable)
            tasks.removeAt(index)
            startPendingTasks()
        }

        when (deviceType) {
            DeviceType.W0001 -> {
                when (command) {
                    P2PCommand.Legacy.video() -> {
                        val json = response.payload.toJsonObject()
                        val r = json?.optInteger("r")

                        when (r) {
                            3 -> return

                            4 -> {
                                try {
                                    task.finalizeFile()
                                    task.emitter.onSuccess(task.destination)
                                } catch (e: Exception) {
                                    task.emitter.onError(e)
                                }

                                // The task is removed whether finalizeFile succeeded or not, which
                                // frees its slot for the next pending task.
                                tasks.removeAt(index)
                                startPendingTasks()
                                return
                            }

                            else -> return rejectTask(P2PException(r ?: -1000))
                        }
                    }

                    // Chunks are appended in the order the callbacks arrive, so the file's byte
                    // order follows the delivery order.
                    P2PCommand.Legacy.data() -> task.appendData(response.payload)
                }
            }

            DeviceType.Y0210, DeviceType.Y0410 -> {
                when (command) {
                    P2PCommand.Modern.videoFile(), P2PCommand.Modern.imageFile() -> {
                        val json = response.payload.toJsonObject()
                        val r = json?.optInteger("r")

                        when (r) {
                            3 -> return

                            4 -> {
                                try {
                                    task.finalizeFile()
                                    task.emitter.onSuccess(task.destination)
                                } catch (e: Exception) {
                                    task.emitter.onError(e)
                                }

                                tasks.removeAt(index)
                                startPendingTasks()
                                return
                            }

                            else -> return rejectTask(P2PException(r ?: -1000))
                        }
                    }

                    P2PCommand.Modern.data() -> task.appendData(response.payload)
                }
            }

            DeviceType.Y0110, DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0910 -> {
                when (command) {
                    P2PCommand.Extended.startRecording() -> {
                        val json = response.payload.toJsonObject()
                        val r = json?.optInteger("r")

                        when (r) {
                            // For recording, status 5 carries a "d" object with width, height and
                            // fps, and these open the muxer at the destination. json!! holds here
                            // because a non-null r can only come from a non-null json.
                            5 -> json!!.getJSONObject("d").let { d ->
                                val width = d.getInt("width")
                                val height = d.getInt("height")
                                val fps = d.getInt("fps")
                                task.openMuxer(width, height, fps)
                            }

                            // Status 6 ends the recording; finalizeFile closes the muxer, and a
                            // negative close result turns into an error on the Single.
                            6 -> {
                                try {
                                    task.finalizeFile()
                                    task.emitter.onSuccess(task.destination)
                                } catch (e: Exception) {
                                    task.emitter.onError(e)
                                }

                                tasks.removeAt(index)
                                startPendingTasks()
                                return
                            }

                            else -> return rejectTask(P2PException(r ?: -1000))
                        }
                    }

                    P2PCommand.Extended.snapshot(),
                    P2PCommand.Extended.imageValue(),
                    P2PCommand.Extended.faceFeature(),
                    P2PCommand.Extended.faceProfile(),
                    P2PCommand.Extended.faceSearch(),
                    P2PCommand.Extended.progress() -> {
                        val json = response.payload.toJsonObject()
                        val r = json?.optInteger("r")

                        when (r) {
                            // For one-shot Extended commands, 5 only acknowledges the request; the
                            // data arrives through data responses.
                            5 -> return

                            6 -> {
                                try {
                                    task.finalizeFile()
                                    task.emitter.onSuccess(task.destination)
                                } catch (e: Exception) {
                                    task.emitter.onError(e)
                                }

                                tasks.removeAt(index)
                                startPendingTasks()
                                return
                            }

                            else -> return rejectTask(P2PException(r ?: -1000))
                        }
                    }

                    // Extended data responses skip the status handling and go straight into the
                    // task's buffer.
                    P2PCommand.Extended.data() -> {
                        return task.appendData(response.payload)
                    }

                    P2PCommand.Extended.audio() -> {
                        // Payload holds the timestamp followed by the packet bytes
                        Buffer().also {
                            it.write(response.payload)
                            // Okio reads the first 8 bytes as a big-endian long and the rest as
                            // the packet, so a 108-byte payload gives a pts and a 100-byte packet.
                            // A payload shorter than 8 bytes makes readLong throw.
                            val pts = it.readLong()
                            val packet = it.readByteArray()
                            task.writeAudio(packet, pts)
                        }
                    }

                    // Same layout as audio; packets that arrive before status 5 opens the muxer
                    // are dropped by the null-safe write.
                    P2PCommand.Extended.video() -> {
                        Buffer().also {
                            it.write(response.payload)
                            val pts = it.readLong()
                            val packet = it.readByteArray()
                            task.writeVideo(packet, pts)
                        }
                    }
                }
            }

            else -> return
        }
    }

    /**
     * A failed request gets the same cleanup as a rejected response: abort, error, remove, then
     * start the next pending task.
     */
    private fun handleRequestError(error: P2PException, request: P2PRequest) {
        val index = tasks.indexOfFirst { it.request.id == request.id }
        if (index == -1) {
            return
        }

        val task = tasks[index]
        task.abort()
        task.emitter.onError(error)
        tasks.removeAt(index)
        startPendingTasks()
    }

    /**
     * Every RUNNING task is aborted and failed with the disconnect error. PENDING tasks stay
     * queued, and startPendingTasks then sends the first of them through the same connection
     * object.
     */
    private fun handleDisconnect(error: P2PException) {
        tasks.forEach { task ->
            if (task.state == Task.State.RUNNING) {
                task.abort()
                task.emitter.onError(error)
            }
        }

        // Removal happens after the loop so the list is not changed while forEach walks it.
        tasks.removeAll { it.state == Task.State.RUNNING }
        startPendingTasks()
    }

    // P2PCallback

    override fun onResponse(response: P2PResponse) = executor.execute { handleResponse(response) }

    /**
     * Each callback moves to the executor, so handlers never run at the same time as registerTask
     * or each other.
     */
    override fun onRequestError(request: P2PRequest, error: P2PException) =
        executor.execute { handleRequestError(error, request) }

    override fun onConnectionClosed(error: P2PException) = executor.execute { handleDisconnect(error) }

    // P2PDownloader

    private fun enqueue(request: P2PRequest, filePath: String, destination: String, emitter: SingleEmitter<String>) {
        // The Task is built on the caller's thread, but the list is changed only inside the
        // executor job.
        val task = Task(deviceType, request, filePath, destination, emitter)
        executor.execute { registerTask(emitter, task, filePath) }
    }

    /**
     * Starts at most one pending task per call. If twelve downloads are registered quickly, each
     * registerTask starts one, so ten run and the last two wait until completions free slots.
     */
    private fun startPendingTasks() {
        tasks.firstOrNull { it.state == Task.State.PENDING }?.let { task ->
            val running = tasks.count { it.state == Task.State.RUNNING }
            if (running < MAX_TASKS) {
                task.state = Task.State.RUNNING
                connection.send(task.request)
            }
        }
    }

    private fun download(request: P2PRequest, filePath: String, destination: String): Single<String> {
        // enqueue runs at each subscription, not when download is called, and it reuses the
        // request object, and so the request id, that the caller built.
        return Single.create { emitter -> enqueue(request, filePath, destination, emitter) }
    }

    fun downloadAudio(request: P2PRequest, destination: String): Single<String> {
        Log.i("P2PDownloader", "[${connectParams.deviceId}] Download audio: $request")
        // The task key is the empty string, so two audio downloads at once hit the duplicate rule
        // in registerTask. Results are delivered on the Android main thread.
        return download(request, "", destination).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The URISyntaxException can only come from parsing filePath for Y0110 and Y0910.
     */
    @Throws(URISyntaxException::class)
    fun downloadImage(filePath: String, destination: String): Single<String> {
        Log.i("P2PDownloader", "[${connectParams.deviceId}] Download image: $filePath")

        // Y0210 and Y0410 use the Modern image command and Y0310 and Y0510 the Extended image
        // value. Y0110 and Y0910 pick a command from the path. Any other type, W0001 included,
        // returns an error Single without sending anything.
        val request = when (deviceType) {
            DeviceType.Y0210, DeviceType.Y0410 -> P2PRequest(
                RequestIdGenerator.nextRequestId(),
                P2PCommand.Modern.imageFile(),
                JsonConverter.toJsonBytes(mapOf("value" to filePath)),
            )

            DeviceType.Y0310, DeviceType.Y0510 -> P2PRequest(
                RequestIdGenerator.nextRequestId(),
                P2PCommand.Extended.imageValue(),
                JsonConverter.toJsonBytes(mapOf("value" to filePath)),
            )

            DeviceType.Y0110, DeviceType.Y0910 -> {
                val uri = URI(filePath)
                // The leading slash gives an empty first element: "/face/12/34" splits into ["",
                // "face", "12", "34"], 4 parts, so it becomes a faceFeature request with
                // profile_id "12" and feature_id "34". "/face_profile/7" gives 3 parts, and "7"
                // becomes the faceProfile value.
                val fragments = uri.path.split("/")

                // Face images are addressed as /face_profile/<value> or /face/<profile_id>/<feature_id>;
                // any other path is requested as a plain image value

                if (fragments.count() < 2) {
                    // A path with no slash, such as "x", splits into one part and is rejected with
                    // the unsupported-device code.
                    return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
                }

                when (fragments[1]) {
                    "face_profile" -> {
                        if (fragments.count() != 3) {
                            return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
                        }

                        P2PRequest(
                            RequestIdGenerator.nextRequestId(),
                            P2PCommand.Extended.faceProfile(),
                            JsonConverter.toJsonBytes(mapOf("value" to fragments[2])),
                        )
                    }

                    "face" -> {
                        if (fragments.count() != 4) {
                            return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
                        }

                        P2PRequest(
                            RequestIdGenerator.nextRequestId(),
                            P2PCommand.Extended.faceFeature(),
                            JsonConverter.toJsonBytes(
                                mapOf(
                                    "profile_id" to fragments[2],
                                    "feature_id" to fragments[3],
                                )
                            ),
                        )
                    }

                    else -> {
                        // Falls back to the Extended image value with the full original filePath
                        // rather than only the URI path.
                        P2PRequest(
                            RequestIdGenerator.nextRequestId(),
                            P2PCommand.Extended.imageValue(),
                            JsonConverter.toJsonBytes(mapOf("value" to filePath)),
                        )
                    }
                }
            }

            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }

        // The ".img" suffix keeps an image key apart from the ".vid" key for the same path.
        return download(request, "$filePath.img", destination).observeOn(AndroidSchedulers.mainThread())
    }

    fun downloadVideo(filePath: String, destination: String): Single<String> {
        Log.i("P2PDownloader", "[${connectParams.deviceId}] Download video: $filePath")

        val request = when (deviceType) {
            DeviceType.W0001 -> P2PRequest(
                RequestIdGenerator.nextRequestId(),
                P2PCommand.Legacy.video(),
                JsonConverter.toJsonBytes(mapOf("n" to filePath)),
            )

            DeviceType.Y0210, DeviceType.Y0410 -> P2PRequest(
                RequestIdGenerator.nextRequestId(),
                P2PCommand.Modern.videoFile(),
                JsonConverter.toJsonBytes(mapOf("filename" to filePath)),
            )

            // On Extended devices a video is fetched as a recording: the responses feed audio and
            // video packets into the muxer instead of the byte buffer.
            DeviceType.Y0110, DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0910 -> P2PRequest(
                RequestIdGenerator.nextRequestId(),
                P2PCommand.Extended.startRecording(),
                JsonConverter.toJsonBytes(mapOf("filename" to filePath, "start" to 0, "interval" to 0)),
            )

            else -> return Single.error(P2PException(ERROR_UNSUPPORTED_DEVICE, "Unsupported device"))
        }

        // Results are delivered on the Android main thread, like the other public download
        // methods.
        return download(request, "$filePath.vid", destination).observeOn(AndroidSchedulers.mainThread())
    }

}
