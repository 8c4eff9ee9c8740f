/*
 * Holds one row of a sectioned event-filter list: either a header with a title, or an EventFilter
 * with a selection flag.
 */
package com.belvivik.android.store.appmodule.submodule.event

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.EventFilter

class EventFilterEntity : SectionEntity<EventFilter> {

    var isSelected: Boolean = false

    constructor(header: String) : super(true, header)

    constructor(data: EventFilter, isSelected: Boolean = false) : super(data) {
        this.isSelected = isSelected
    }

}
