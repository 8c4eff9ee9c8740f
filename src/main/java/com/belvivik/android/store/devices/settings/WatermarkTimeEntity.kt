/*
 * Wraps a Watermark.TimeFormat as a list section entity with a mutable isChecked flag, unchecked
 * by default.
 */
package com.belvivik.android.store.devices.settings

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.Watermark

class WatermarkTimeEntity(
    data: Watermark.TimeFormat,

    var isChecked: Boolean = false
) :
    SectionEntity<Watermark.TimeFormat>(data)
