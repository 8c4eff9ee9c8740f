/*
 * A section-list entry for watermark modes: either a header row with a title, or a row holding one
 * Watermark.Mode with a checked flag.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.Watermark

internal class WatermarkModeEntity : SectionEntity<Watermark.Mode> {
    /**
     * Headers keep false; only the data constructor sets an initial value.
     */
    var isChecked: Boolean = false

    constructor(header: String) : super(true, header)

    constructor(data: Watermark.Mode, isChecked: Boolean = false) : super(data) {
        this.isChecked = isChecked
    }
}
