/*
 * Shows either an empty-state or an error-state screen, with an image, a message and buttons,
 * inside an inflated LinearLayout. Every display property is a delegate whose afterChange hook
 * writes to the child views. The image, message and action-title hooks write only when the current
 * type matches their state, while setting type repaints the whole matching state. The child views
 * are looked up in onFinishInflate, so setting any property before inflation finishes would hit an
 * uninitialized lateinit field; create sets them only after inflation. onAction and onRefresh are
 * read at click time, so they can be assigned at any point.
 */
package com.belvivik.android.store.other.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import dialog.ColorResolver
import res.DrawableRes
import res.IdRes
import res.LayoutRes
import res.StringRes
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class EmptyView(context: Context?, attributeSet: AttributeSet?) :
    LinearLayout(context, attributeSet) {

    companion object {
        /**
         * Builds from the view_empty layout, whose root must be an EmptyView. Type still holds 0
         * while the four setters run, so only the empty image and message reach the screen; the
         * error values are stored and shown once type becomes 1.
         */
        fun create(
            context: Context,
            emptyImageResource: Int,
            emptyMessage: String,
            errorImageResource: Int = DrawableRes.svg_ic_empty_network_dashboard,
            errorMessage: String = ColorResolver.getString(StringRes.list_error_tip)
        ): EmptyView {
            return (View.inflate(context, LayoutRes.view_empty, null) as EmptyView).apply {
                this.emptyImageResource = emptyImageResource
                this.emptyMessage = emptyMessage
                this.errorImageResource = errorImageResource
                this.errorMessage = errorMessage
            }
        }
    }

    // 0 shows the empty state, 1 the error state
    var type: Int by ContentObserver(this)
    var emptyImageResource: Int by EmptyImageObserver(this)
    var errorImageResource: Int by ErrorImageObserver(this)
    var emptyMessage: String by EmptyMessageObserver(this)
    var errorMessage: String by ErrorMessageObserver(this)
    var actionTitle: String? by ActionTitleObserver(this)

    private lateinit var imageIv: ImageView
    private lateinit var messageTv: TextView
    private lateinit var actionBtn: Button
    private lateinit var refreshBtn: Button
    var onAction: (() -> Unit)? = null
    var onRefresh: (() -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        imageIv = findViewById(IdRes.image_iv)
        messageTv = findViewById(IdRes.message_tv)
        actionBtn = findViewById(IdRes.action_btn)
        // Each listener reads its callback field when tapped, so a null callback makes the tap do
        // nothing.
        actionBtn.setOnClickListener { onAction?.invoke() }
        refreshBtn = findViewById(IdRes.refresh_btn)
        refreshBtn.setOnClickListener { onRefresh?.invoke() }
    }

    /**
     * Repaints on every assignment, even of the same value, because ObservableProperty calls
     * afterChange without comparing. Values other than 0 and 1 leave the views as they were.
     */
    class ContentObserver constructor(val emptyView: EmptyView) : ObservableProperty<Int>(0) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            when (newValue) {
                0 -> {
                    emptyView.imageIv.setImageResource(emptyView.emptyImageResource)
                    emptyView.messageTv.text = emptyView.emptyMessage
                    emptyView.actionBtn.text = emptyView.actionTitle
                    // A null title hides the action button; in the error state that button is
                    // always hidden and refresh is shown instead.
                    emptyView.actionBtn.visibility = if (emptyView.actionTitle == null) View.GONE else View.VISIBLE
                    emptyView.refreshBtn.visibility = View.GONE
                }
                1 -> {
                    emptyView.imageIv.setImageResource(emptyView.errorImageResource)
                    emptyView.messageTv.text = emptyView.errorMessage
                    emptyView.actionBtn.visibility = View.GONE
                    emptyView.refreshBtn.visibility = View.VISIBLE
                }
                else -> {}
            }
        }
    }

    class EmptyImageObserver constructor(val emptyView: EmptyView) : ObservableProperty<Int>(0) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            // Repaints only while the empty state is showing; otherwise the value waits until type
            // is set to 0.
            if (emptyView.type == 0) {
                emptyView.imageIv.setImageResource(newValue)
            }
        }
    }

    class ErrorImageObserver constructor(val emptyView: EmptyView) : ObservableProperty<Int>(0) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            if (emptyView.type == 1) {
                emptyView.imageIv.setImageResource(newValue)
            }
        }
    }

    class EmptyMessageObserver constructor(val emptyView: EmptyView) : ObservableProperty<String>("") {
        override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
            if (emptyView.type == 0) {
                emptyView.messageTv.text = newValue
            }
        }
    }

    class ErrorMessageObserver constructor(val emptyView: EmptyView) : ObservableProperty<String>("") {
        override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
            if (emptyView.type == 1) {
                emptyView.messageTv.text = newValue
            }
        }
    }

    class ActionTitleObserver constructor(val emptyView: EmptyView) : ObservableProperty<String?>(null) {
        override fun afterChange(property: KProperty<*>, oldValue: String?, newValue: String?) {
            // The error state keeps the action button hidden, so a title set there appears only
            // after type returns to 0.
            if (emptyView.type == 0) {
                emptyView.actionBtn.text = newValue
                emptyView.actionBtn.visibility = if (newValue != null) View.VISIBLE else View.GONE
            }
        }
    }
}
