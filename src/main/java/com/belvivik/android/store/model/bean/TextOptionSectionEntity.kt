/*
 * Lets a list section hold either a header string or a TextOption row.
 */
package com.belvivik.android.store.model.bean

import com.chad.library.adapter.base.entity.SectionEntity

class TextOptionSectionEntity : SectionEntity<TextOption> {

    constructor(header: String) : super(true, header)
    constructor(data: TextOption) : super(data)

}
