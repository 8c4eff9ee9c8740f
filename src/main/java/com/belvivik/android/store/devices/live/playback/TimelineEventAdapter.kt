/*
 * Binds playback events into timeline list rows showing a cover image, a kind icon and label, the
 * start time and the duration. Each row loads either the event's thumbnail URL or a P2P file URL
 * built from sn, deviceType and connectParams. formatDuration turns a duration in seconds into the
 * row's duration text.
 */
package com.belvivik.android.store.devices.live.playback

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Thumbnail
import com.belvivik.android.store.model.bean.PlaybackEvent
import com.belvivik.android.store.network.p2p.P2PUrlBuilder
import com.belvivik.p2p.P2PConnectParams
import app.util.formatDate
import java.util.Date

class TimelineEventAdapter(
	var sn: String,
	var deviceType: DeviceType,
	var connectParams: P2PConnectParams,
	data: List<PlaybackEvent>,
	var fragment: Fragment
) :
	BaseQuickAdapter<PlaybackEvent, BaseViewHolder>(LayoutResources.timeline_item_event, data) {
	override fun convert(helper: BaseViewHolder, item: PlaybackEvent) {
		// Uses the event's own thumbnail URL when it has one; otherwise it builds a URL from the
		// event's filename.
		val url = item.thumbnail?.url ?: P2PUrlBuilder.buildFileUrl(item.filename, sn, deviceType, connectParams)
		// Glide.with(fragment) ties the image load to the fragment's lifecycle.
		Glide.with(fragment)
			.load(url)
			.placeholder(DrawableIds.ic_placeholder_default)
			.into(helper.getView<ImageView>(ViewIds.cover_iv))
		helper.setImageResource(
			ViewIds.kind_iv, when (item.kind) {
				1 -> DrawableIds.svg_ic_event_history_call
				2 -> DrawableIds.svg_ic_events_motion
				3 -> DrawableIds.svg_ic_event_history_dismount
				4 -> DrawableIds.svg_ic_event_passed_by
				5 -> DrawableIds.svg_ic_baby_cry
				6 -> DrawableIds.svg_ic_event_vehicle
				7 -> DrawableIds.svg_ic_event_pet
				8 -> DrawableIds.svg_ic_event_volume
				9 -> DrawableIds.svg_ic_event_temperature
				10 -> DrawableIds.svg_ic_event_humidity
				11 -> DrawableIds.svg_ic_event_safe_zone
				12 -> DrawableIds.svg_ic_event_covered_face
				else -> 0
			}
		)
			.setText(
				ViewIds.kind_tv, when (item.kind) {
					1 -> StringResources.events_list_call
					2 -> StringResources.events_list_motion
					3 -> StringResources.events_list_dismount_alert
					4 -> StringResources.events_list_human
					5 -> StringResources.events_list_baby_cry
					6 -> StringResources.events_list_vehicle
					7 -> StringResources.events_list_pet
					8 -> StringResources.events_list_volume
					9 -> StringResources.events_list_temperature_alert
					10 -> StringResources.events_list_humidity_alert
					11 -> StringResources.events_list_safe_zone
					12 -> StringResources.events_list_covered_face
					else -> 0
				}.let { if (it == 0) "" else helper.itemView.context.getString(it) }
			)
			.setText(ViewIds.date_tv, item.timestamp?.let {
				// Timestamps are in seconds
				Date(it * 1000L).formatDate("HH:mm:ss")
			})
			.setText(
				ViewIds.duration_tv, item.realDuration?.let {
					formatDuration(it)
				}
			)
	}

	/**
	 * Splits seconds into minutes and seconds and zero-pads values below 10. Minutes are not
	 * capped at 59, so 65 gives "01:05" and 3725 gives "62:05".
	 */
	fun formatDuration(duration: Long): String {
		val durationMin = duration / 60
		val durationSec = duration % 60
		return "${if (durationMin > 9) {
			"$durationMin"
		} else {
			"0$durationMin"
		}}:${if (durationSec > 9) {
			"$durationSec"
		} else {
			"0$durationSec"
		}}"
	}
}
