/*
 * Glide target that copies a loaded face image file to faceImage/<faceName>.png, replacing any
 * earlier copy, then gives that path and the event's timestamp to the timeline.
 */
package com.belvivik.android.store.devices.live.playback

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.belvivik.android.store.model.bean.PlaybackEvent
import com.belvivik.android.store.util.UtilFile
import java.io.File

class FaceImageTarget(
    private val faceName: String,
    private val event: PlaybackEvent,
    private val fragment: PlaybackFragment,
) : SimpleTarget<File>() {
    override fun onResourceReady(resource: File, transation: Transition<in File>?) {
        val targetFaceImage = "${
            UtilFile.getFileDir(dirName = "faceImage")
        }/$faceName.png"
        val copyFaceImage = File(resource.getPath())
        // If the loaded file is missing, nothing is copied, yet the path is still passed on.
        if (copyFaceImage.exists()) {
            copyFaceImage.copyTo(File(targetFaceImage), true)
        }
        event.timestamp?.let {
            fragment._binding?.timeline?.setProfiles(targetFaceImage, it)
        }
    }
}
