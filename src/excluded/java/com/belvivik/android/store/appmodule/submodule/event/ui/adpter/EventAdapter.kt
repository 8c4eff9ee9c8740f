/*
 * Binds a sectioned list of events for a RecyclerView. Header rows show a title and a delete-all
 * button, and showDeleteAll decides whether that button is visible. Item rows get a full bind in
 * convert: cover, face image, kind icon and label, device, time, play state and duration. Partial
 * updates go through convertPayloads, which reapplies only the edit and selection look. Both paths
 * take their dimming from getItemAlpha, so the two stay consistent.
 */
package com.belvivik.android.store.appmodule.submodule.event.ui.adpter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.model.bean.EventEntity
import com.belvivik.android.store.model.faceProfileImageUrl
import com.belvivik.android.store.model.getDeviceName
import com.belvivik.android.store.model.imageUrl
import com.belvivik.android.store.model.isOwned
import com.belvivik.android.store.other.util.StringResolver

import date.format

import image.ProfileImageTransformation

import java.util.Date

class EventAdapter(data: MutableList<EventEntity>, var fragment: Fragment) : BaseSectionQuickAdapter<EventEntity, BaseViewHolder>(R.layout.item_event, R.layout.view_section_header_event, data) {

    /**
     * Resolved once when the adapter is built, then reused in every row's content text.
     */
    private val fromText = StringResolver.resolve(R.string.events_list_from)

    /**
     * Read only in convertHead, so a change shows only on headers bound after it, for example
     * after the list is refreshed.
     */
    private var showDeleteAll = false

    override fun convert(helper: BaseViewHolder, item: EventEntity) {
        val cover = helper.getView<ImageView>(R.id.cover_iv)
        Glide.with(fragment).load(item.t.imageUrl)
                .placeholder(R.drawable.ic_placeholder_default)
                .into(cover)

        val faceImgIv = helper.getView<ImageView>(R.id.faceImgIv)
        val profileUrl = item.t.faceProfileImageUrl
        if (profileUrl != null) {
            Glide.with(fragment).load(profileUrl).transform(ProfileImageTransformation()).into(faceImgIv)
        } else {
            // Clears the view so a recycled row does not keep the previous event's face.
            faceImgIv.setImageResource(0)
        }

        // Kinds 1 to 5 each map to an icon, and any other kind gets resource 0, which leaves the
        // icon empty.
        helper.setImageResource(R.id.kind_iv, when (item.t.kind) {
            1 -> R.drawable.svg_ic_event_history_call
            2 -> R.drawable.ic_events_motion
            3 -> R.drawable.svg_ic_event_history_dismount
            4 -> R.drawable.svg_ic_event_passed_by
            5 -> R.drawable.svg_ic_baby_cry
            else -> 0
        }).setAlpha(R.id.kind_iv, getItemAlpha(item))

        helper.setText(R.id.kind_tv, when (item.t.kind) {
            1 -> StringResolver.resolve(R.string.events_list_call)
            2 -> StringResolver.resolve(R.string.events_list_motion)
            3 -> StringResolver.resolve(R.string.events_list_dismount_alert)
            4 -> StringResolver.resolve(R.string.events_list_human)
            5 -> StringResolver.resolve(R.string.events_list_baby_cry)
            else -> ""
        })
                .setTextColor(R.id.kind_tv, if (item.isEditing || !item.isSelected) {
                    Color.parseColor("#111111")
                } else {
                    Color.parseColor("#6FBEC2")
                })
                .setAlpha(R.id.kind_tv, getItemAlpha(item))
                .setText(R.id.content_tv, "$fromText ${item.t.getDeviceName()}")
                .setAlpha(R.id.content_tv, getItemAlpha(item))
                .setText(R.id.date_tv, item.t.timestamp.toLongOrNull()?.let {
                            val date = Date(it * 1000)
                            date.format("HH:mm:ss")
                        })
                .setAlpha(R.id.date_tv, getItemAlpha(item))
                .setImageResource(R.id.play_iv, if (item.isPlaying) {
                    R.drawable.svg_ic_navi_event_pause
                } else {
                    R.drawable.svg_ic_navi_event_play
                })
                .setTag(R.id.play_iv, item.t.id)
                .setText(R.id.duration_tv, formatDuration(item.t.duration))
                .setGone(R.id.permission_view, if (item.isEditing) !item.t.isOwned else false)
                .setGone(R.id.checkbox, item.isEditing)
                .setGone(R.id.unavailableTv, !item.isVideoAvailable)
                .addOnClickListener(R.id.itemLayout, R.id.delTv)

        val checkBox = helper.getView<View>(R.id.checkbox)
        checkBox.isSelected = item.isSelected
    }

    override fun convertHead(helper: BaseViewHolder, item: EventEntity) {
        helper.setText(R.id.title_tv, item.header)
                .setGone(R.id.deleteAllBtn, showDeleteAll)
                .addOnClickListener(R.id.deleteAllBtn)
    }

    fun setShowDeleteAll(show: Boolean) {
        showDeleteAll = show
    }

    /**
     * Updates only colours, alpha, visibility and the checkbox. Images, texts and the play icon
     * keep what convert last set.
     */
    override fun convertPayloads(helper: BaseViewHolder, item: EventEntity?, payloads: MutableList<Any>) {
        super.convertPayloads(helper, item, payloads)
        if (item == null) {
            return
        }
        // Entries without a t value stop here, so none of the fields below are read.
        item.t ?: return
        helper.setAlpha(R.id.kind_iv, getItemAlpha(item))
                .setTextColor(R.id.kind_tv, if (item.isEditing || !item.isSelected) {
                    Color.parseColor("#111111")
                } else {
                    Color.parseColor("#6FBEC2")
                })
                .setAlpha(R.id.kind_tv, getItemAlpha(item))
                .setAlpha(R.id.content_tv, getItemAlpha(item))
                .setAlpha(R.id.date_tv, getItemAlpha(item))
                .setGone(R.id.permission_view, if (item.isEditing) !item.t.isOwned else false)
                .setGone(R.id.checkbox, item.isEditing)
                .setGone(R.id.unavailableTv, !item.isVideoAvailable)

        val checkBox = helper.getView<View>(R.id.checkbox)
        checkBox.isSelected = item.isSelected
    }

    /**
     * Gives 0.5 while editing an unowned event, 0.5 whenever the video is unavailable, and 1
     * otherwise. A null item also gives 1.
     */
    fun getItemAlpha(item: EventEntity?): Float {
        if (item == null) {
            return 1f
        }
        var alpha = if (item.isEditing) {
            if (item.t.isOwned) {
                1f
            } else {
                0.5f
            }
        } else {
            1f
        }

        if (!item.isVideoAvailable) {
            alpha = 0.5f
        }

        return alpha
    }

    /**
     * Turns seconds into a mm:ss string, padding each part below 10. For example, 125 becomes
     * "02:05". Minutes are not capped, so 6000 becomes "100:00".
     */
    private fun formatDuration(duration: Long): String {
        val minutes = duration / 60
        val seconds = duration.rem(60)

        val min = if (minutes > 9) {
            minutes.toString()
        } else {
            "0$minutes"
        }
        val sec = if (seconds > 9) {
            seconds.toString()
        } else {
            "0$seconds"
        }

        return "$min:$sec"
    }

    /**
     * The base class handles the failed load first, then a short toast tells the user.
     */
    override fun loadMoreFail() {
        super.loadMoreFail()
        Toast.makeText(mContext, R.string.something_wrong, Toast.LENGTH_SHORT).show()
    }
}
