/*
 * Wraps an Event as a list row, or a section header when built from a title string, with mutable
 * selection, edit and playback flags.
 */
package com.belvivik.android.store.appmodule.ui.adapter

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.Event

class EventEntity : SectionEntity<Event> {

    var isSelected = false
    var isEditing = false
    var isPlaying = false

    constructor(header: String) : super(true, header)
    constructor(data: Event, isSelected: Boolean = false) : super(data) {
        this.isSelected = isSelected
    }

}
