/*
 * Binds a sectioned list of events: header rows get a title and an optional delete-all button, and
 * event rows get a snapshot, an optional face icon, kind, source device, time and duration. A full
 * bind runs convert, while convertPayloads reapplies only the editing and selection state. Both
 * use alphaFor for dimming. The header reads the showDeleteAll flag, which is set from outside.
 */
package com.belvivik.android.store.events

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.bumptech.glide.load.resource.bitmap.CircleCrop

import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.EventEntity
import com.belvivik.android.store.model.getDeviceName
import com.belvivik.android.store.model.getFaceProfileImageUrl
import com.belvivik.android.store.model.getImageUrl
import com.belvivik.android.store.model.getKindIcon
import com.belvivik.android.store.model.getKindTitle
import com.belvivik.android.store.model.isOwned

import app.util.formatDate

import java.util.Date

class EventAdapter(data: List<EventEntity>, private var fragment: Fragment) : BaseSectionQuickAdapter<EventEntity, BaseViewHolder>(
        LayoutResources.item_event, LayoutResources.view_section_header_event, data) {
    /**
     * Resolved once when the adapter is built, then put before the device name in every row.
     */
    private val fromPrefix: String = StringUtils.getString(StringResources.events_list_from)
    /**
     * Read only by convertHead, so a change made through setShowDeleteAll shows up only when
     * headers are bound again.
     */
    private var showDeleteAll = false

    override fun convert(helper: BaseViewHolder, item: EventEntity) {
        //load first snapshot
        val ivSnapshot = helper.getView<ImageView>(ViewIds.cover_iv)
        // Glide.with(fragment) ties the load to the fragment's lifecycle.
        Glide.with(fragment).load(item.t.getImageUrl()).placeholder(DrawableIds.ic_placeholder_default).into(ivSnapshot)

        //load face icon, or clear it when there is none
        val faceIcon = helper.getView<ImageView>(ViewIds.faceImgIv)
        // Clearing with resource 0 matters because holders are recycled: without it, a row with no
        // face URL would keep a previous row's face.
        item.t.getFaceProfileImageUrl()?.let {
            Glide.with(fragment).load(it).transform(CircleCrop()).into(faceIcon)
        } ?: faceIcon.setImageResource(0)

        item.t.getKindIcon()?.let { helper.setImageResource(ViewIds.kind_iv, it) }
        item.t.getKindTitle()?.let { helper.setText(ViewIds.kind_tv, it) }

        // The kind text uses the highlight color only for a selected row outside editing mode. The
        // timestamp is read as seconds and multiplied by 1000, and a non-numeric value leaves the
        // date text null. Each setGone flag is true in these cases: the playing icon when the row
        // is selected and not being edited, the permission view when an unowned event is edited,
        // and the separator when the next row is an event row rather than a header or the end.
        helper.setAlpha(ViewIds.kind_iv, alphaFor(item))
                .setTextColor(ViewIds.kind_tv, if (!item.isEditing && item.isSelected) Color.parseColor("#2ABBC1")
                else Color.parseColor("#111111") )
                .setAlpha(ViewIds.kind_tv, alphaFor(item))
                .setText(ViewIds.content_tv, "$fromPrefix ${item.t.getDeviceName()}" )
                .setAlpha(ViewIds.content_tv, alphaFor(item))
                .setText(ViewIds.date_tv, item.t.timestamp.toLongOrNull()?.let { Date(it * 1000).formatDate("HH:mm:ss") })
                .setAlpha(ViewIds.date_tv, alphaFor(item))
                .setImageResource(ViewIds.play_iv, if (item.isPlaying) DrawableIds.svg_ic_navi_event_pause else DrawableIds.svg_ic_navi_event_play)
                .setGone(ViewIds.playing_iv, !(item.isEditing || !item.isSelected))
                .setTag(ViewIds.play_iv, item.t.id)
                .setText(ViewIds.duration_tv, formatDuration( item.t.duration.toLong() ) )
                .setGone(ViewIds.permission_view, if (item.isEditing) !(item.t.isOwned()) else false)
                .setGone(ViewIds.checkbox, item.isEditing)
                .setGone(ViewIds.unavailableTv, !item.isVideoAvailable)
                .addOnClickListener(ViewIds.itemLayout, ViewIds.delTv)
                .setGone(ViewIds.separator, getItem(helper.layoutPosition + 1)?.isHeader == false )
        helper.getView<View>(ViewIds.checkbox).setSelected(item.isSelected)

    }

    override fun convertHead(helper: BaseViewHolder, item: EventEntity) {
        // The bottom_corner flag is true for every header except one at the very top of the list.
        helper.setText(ViewIds.title_tv, item.header).setGone(ViewIds.deleteAllBtn, showDeleteAll).addOnClickListener(ViewIds.deleteAllBtn).setGone(ViewIds.bottom_corner, helper.layoutPosition > 0)
    }

    /**
     * Partial rebind for payload updates: only dimming, kind color and visibility flags change, so
     * images, texts and the play icon keep their last full bind.
     */
    override fun convertPayloads(helper: BaseViewHolder, item: EventEntity?, payloads: MutableList<Any>) {
        super.convertPayloads(helper, item, payloads)
        item ?: return
        // Header entries carry no event, so there is nothing to restyle.
        item.t ?: return
        helper.setAlpha(ViewIds.kind_iv, alphaFor(item))
                .setTextColor(ViewIds.kind_tv, if (!item.isEditing && item.isSelected) Color.parseColor("#2ABBC1")
                else Color.parseColor("#111111") )
                .setAlpha(ViewIds.kind_tv, alphaFor(item))
                .setAlpha(ViewIds.content_tv, alphaFor(item))
                .setAlpha(ViewIds.date_tv, alphaFor(item))
                .setGone(ViewIds.permission_view, if (item.isEditing) !(item.t.isOwned()) else false)
                .setGone(ViewIds.checkbox, item.isEditing)
                .setGone(ViewIds.unavailableTv, !item.isVideoAvailable)
                .setGone(ViewIds.separator, getItem(helper.layoutPosition + 1)?.isHeader == false )
        helper.getView<View>(ViewIds.checkbox).setSelected(item.isSelected)
    }

    // Dimmed when the event is not owned while editing, or when its video is unavailable
    fun alphaFor(item: EventEntity?): Float {
        item ?: return 1f
        // For example, an owned, available event being edited stays at 1, while an unavailable one
        // drops to 0.5 whatever its editing state.
        var alpha = 1f
        if (item.isEditing && !item.t.isOwned()) alpha = 0.5f
        return if (item.isVideoAvailable) alpha else 0.5f
    }

    /**
     * Takes seconds and pads each part to two digits, so 125 gives 02:05 and 600 gives 10:00.
     * Minutes are never wrapped into hours, so 6000 gives 100:00.
     */
    fun formatDuration(duration: Long): String {
        val minutes: Long = duration/60
        val seconds: Long = duration%60
        return  (if(minutes > 9) "$minutes" else "0$minutes") +
                ":" + (if(seconds > 9) "$seconds" else "0$seconds")
    }

    override fun loadMoreFail() {
        super.loadMoreFail()
        // Shown after the base class has handled the failure.
        Toast.makeText(mContext, StringResources.something_wrong, Toast.LENGTH_SHORT).show()
    }

    fun setShowDeleteAll(show: Boolean){
        showDeleteAll = show
    }
}
