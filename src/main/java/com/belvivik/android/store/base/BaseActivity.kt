/*
 * Base activity that runs a fixed setup each time a layout is set. It colors the status bar, sizes
 * optional status-bar spacer views, wires the header back button to finish, and then calls
 * overridable hooks in a set order. It also holds a CompositeDisposable that is cleared on destroy
 * and at most one loading dialog. If SelectionState.selectedIndex is -1 at creation, it finishes
 * every activity and relaunches the app.
 */
package com.belvivik.android.store.base

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.belvivik.android.store.ColorResIds
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.LoadingDialogs
import com.belvivik.android.store.util.SelectionState
import com.belvivik.android.store.util.setLightStatusBar
import com.belvivik.android.store.widget.DrawableTextView
import io.reactivex.disposables.CompositeDisposable

abstract class BaseActivity : AppCompatActivity() {
    val mDisposables = CompositeDisposable()
    var loadingDialog: MaterialDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // No return follows, so the subclass's onCreate keeps running after the relaunch request.
        if (SelectionState.selectedIndex == -1) {
            ActivityUtils.finishAllActivities()
            AppUtils.relaunchApp(false)
        }
    }

    override fun onDestroy() {
        // The loading dialog is dismissed before teardown, and disposables are cleared afterwards
        // so pending Rx work stops.
        hideLoading()
        super.onDestroy()
        mDisposables.clear()
    }

    override fun setContentView(layoutResId: Int) {
        // Both plain overrides delegate with lightStatusBar false, so the default status bar color
        // is colorPrimaryDark. Calling setContentView again reruns every init hook, including
        // loadData.
        setContentView(layoutResId, false)
    }

    override fun setContentView(view: View) {
        setContentView(view, false)
    }

    fun setContentView(layoutResId: Int, lightStatusBar: Boolean) {
        super.setContentView(layoutResId)
        initStatusBarColor(lightStatusBar)
        activityInitSteps()
    }

    fun setContentView(layoutView: View, lightStatusBar: Boolean) {
        super.setContentView(layoutView)
        initStatusBarColor(lightStatusBar)
        activityInitSteps()
    }

    private fun initStatusBarColor(lightStatusBar: Boolean) {
        if (lightStatusBar) {
            setLightStatusBar()
        } else {
            FragmentNavigator.setStatusBarColor(this, ColorUtils.getColor(ColorResIds.colorPrimaryDark))
        }
    }

    fun systemBackPressed() {
        // Calls the framework back handling directly and skips any onBackPressed override in a
        // subclass.
        super.onBackPressed()
    }

    fun setActionListener(listener: (() -> Unit)? = null) {
        // Does nothing if the layout has no hbActionTitle view. A null listener makes the view
        // visible, but clicks on it do nothing.
        val view = findViewById<TextView>(ViewIds.hbActionTitle)
        view?.visibility = View.VISIBLE
        view?.setOnClickListener {
            listener?.invoke()
        }
    }

    fun setActionText(actionTitle: String) {
        val view = findViewById<TextView>(ViewIds.hbActionTitle)
        view?.visibility = View.VISIBLE
        view?.text = actionTitle
    }

    open fun getIntentData() {
    }

    open fun initView() {
    }

    open fun initListener() {
    }

    open fun initDataObserve() {
    }

    open fun loadData() {
    }

    fun setTitle(title: String?) {
        findViewById<TextView>(ViewIds.hbTitle)?.apply {
            text = title
        }
    }

    fun showDialogMessage(
        message: String,
        callBack: () -> Unit = {},
    ) {
        DialogUtils.createDialog(
            context = this,
            message = message,
            positiveText = "OK",
            positiveCallback = { callBack.invoke() }
        )
    }

    fun showLoading() {
        // Repeated calls while a dialog is held do nothing. hideLoading nulls the field, so the
        // next call creates a new dialog.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.createLoadingDialog(this)
        }
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun toast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    private fun activityInitSteps() {
        val placeholder = findViewById<View>(ViewIds.status_bar_placeholder)
        if (placeholder != null) {
            // The placeholder and guideline must sit inside a ConstraintLayout, because their
            // params are cast to ConstraintLayout.LayoutParams. Each is given the status bar
            // height.
            val paramsPH = placeholder.layoutParams as ConstraintLayout.LayoutParams
            paramsPH.height = BarUtils.getStatusBarHeight()
            placeholder.layoutParams = paramsPH
        }

        val guidline = findViewById<View>(ViewIds.guideline)
        if (guidline != null) {
            val paramsG = guidline.layoutParams as ConstraintLayout.LayoutParams
            paramsG.height = BarUtils.getStatusBarHeight()
            guidline.layoutParams = paramsG
        }

        findViewById<DrawableTextView>(ViewIds.hbBack)?.let { hbBack ->
            hbBack.setOnClickListener { finish() }
        }

        // The hooks run only after the views exist, in this order: intent data, views, listeners,
        // observers, then loading. Each step can therefore rely on the ones before it.
        getIntentData()
        initView()
        initListener()
        initDataObserve()
        loadData()
    }
}
