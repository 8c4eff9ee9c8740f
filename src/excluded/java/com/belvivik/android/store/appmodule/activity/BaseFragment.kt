/*
 * Shared base for the app's fragments. Once the view exists, onViewCreated keeps it in mView and
 * runs activityInitSteps, which sizes the status bar placeholder and top guideline, points both
 * back buttons at the activity's back press, and then calls the open hooks in a fixed order. The
 * header setters, such as setTitle and setBackText, look up views through mView, so they work only
 * between onViewCreated and onDestroyView. Subclasses add RxJava subscriptions through
 * mDisposables, which is cleared when the view is destroyed and again in onDestroy.
 */
package com.belvivik.android.store.appmodule.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.e_2
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.other.util.HudDialogFactory
import com.belvivik.android.wuuklib.widget.DrawableTextView
import resources.IdRes
import helper.DialogHelper
import helper.FragmentNavigator
import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment() {

    /**
     * Set in onViewCreated and nulled in onDestroyView; a header setter called outside that window
     * finds no view and does nothing.
     */
    private var mView: View? = null
    /**
     * clear() disposes the current subscriptions but leaves the container usable, so a recreated
     * view can add new ones to the same instance.
     */
    private val disposables = CompositeDisposable()

    private var loadingDia: MaterialDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    open fun getIntentData() {}

    /**
     * Both header views may be absent from a layout; every lookup here is null-checked, so layouts
     * without them still work.
     */
    private fun activityInitSteps(view: View) {
        /** 调整状态栏高度 */
        val statusBarPlaceholderView = view.findViewById<View>(IdRes.status_bar_placeholder)
        if (statusBarPlaceholderView != null) {
            // The cast requires the placeholder's parent to be a ConstraintLayout; any other
            // parent throws ClassCastException. Its height is set to the value returned by
            // e_2.e().
            val layoutParams = statusBarPlaceholderView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = e_2.e()
            statusBarPlaceholderView.layoutParams = layoutParams
        }
        /** 调整顶部引导线 */
        val guideline = view.findViewById<View>(IdRes.guideline)
        if (guideline != null) {
            val params = guideline.layoutParams as ConstraintLayout.LayoutParams
            params.height = e_2.e()
            guideline.layoutParams = params
        }
        /** 返回按钮事件 */
        val hbBackButton = view.findViewById<DrawableTextView>(IdRes.hbBack)
        hbBackButton?.setOnClickListener { activity?.onBackPressed() }

        val btnNavLeft = view.findViewById<ImageButton>(IdRes.navigation_bar_btn_left)
        btnNavLeft?.setOnClickListener {
            activity?.onBackPressed()
        }
        // Subclasses can rely on this order: intent data is read before views are set up,
        // listeners are attached before observers, and loading starts last.
        getIntentData()
        initViews()
        initListeners()
        initDataObserves()
        loadDatas()
    }

    open fun initViews() {}

    open fun initListeners() {}

    open fun initDataObserves() {}


    open fun loadDatas() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mView = view
        activityInitSteps(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
        mView = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Subscriptions added through mDisposables are cleared when the view is destroyed, so
        // they do not outlive a view being recreated.
        disposables.clear()
    }


    /// 设置当前Fragment 顶部Action
    fun setActionText(actionTitle: String) {
        val btnNav = mView?.findViewById<TextView>(IdRes.hbActionTitle)
        btnNav?.visibility = View.VISIBLE
        btnNav?.text = actionTitle
    }

    /**
     * With the default null listener the action title still becomes visible, but clicking it does
     * nothing.
     */
    fun setActionListener(listener: (() -> Unit)? = null) {
        val btnNav = mView?.findViewById<TextView>(IdRes.hbActionTitle)
        btnNav?.visibility = View.VISIBLE

        btnNav?.setOnClickListener {
            listener?.invoke()
        }
    }

    /// 设置当前Fragment 返回按钮描述
    fun setBackText(navText: String) {
        val hbBackView = mView?.findViewById<DrawableTextView>(IdRes.hbBack)
        // An empty string keeps the label the layout already shows.
        if (navText.isNotEmpty() && hbBackView != null) {
            hbBackView.text = navText
        }
    }

    /**
     * Replaces the default listener set in activityInitSteps, so the back button stops calling the
     * activity's onBackPressed.
     */
    fun setBackListener(navClickListener: () -> Unit) {
        val textButton = mView?.findViewById<DrawableTextView>(IdRes.hbBack)
        textButton?.setOnClickListener {
            navClickListener()
        }
    }

    /// 设置当前Fragment 中间标题
    fun setTitle(title: String) {
        val tvTitle = mView?.findViewById<TextView>(IdRes.hbTitle)
        tvTitle?.text = title
    }


    fun toNextFragment(fragment: BaseFragment) {
        FragmentNavigator.showFragment(
            parentFragmentManager, fragment, containerId = IdRes.contentFrame
        )
    }

    /**
     * A BaseActivity host handles the back step through systemBackPressed, and any other host is
     * finished. A detached fragment, whose activity is null, does nothing.
     */
    open fun navBack() {
        if (activity is BaseActivity) {
            (activity as BaseActivity?)?.systemBackPressed()
        } else {
            activity?.finish()
        }
    }

    fun showLoading() {
        // Only one dialog exists at a time; repeated calls keep the existing instance until
        // hideLoading drops it.
        if (loadingDia == null) {
            loadingDia = HudDialogFactory.createLoadingDialog(requireContext())
        }
    }

    fun hideLoading() {
        if (loadingDia?.isShowing == true) loadingDia?.dismiss()
        // The reference is cleared even when the dialog was not showing, so the next showLoading
        // builds a fresh dialog.
        loadingDia = null
    }

    fun showDialogMessage(message: String, callBack: () -> Unit = {}) {
        // When the fragment has no context, no dialog appears and callBack never runs.
        this.context?.let { ctx ->
            DialogHelper.showDialog(
                ctx, message = message,
                positiveText = "OK", onPositiveClick = { callBack() },
            )
        }

    }

    fun toast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns the same container that onDestroyView clears, so subscriptions added here end with
     * the view.
     */
    val mDisposables: CompositeDisposable
        get() = disposables
}
