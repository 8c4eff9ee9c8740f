/*
 * Provides a shared base for fragments that sets up a common header bar, sizes status-bar spacers
 * and then runs a fixed sequence of overridable setup hooks once the view exists. onViewCreated
 * calls activityInitSteps, which adjusts layout heights, attaches default back handlers, then
 * calls getIntentData, initViews, initListeners, initDataObserves and loadDatas in that order. The
 * header helpers find views through view, so they do nothing before onViewCreated or after the
 * view is destroyed. One CompositeDisposable is cleared on view and fragment destruction, and one
 * loading dialog reference lives between showLoading and hideLoading.
 */
package com.belvivik.android.store.base

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.BarUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.LoadingDialogs
import com.belvivik.android.store.widget.DrawableTextView
import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment() {

    /**
     * An empty navText keeps the current label, and a missing view or hbBack view makes the call a
     * no-op.
     */
    fun setBackText(navText: String){
        val back = view?.findViewById<DrawableTextView>(ViewIds.hbBack)
        if (navText.isNotEmpty()) {
            back?.setText(navText)
        }
    }

    // 子类可覆写
    open fun navBack(){
        // Inside a BaseActivity the back step goes through its systemBackPressed; any other host
        // activity is just finished.
        if (activity is BaseActivity){
            (activity as BaseActivity?)?.run {
                systemBackPressed()
            }
        }else{
            activity?.finish()
        }
    }

    /**
     * Replaces the default onBackPressed handler set in activityInitSteps, so it must run after
     * that step, for example from initListeners.
     */
    fun setBackListener(navClickListener: () -> Unit){
        view?.findViewById<DrawableTextView>(ViewIds.hbBack)?.run {
            setOnClickListener {
                navClickListener()
            }
        }
    }

    /**
     * The action view is made visible even when no callback is given, in which case a click does
     * nothing.
     */
    fun setActionListener(callBack : (() -> Unit)? = null){
        view?.findViewById<TextView>(ViewIds.hbActionTitle)?.run {
            visibility = View.VISIBLE
            setOnClickListener {
                callBack?.invoke()
            }
        }
    }

    /**
     * Setting the text also makes the action view visible, so this call alone is enough to show
     * it.
     */
    fun setActionText(actionTitle: String){
        view?.findViewById<TextView>(ViewIds.hbActionTitle)?.run {
            visibility = View.VISIBLE
            text = actionTitle
        }
    }

    fun setTitle(title: String){
        view?.findViewById<TextView>(ViewIds.hbTitle)?.run {
            text = title
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The hooks run again for a recreated view, so its subscriptions end with the old view.
        mDisposables.clear()
    }

    /**
     * Clearing again here covers subscriptions added after the view was gone; a cleared
     * CompositeDisposable still accepts and tracks new additions.
     */
    override fun onDestroy() {
        super.onDestroy()
        mDisposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activityInitSteps(view)
    }

    private fun activityInitSteps(view: View) {
        // 状态栏高度适配
        val status = view.findViewById<View>(ViewIds.status_bar_placeholder)
        if (status != null) {
            // The cast requires the placeholder to sit in a ConstraintLayout, otherwise it throws
            // ClassCastException; its height becomes the current status bar height so content
            // starts below the bar.
            val statusBarParams = status.layoutParams as ConstraintLayout.LayoutParams
            statusBarParams.height = BarUtils.getStatusBarHeight()
            status.layoutParams = statusBarParams
        }
        // The guideline gets the same status bar height, keeping views anchored to it in line with
        // the placeholder.
        val guideline = view.findViewById<View>(ViewIds.guideline)
        if (guideline != null) {
            val statusBarParams = guideline.layoutParams as ConstraintLayout.LayoutParams
            statusBarParams.height = BarUtils.getStatusBarHeight()
            guideline.layoutParams = statusBarParams
        }

        // 导航栏按键
        val back = view.findViewById<DrawableTextView>(ViewIds.hbBack)
        // Default header back behaviour; subclasses replace it with setBackListener from a later
        // hook.
        back?.setOnClickListener {
            activity?.onBackPressed()
        }
        // 导航栏按键
        val navLeft = view.findViewById<ImageButton>(ViewIds.navigation_bar_btn_left)
        navLeft?.setOnClickListener {
            activity?.onBackPressed()
        }

        // Order matters: arguments are read before views are set up, listeners attach after views
        // exist, and loading runs last so observers are registered before results arrive.
        getIntentData()
        initViews()
        initListeners()
        initDataObserves()
        loadDatas()
    }

    // 子类可覆写
    open fun initViews() {

    }

    // 子类可覆写
    open fun initListeners() {

    }

    // 子类可覆写
    open fun loadDatas() {

    }

    // 子类可覆写
    open fun getIntentData() {

    }

    // 子类可覆写
    open fun initDataObserves() {

    }

    /**
     * Non-null only between showLoading and hideLoading; the null check in showLoading keeps
     * repeated calls from creating a second dialog.
     */
    private var mLoadingDialog: MaterialDialog? = null

    /**
     * Does nothing when the fragment has no context; callBack runs only when the positive button
     * is pressed.
     */
    fun showDialogMessage(message: String, callBack: () -> Unit = {}) {
        context?.let {
            DialogUtils.createDialog(
                it,
                message = message,
                positiveText = getString(StringResources.dialog_action_ok),
                positiveCallback = {
                    callBack()
                }
            )
        }
    }

    /**
     * The positive label comes from the caller while the negative label is always the cancel
     * string.
     */
    fun showDialogMessage(message: String, positive: String, callBackP: () -> Unit = {}, callBackN: () -> Unit = {}) {
        context?.let {
            DialogUtils.createDialog(
                it,
                message = message,
                positiveText = positive,
                negativeText = getString(StringResources.dialog_action_cancel),
                positiveCallback = {
                    callBackP()
                },
                negativeCallback = {
                    callBackN()
                }
            )
        }
    }

    fun showLoading() {
        if (mLoadingDialog == null) {
            // requireContext throws when the fragment is detached, unlike the dialog helpers,
            // which skip silently.
            mLoadingDialog = LoadingDialogs.createLoadingDialog(requireContext())
        }
    }

    /**
     * With no dialog this is a no-op; resetting to null lets the next showLoading create a fresh
     * dialog.
     */
    fun hideLoading() {
        mLoadingDialog?.dismiss()
        mLoadingDialog = null
    }

    /**
     * Puts the given fragment into contentFrame through the parent fragment manager.
     */
    fun toNextFragment(fragment: BaseFragment) {
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            fragment,
            ViewIds.contentFrame
        )
    }

    fun toast(msg: String){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Exposed both as a field and through getMDisposables so subclasses and Java callers can add
     * subscriptions that end with the view.
     */
    @JvmField val mDisposables = CompositeDisposable()

    fun getMDisposables(): CompositeDisposable {
        return mDisposables
    }

}
