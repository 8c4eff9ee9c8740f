/*
 * Wraps an EventFilter as a selectable list row, or makes a header row from a string, for a
 * sectioned list adapter.
 */
package com.belvivik.android.store.model.bean

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.EventFilter

class EventFilterEntity : SectionEntity<EventFilter> {
    var isSelected: Boolean = false

    constructor(header: String) : super(true, header)
    constructor(data: EventFilter, isSelected: Boolean = false) : super(data) {
        this.isSelected = isSelected
    }

}
