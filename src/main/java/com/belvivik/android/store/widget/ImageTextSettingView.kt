/*
 * Builds a settings row made of an icon, a title, detail text and a badge. The constructor reads
 * the src and title attributes from XML and inflates the row layout into this view.
 * onFinishInflate then looks up the child views and applies the stored icon and title to them.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import android.graphics.drawable.Drawable
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StyleableIds
import com.belvivik.android.store.ViewIds

/**
 * 图标文字设置列表View
 */
class ImageTextSettingView
/**
 * Only an XML-style constructor is declared, so any code that creates this view must pass a
 * non-null AttributeSet.
 */
constructor(context: Context, attrs: AttributeSet)
    : ConstraintLayout(context, attrs) {

    /**
     * 图标
     */
    lateinit var imageIv: ImageView

    /**
     * 标题文字
     */
    lateinit var titleTv: TextView

    /**
     * 详细说明文字
     */
    lateinit var detailTv: TextView

    /**
     * 角标
     */
    lateinit var badgeView: BadgeView

    var image: Drawable? = null

    var title: String? = null

    init {
        val typedArray = context.obtainStyledAttributes(attrs,
                StyleableIds.ImageTextSettingView)

        image = typedArray.getDrawable(StyleableIds.ImageTextSettingView_src)
        title = typedArray.getString(StyleableIds.ImageTextSettingView_title)

        // Recycling returns the typed array to its pool once both values are read, so it must not
        // be read after this line.
        typedArray.recycle()

        LayoutInflater.from(context).inflate(
                LayoutResources.recycler_item_setting_image_text, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // All four lateinit views stay unset until this method runs, and reading any of them
        // before that throws.
        imageIv = findViewById(ViewIds.iv_image)
        imageIv.setImageDrawable(image)

        titleTv = findViewById(ViewIds.tv_title)
        titleTv.text = title

        detailTv = findViewById(ViewIds.tv_detail)

        badgeView = findViewById(ViewIds.badge_view)
    }

}
