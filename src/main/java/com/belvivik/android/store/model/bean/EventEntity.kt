/*
 * Wraps an Event either as a list row or as a section header built from a string, for a sectioned
 * list adapter, with UI flags for selection, playback and editing.
 */
package com.belvivik.android.store.model.bean

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.Event
import com.belvivik.android.store.model.isCloudVideoAvailable

class EventEntity : SectionEntity<Event> {

    var isSelected: Boolean = false
    var isPlaying: Boolean = false
    var isEditing: Boolean = false

    constructor(header: String) : super(true, header)
    constructor(data: Event, isSelected: Boolean = false) : super(data) {
        this.isSelected = isSelected
    }

    /**
     * hasStorage is compared with true, so null counts as not stored.
     */
    val isVideoAvailable: Boolean get() {
        return t.hasStorage == true || t.isCloudVideoAvailable()
    }
}
