/*
 * Fragment helpers for building arguments, popping the back stack, reaching views in a shared
 * navigation bar layout, and showing a full-screen image dialog that closes on tap. The navigation
 * bar helpers search for ViewIds.navigation_bar inside the fragment's view. Before that view
 * exists, or when the layout has no such bar, they return null or do nothing.
 */
package com.belvivik.android.store.util

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belvivik.android.store.ViewIds

/**
 * Replaces any existing arguments with a fresh Bundle and returns the same fragment, so the call
 * can chain right after construction.
 */
fun Fragment.withArguments(onBind: Bundle.() -> Unit): Fragment {
    val bundle = Bundle()
    bundle.onBind()
    arguments = bundle
    return this
}

fun Fragment.popBackStackIfAdded() {
    // parentFragmentManager throws when the fragment is not attached, so the pop is skipped rather
    // than crashing.
    if (isAdded) {
        parentFragmentManager.popBackStack()
    }
}

fun Fragment.getNavigationBar(): View? {
    return view?.findViewById(ViewIds.navigation_bar)
}

fun Fragment.getNavigationBarRightButton(): ImageButton? {
    return getNavigationBar()?.findViewById(ViewIds.navigation_bar_btn_right)
}

fun Fragment.setNavigationBarTitle(title: String?) {
    getNavigationBar()?.findViewById<TextView>(ViewIds.navigation_bar_tv_title)?.text = title
}

fun Fragment.showFullScreenImageDialog(drawable: Drawable?, themeResId: Int) {
    if (drawable == null) {
        return
    }

    val dialog = Dialog(requireActivity(), themeResId)
    // The activity window's attributes are given MATCH_PARENT width and height and then assigned
    // to the dialog window, so the dialog covers the whole screen.
    val params = requireActivity().window.attributes
    params.width = LinearLayout.LayoutParams.MATCH_PARENT
    params.height = LinearLayout.LayoutParams.MATCH_PARENT
    dialog.window?.attributes = params
    dialog.window?.attributes?.windowAnimations = androidx.appcompat.R.style.Widget_AppCompat_PopupWindow

    val imageView = ImageView(context)
    val layoutParams = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT
    )
    imageView.layoutParams = layoutParams
    imageView.setImageDrawable(drawable)
    // A tap anywhere on the image dismisses the dialog, and there is no other close control.
    imageView.setOnClickListener { v -> dialog.dismiss() }
    dialog.setContentView(imageView)
    dialog.show()
}
