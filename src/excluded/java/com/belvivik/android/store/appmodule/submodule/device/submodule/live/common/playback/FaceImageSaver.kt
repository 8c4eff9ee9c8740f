/*
 * Glide target that takes a downloaded face image file and copies it into the faceImage cache
 * folder under the profile id. It then adds that cached image to the playback timeline at the
 * event's timestamp.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live.common.playback

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.belvivik.android.store.model.bean.PlaybackFaceBean
import com.belvivik.android.wuuklib.util.UtilFile
import java.io.File

class FaceImageSaver(
    private val profileId: String,
    private val bean: PlaybackFaceBean,
    private val fragment: PlaybackFragment
) : SimpleTarget<File>() {
    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
        val imageUrl =
            UtilFile.getCacheFilePath(folderName = "faceImage") + "/" + profileId + ".png"
        val file = File(resource.path)
        if (file.exists()) {
            file.copyTo(File(imageUrl), true)
        }
        // Without a timestamp the image is still cached, but no profile marker is added.
        bean.timestamp?.let {
            fragment.binding?.timeLine?.setProfiles(imageUrl, it)
        }
    }
}
