/*
 * Wraps a Watermark.Mode as a list section entity with a mutable isChecked flag, unchecked by
 * default.
 */
package com.belvivik.android.store.devices.settings

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.Watermark

class WatermarkModeEntity(
    data: Watermark.Mode,

    var isChecked: Boolean = false
) :
    SectionEntity<Watermark.Mode>(data)
