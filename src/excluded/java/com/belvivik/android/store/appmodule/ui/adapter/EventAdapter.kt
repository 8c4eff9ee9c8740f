/*
 * Binds a sectioned event list: header rows show a title, and item rows show a thumbnail, kind
 * icon and label, device name, time, play state, duration and edit-mode controls. convert does the
 * full bind, while convertPayloads handles partial updates, reloading only the cover image for an
 * "updateImg" payload and otherwise re-applying just the edit and selection styling. In edit mode,
 * events whose isOwned() is false are dimmed to half alpha and show permission_view. Thumbnails go
 * through EventImgLoaderManager, and Glide loads are tied to the given fragment.
 */
package com.belvivik.android.store.appmodule.ui.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.appmodule.submodule.event.p2pimageloader.EventImgLoaderManager
import com.belvivik.android.store.model.Event
import com.belvivik.android.store.model.getDeviceName
import com.belvivik.android.store.model.getImageUrl
import com.belvivik.android.store.model.isOwned
import vc.format
import java.util.Date

class EventAdapter(data: List<EventEntity>, val fragment: Fragment) :
    BaseSectionQuickAdapter<EventEntity, BaseViewHolder>(
        R.layout.item_event,
        R.layout.view_section_header_event,
        data
    ) {

    override fun convert(helper: BaseViewHolder, item: EventEntity) {
        EventImgLoaderManager.loadThumbnail(item.t, helper.getView<ImageView>(R.id.cover_iv), fragment, this, helper.position)

        // Kinds 1 to 4 map to call, motion, dismount and passed-by icons; any other kind passes
        // resource 0, which leaves the icon without a drawable.
        helper.setImageResource(
            R.id.kind_iv, when (item.t.kind) {
                1 -> R.drawable.svg_ic_event_history_call
                2 -> R.drawable.svg_ic_event_history
                3 -> R.drawable.svg_ic_event_history_dismount
                4 -> R.drawable.svg_ic_event_passed_by
                else -> 0
            }
        ).setAlpha(
            R.id.kind_iv,
            if (item.isEditing) {
                if (item.t.isOwned()) 1f else 0.5f
            } else {
                1f
            }
        ).setText(
            R.id.kind_tv, when (item.t.kind) {
                1 -> "Call"
                2 -> "Motion"
                3 -> "Dismount alert"
                4 -> "Human"
                else -> ""
            }
        ).setTextColor(
            R.id.kind_tv,
            if (!item.isEditing && item.isSelected) Color.parseColor("#6FBEC2") else Color.parseColor("#111111")
        ).setAlpha(
            R.id.kind_tv,
            if (item.isEditing) {
                if (item.t.isOwned()) 1f else 0.5f
            } else {
                1f
            }
        ).setText(
                R.id.content_tv, "From ${item.t.getDeviceName()}"
        ).setAlpha(
                R.id.content_tv,
            if (item.isEditing) {
                if (item.t.isOwned()) 1f else 0.5f
            } else {
                1f
            }
        ).setText(
            R.id.date_tv,
            item.t.timestamp.toLongOrNull()?.let {
                Date(it * 1000).format("yyyy-MM-dd HH:mm")
            }
        ).setAlpha(
            R.id.date_tv,
            if (item.isEditing) {
                if (item.t.isOwned()) 1f else 0.5f
            } else {
                1f
            }
        ).setImageResource(
            R.id.play_iv,
            if (item.isPlaying) R.drawable.svg_ic_navi_event_pause else R.drawable.svg_ic_navi_event_play
        ).setTag(
                R.id.play_iv, item.t.id
        ).setText(
            R.id.duration_tv, formatDuration(item.t.duration)
        ).setGone(
            R.id.permission_view,
            item.isEditing && !item.t.isOwned()
        ).setGone(
            R.id.checkbox, item.isEditing
        ).getView<View>(
            R.id.checkbox
        ).isSelected = item.isSelected
    }

    override fun convertHead(helper: BaseViewHolder, item: EventEntity) {
        helper.setText(
            R.id.title_tv, item.header
        )
    }

    /**
     * Only the first payload is checked; any value other than "updateImg" re-applies the styling
     * from convert without rebinding text, the play icon or the thumbnail loader.
     */
    override fun convertPayloads(helper: BaseViewHolder, entity: EventEntity?, payloads: MutableList<Any>) {
        super.convertPayloads(helper, entity, payloads)

        entity?.let {
            // Header entries have a null t, so nothing is done for them.
            it.t?.let {
                if (payloads[0] == "updateImg") {
                    // If getImageUrl returns null, the cover keeps its current image.
                    it.getImageUrl()?.let {
                        Glide
                            .with(fragment)
                            .load(it)
                            .into(helper.getView<ImageView>(R.id.cover_iv))
                    }
                } else {
                    helper.setAlpha(
                        R.id.kind_iv,
                        if (entity.isEditing) {
                            if (it.isOwned()) 1f else 0.5f
                        } else {
                            1f
                        }
                    ).setTextColor(
                        R.id.kind_tv,
                        if (!entity.isEditing && entity.isSelected) Color.parseColor("#6FBEC2") else Color.parseColor("#111111")
                    ).setAlpha(
                        R.id.kind_tv,
                        if (entity.isEditing) {
                            if (it.isOwned()) 1f else 0.5f
                        } else {
                            1f
                        }
                    ).setAlpha(
                        R.id.content_tv,
                        if (entity.isEditing) {
                            if (it.isOwned()) 1f else 0.5f
                        } else {
                            1f
                        }
                    ).setAlpha(
                        R.id.date_tv,
                        if (entity.isEditing) {
                            if (it.isOwned()) 1f else 0.5f
                        } else {
                            1f
                        }
                    ).setGone(
                        R.id.permission_view,
                        entity.isEditing && !it.isOwned()
                    ).setGone(
                        R.id.checkbox, entity.isEditing
                    ).getView<View>(
                        R.id.checkbox
                    ).isSelected = entity.isSelected
                }
            }
        }
    }

    /**
     * Splits seconds into minutes and seconds and pads each to two digits: 125 gives "02:05", and
     * 3725 gives "62:05" because minutes are not capped at 59.
     */
    fun formatDuration(duration: Long): String {
        val min = duration / 60
        val sec = duration % 60

        val sb = StringBuilder()
        if (min > 9) sb.append(min.toString()) else sb.append(0.toString() + min)
        sb.append(':')
        if (sec > 9) sb.append(sec.toString()) else sb.append(0.toString() + sec)
        return sb.toString()
    }

}
