/*
 * Builds a dialog whose window is pinned to one screen edge or the centre, with a background, size
 * and enter/exit animation that match that edge. onCreate first sets the content (the given view,
 * else a layout resource, else a default layout), then applies gravity, background, size and
 * animation from the current gravity. Because this happens only in onCreate, setGravity and the
 * other settings take effect only if set before the dialog is first created. In landscape it also
 * hides the navigation bar and reapplies full-screen flags whenever the system UI visibility
 * changes.
 */
package com.belvivik.android.store.widget

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StyleResources
import com.belvivik.android.store.util.ScreenUtils

abstract class BaseBottomDialog(
    context: Context,
    protected var customView: View? = null,
    private var layoutRes: Int = -1
) : Dialog(
    context
) {
    private var gravity = Gravity.BOTTOM
    /**
     * When false, every gravity gets the plain background instead of the edge-specific one; it is
     * read only in onCreate, so subclasses must set it before creation.
     */
    protected var useGravityBackground = true
    /**
     * -1 means unset: resolveWidth and resolveHeight fall back to the gravity's default size
     * unless these hold 0 or more.
     */
    private var fixedWidth = -1
    private var fixedHeight = -1

    private fun setDialogContent() {
        if (customView != null) {
            if (null != customView) {
                setContentView(
                    customView!!
                )
            }
        } else {
            setContentView(resolveLayoutRes())
        }
    }

    private fun applyWindowParams() {
        // With no window there is nothing to configure, so every window step is skipped.
        val dialogWindow: Window = window?: return
        val layoutParams = dialogWindow.attributes
        layoutParams.gravity = gravity
        applyWindowBackground(dialogWindow)
        applyLayoutParams(dialogWindow, layoutParams)
        applyWindowAnimation(dialogWindow)
    }

    private fun applyWindowAnimation(dialogWindow: Window) {
        // Centre keeps the theme's default animation; any value other than the four edges and
        // centre, such as Gravity.START, falls back to the bottom animation.
        when (gravity) {
            Gravity.LEFT -> dialogWindow.setWindowAnimations(StyleResources.LeftDialogAnimation)
            Gravity.RIGHT -> dialogWindow.setWindowAnimations(StyleResources.RightDialogAnimation)
            Gravity.CENTER -> {}
            Gravity.TOP -> dialogWindow.setWindowAnimations(StyleResources.TopDialogAnimation)
            Gravity.BOTTOM -> dialogWindow.setWindowAnimations(StyleResources.BottomDialogAnimation)
            else -> dialogWindow.setWindowAnimations(StyleResources.BottomDialogAnimation)
        }
    }

    private fun applyWindowBackground(dialogWindow: Window) {
        if (!useGravityBackground) {
            dialogWindow.setBackgroundDrawableResource(DrawableIds.background_normal)
            return
        }
        when (gravity) {
            Gravity.LEFT -> dialogWindow.setBackgroundDrawableResource(DrawableIds.background_left)
            Gravity.RIGHT -> dialogWindow.setBackgroundDrawableResource(DrawableIds.background_right)
            Gravity.CENTER -> dialogWindow.setBackgroundDrawableResource(DrawableIds.background_center)
            Gravity.TOP -> dialogWindow.setBackgroundDrawableResource(DrawableIds.background_top)
            Gravity.BOTTOM -> dialogWindow.setBackgroundDrawableResource(DrawableIds.background_bottom)
            else -> dialogWindow.setBackgroundDrawableResource(DrawableIds.background_bottom)
        }
    }

    /**
     * Dialogs stretch along their edge: LEFT and RIGHT get wrap width and full height, TOP and
     * BOTTOM get full width and wrap height, and anything else wraps both; a fixed size replaces
     * either default.
     */
    private fun applyLayoutParams(dialogWindow: Window, layoutParams: WindowManager.LayoutParams) {
        layoutParams.gravity = gravity
        when (gravity) {
            Gravity.LEFT, Gravity.RIGHT -> {
                layoutParams.width = resolveWidth(WindowManager.LayoutParams.WRAP_CONTENT)
                layoutParams.height = resolveHeight(WindowManager.LayoutParams.MATCH_PARENT)
            }
            Gravity.TOP, Gravity.BOTTOM -> {
                layoutParams.width = resolveWidth(WindowManager.LayoutParams.MATCH_PARENT)
                layoutParams.height = resolveHeight(WindowManager.LayoutParams.WRAP_CONTENT)
            }
            else -> {
                layoutParams.width = resolveWidth(WindowManager.LayoutParams.WRAP_CONTENT)
                layoutParams.height = resolveHeight(WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
        // Assigning the attributes back is what makes the window apply the changed params.
        dialogWindow.attributes = layoutParams
    }

    protected fun resolveLayoutRes(): Int {
        // Zero or negative, including the -1 default, selects the default layout.
        return if (layoutRes <= 0) LayoutResources.layout_dialog_default else layoutRes
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDialogContent()
        applyWindowParams()
        // Orientation is checked once at creation, so rotating later neither adds nor removes this
        // behaviour.
        if (ScreenUtils.instance.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            val decorView = window?.decorView?: return
            // 隐藏导航栏
            val uiOptions: Int = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            decorView.systemUiVisibility = uiOptions
            // The system clears the hide flag when the user interacts, so this listener sets a
            // fuller immersive flag set each time visibility changes.
            decorView.setOnSystemUiVisibilityChangeListener { visibility ->
                // 状态发生变化,重新隐藏系统栏
                val decorView = window?.decorView?: return@setOnSystemUiVisibilityChangeListener
                val uiOptions: Int =
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 布局稳定
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // 沉浸式全屏
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // 布局延伸到导航栏区域
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // 布局延伸到状态栏区域
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航栏
                            or View.SYSTEM_UI_FLAG_FULLSCREEN) // 全屏
                decorView.systemUiVisibility = uiOptions
            }
        }
    }

    override fun show() {
        // The flag is set before super.show so the window is added without taking focus, then
        // cleared so it can take input once shown.
        window!!.run {
            setNotFocusable(this)
            super.show()
            clearNotFocusable(this)
        }
    }

    private fun clearNotFocusable(dialogWindow: Window) {
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    private fun setNotFocusable(dialogWindow: Window) {
        dialogWindow.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
    }

    protected fun resolveHeight(height: Int): Int {
        // Any value of 0 or more counts as fixed, so a fixed 0 is honoured; e.g. fixedHeight -1
        // with MATCH_PARENT gives MATCH_PARENT.
        return if (fixedHeight >= 0) {
            fixedHeight
        } else height
    }

    protected fun resolveWidth(width: Int): Int {
        return if (fixedWidth >= 0) {
            fixedWidth
        } else width
    }

    /**
     * Must be called before the first show, since gravity is read only in onCreate.
     */
    protected fun setGravity(gravity: Int) {
        this.gravity = gravity
    }

}
