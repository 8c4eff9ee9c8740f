/*
 * Binds each PlaybackFaceBean to a timeline_item_event row by loading a cover image with Glide,
 * choosing an icon and label from the event kind, and formatting the event's timestamp and
 * duration. The sn, deviceType, did and server fields are read only to build a thumbnail URL when
 * an item has none, and dsk is not read in this file.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live.common.playback

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.PlaybackFaceBean
import com.belvivik.android.store.other.util.StringResolver
import com.belvivik.p2p.ConnectParams
import dates.format
import media.FaceImageUrls
import res.DrawableRes
import res.IdRes
import res.LayoutRes
import res.StringRes
import java.util.Date

internal class TimelineEventAdapter(
    @JvmField var sn: String,
    @JvmField var deviceType: DeviceType,
    @JvmField var did: String,
    @JvmField var dsk: String,
    @JvmField var server: String,
    data: MutableList<PlaybackFaceBean>,
    @JvmField var fragment: Fragment,
) : BaseQuickAdapter<PlaybackFaceBean, BaseViewHolder>(
    LayoutRes.timeline_item_event,
    data
) {

    override fun convert(helper: BaseViewHolder, item: PlaybackFaceBean) {
        // The item's own thumbnail URL wins, and a URL is built from the file name and the device
        // connection fields only when that URL is null.
        val thumbBaseUrl = item.thumbnail?.url
            ?: FaceImageUrls.thumbnailUrl(
                item.filename,
                sn,
                deviceType,
                ConnectParams(sn, did, server)
            )
        // Loading through the fragment ties the request to its lifecycle, and the default
        // placeholder stays visible until the image arrives.
        Glide.with(fragment)
            .load(thumbBaseUrl)
            .placeholder(DrawableRes.ic_placeholder_default)
            .into(helper.getView<ImageView>(IdRes.cover_iv))

        // Event kinds: 1 call, 2 motion, 3 dismount, 4 human, 5 baby cry
        helper
            .setImageResource(
                IdRes.kind_iv,
                when (item.kind) {
                    // Any kind outside 1 to 5 sets image resource 0, and the label below becomes
                    // an empty string.
                    1 -> DrawableRes.svg_ic_event_history_call
                    2 -> DrawableRes.ic_events_motion
                    3 -> DrawableRes.svg_ic_event_history_dismount
                    4 -> DrawableRes.svg_ic_event_passed_by
                    5 -> DrawableRes.svg_ic_baby_cry
                    else -> 0
                }
            )
            .setText(
                IdRes.kind_tv,
                when (item.kind) {
                    1 -> StringResolver.getString(StringRes.events_list_call)
                    2 -> StringResolver.getString(StringRes.events_list_motion)
                    3 -> StringResolver.getString(StringRes.events_list_dismount_alert)
                    4 -> StringResolver.getString(StringRes.events_list_human)
                    5 -> StringResolver.getString(StringRes.events_list_baby_cry)
                    else -> ""
                }
            )
            .setText(
                IdRes.date_tv, item.timestamp?.let {
                    // The timestamp is in seconds and is widened to Long before the multiply so
                    // the product cannot overflow Int. For example, 3600 becomes 3,600,000 ms, and
                    // a null timestamp sets null text.
                    Date(it.toLong() * 1000).format("HH:mm:ss")
                })
            .setText(IdRes.duration_tv, item.duration?.toLong()?.formatDuration())
    }


    /**
     * Splits a count of seconds into minutes and seconds and pads each to two digits when it is
     * below 10. For example, 125 gives "02:05". Minutes never roll into hours, so 3725 gives
     * "62:05".
     */
    fun Long.formatDuration(): String {
        val mm = this / 60
        val ss = this % 60
        return "${if (mm > 9) mm else "0$mm"}:${if (ss > 9) ss else "0$ss"}"
    }

}
