/*
 * Handles a loaded list of face events for playback. It shows the timeline, fills the event
 * adapter and marks each event on the timeline. It starts one face image download per profile id,
 * seeks the player to any pending timestamp, then hides loading. Each downloaded image reaches the
 * timeline later through FaceImageSaver.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live.common.playback

import android.view.View
import com.bumptech.glide.Glide
import com.belvivik.android.store.model.bean.PlaybackFaceBean
import com.belvivik.p2p.ConnectParams
import faceimage.FaceImageUrls

class TimestampsListHandler(
    private val fragment: PlaybackFragment
) : (List<PlaybackFaceBean>) -> Unit {
    override fun invoke(list: List<PlaybackFaceBean>) {
        // An empty list only hides loading; the timeline is left as it was and videoTimestamp is
        // kept.
        if (list.isEmpty()) {
            fragment.hideLoading()
            return
        }

        fragment.binding?.timelineLayout?.visibility = View.VISIBLE
        fragment.timelineEventAdapter.setNewData(list)

        for (bean in list) {
            fragment.binding?.timeLine?.setEvents(bean.timestamp, bean.duration)

            bean.profileId?.let {
                // The download finishes asynchronously, so profile markers may appear after this
                // method returns.
                Glide.with(fragment).asFile().load(
                    FaceImageUrls.getFaceImageUrl(
                        it, fragment.deviceId, fragment.deviceType, ConnectParams(
                            fragment.deviceId, fragment.did, fragment.server
                        )
                    )
                )
                    .into(FaceImageSaver(it, bean, fragment))
            }
        }

        fragment.videoTimestamp?.let {
            // The timestamp is multiplied by 1000 for seekTo, so 1700 becomes 1700000. It is then
            // cleared so the seek happens once. A value of 0 is skipped and left in place.
            if (it != 0L) {
                fragment.mViewModel.player.seekTo(it * 1000)
                fragment.videoTimestamp = null
            }
        }

        fragment.hideLoading()
    }
}
