/*
 * Shows an image, a message and up to two buttons for a list that is empty or failed to load. Each
 * public property is backed by an ObservableProperty whose afterChange writes to the child views,
 * but only when that property belongs to the mode type currently selects. Assigning type itself
 * rewrites the image, message and buttons for that mode. The child views are bound in
 * onFinishInflate, so properties may only be assigned after inflation, which create does by
 * inflating view_empty before setting any field.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import com.blankj.utilcode.util.StringUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.CornerFamily
import com.belvivik.android.store.DimenResources
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * 通用一级页面列表空白页
 */
class EmptyView @JvmOverloads constructor(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {
    /**
     * Bound in onFinishInflate; a setter that reaches them before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var imageIv: ImageView
    private lateinit var messageTv: TextView
    private lateinit var actionBtn: MaterialButton
    private lateinit var refreshBtn: Button

    private lateinit var bg: LinearLayout

    private val typeDelegate: TypeObserver = TypeObserver()
    private val emptyImageResourceDelegate: EmptyImageObserver = EmptyImageObserver()
    private val errorImageResourceDelegate: ErrorImageObserver = ErrorImageObserver()
    private val emptyMessageDelegate: EmptyMessageObserver = EmptyMessageObserver()
    private val errorMessageDelegate: ErrorMessageObserver = ErrorMessageObserver()
    private val actionTitleDelegate: ActionTitleObserver = ActionTitleObserver()

    /** 0: 空数据 1: 加载错误 */
    var type: Int by typeDelegate
    /**
     * Stored in every mode; the view only shows a value while type is 0 (empty image, message,
     * action title) or 1 (error image, message).
     */
    var emptyImageResource: Int by emptyImageResourceDelegate
    var errorImageResource: Int by errorImageResourceDelegate
    var emptyMessage: String by emptyMessageDelegate
    var errorMessage: String by errorMessageDelegate
    var actionTitle: String? by actionTitleDelegate

    var onAction: (() -> Unit)? = null
    var onRefresh: (() -> Unit)? = null


    /**
     * ObservableProperty calls afterChange on every assignment, even when the value is unchanged,
     * so setting type to its current value re-applies the whole mode.
     */
    private inner class TypeObserver : ObservableProperty<Int>(0) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: Int,
            newValue: Int
        ) {
            // Values other than 0 and 1 match no branch and leave the views as they are.
            when (newValue) {
                0 -> {
                    imageIv.setImageResource(emptyImageResource)
                    messageTv.text = emptyMessage
                    actionBtn.text = actionTitle
                    actionBtn.isVisible = actionTitle != null
                    if (actionTitle !== null) {
                        // The 168dp width, 23dp rounded corners and the wrap-content,
                        // 30dp-top-margin background are only applied here, on a type assignment;
                        // setting actionTitle later changes just the text and visibility, so type
                        // must be assigned again to get this styling.
                        val layoutParams = actionBtn.layoutParams
                        layoutParams.width = resources.getDimension(DimenResources.dp_168).toInt()
                        actionBtn.layoutParams = layoutParams
                        actionBtn.shapeAppearanceModel =
                            actionBtn.shapeAppearanceModel.toBuilder()
                                .setAllCorners(CornerFamily.ROUNDED,
                                    resources.getDimension(DimenResources.dp_23))
                                .build()
                        // The cast needs bg's parent to give it margin-capable layout params, or
                        // it throws ClassCastException.
                        val backgroundLayoutLayoutParams =
                            bg.layoutParams as ViewGroup.MarginLayoutParams
                        backgroundLayoutLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        backgroundLayoutLayoutParams.setMargins(0,
                            resources.getDimension(DimenResources.dp_30)
                                .toInt(),
                            0,
                            0)
                        bg.layoutParams = backgroundLayoutLayoutParams
                        bg.setBackgroundResource(DrawableIds.shape_setting_item)
                    }
                    refreshBtn.isVisible = false
                }
                // Error mode hides the action button whatever actionTitle holds and shows the
                // refresh button instead.
                1 -> {
                    imageIv.setImageResource(errorImageResource)
                    messageTv.text = errorMessage
                    actionBtn.isVisible = false
                    refreshBtn.isVisible = true
                }
            }
        }
    }

    private inner class EmptyImageObserver : ObservableProperty<Int>(0) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: Int,
            newValue: Int,
        ) {
            // An empty image set while in error mode is only stored; it appears when type is next
            // set to 0.
            if (type == 0) {
                imageIv.setImageResource(newValue)
            }
        }
    }

    private inner class ErrorImageObserver : ObservableProperty<Int>(0) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: Int,
            newValue: Int
        ) {
            if (type == 1) {
                imageIv.setImageResource(newValue)
            }
        }
    }

    private inner class EmptyMessageObserver : ObservableProperty<String>("") {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: String,
            newValue: String
        ) {
            if (type == 0) {
                messageTv.text = newValue
            }
        }
    }

    private inner class ErrorMessageObserver : ObservableProperty<String>("") {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: String,
            newValue: String
        ) {
            if (type == 1) {
                messageTv.text = newValue
            }
        }
    }

    private inner class ActionTitleObserver : ObservableProperty<String?>(null) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: String?,
            newValue: String?
        ) {
            // Outside empty mode the title is only stored, so an error screen keeps its action
            // button hidden.
            if (type == 0) {
                actionBtn.text = newValue
                actionBtn.isVisible = newValue != null
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        imageIv = findViewById(ViewIds.image_iv)
        messageTv = findViewById(ViewIds.message_tv)
        actionBtn = findViewById(ViewIds.action_btn)
        bg = findViewById(ViewIds.bg)

        // The callbacks are read at tap time, so onAction and onRefresh can be set or replaced
        // after inflation.
        actionBtn.setOnClickListener {
            onAction?.invoke()
        }

        refreshBtn = findViewById(ViewIds.refresh_btn)
        refreshBtn.setOnClickListener {
            onRefresh?.invoke()
        }
    }

    companion object {
        fun create(
            context: Context,
            @DrawableRes
            emptyImageResource: Int,
            emptyMessage: String,
            @DrawableRes
            errorImageResource: Int = DrawableIds.svg_ic_empty_network_dashboard,
            errorMessage: String = StringUtils.getString(StringResources.list_error_tip),
        ): EmptyView {
            // Inflating runs onFinishInflate, which binds the child views before the setters below
            // reach them; the cast needs view_empty's root to be an EmptyView.
            val emptyView = View.inflate(context, LayoutResources.view_empty, null) as EmptyView
            // type is still 0 here, so the empty image and message show at once while the error
            // values are only stored until type becomes 1.
            emptyView.emptyImageResource = emptyImageResource
            emptyView.emptyMessage = emptyMessage
            emptyView.errorImageResource = errorImageResource
            emptyView.errorMessage = errorMessage
            return emptyView
        }
    }
}
