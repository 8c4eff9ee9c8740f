/*
 * Drives a general settings screen with four switches, a cache-size row and a version label, all
 * set up in onViewCreated. The push, call and two-factor switches each send their new state to
 * UserService.updateSettings when toggled, and they copy it onto User.getCurrent() only after the
 * request succeeds. If the request fails, the switch is flipped back while isReverting is true, so
 * its listener does not send a second request. The AEC switch changes only the local User. Cache
 * clearing and every network call are added to the fragment's disposables.
 */
package com.belvivik.android.store.appmodule.submodule.account.settings

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.i_2
import com.blankj.utilcode.util.v_2
import com.belvivik.android.store.base.BaseFragmentNew
import com.belvivik.android.store.model.bean.User
import com.belvivik.android.store.network.http.service.UserService
import com.belvivik.android.store.other.util.HudDialogFactory
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showError

import app.BuildFlags
import app.R

import extensions.DialogHelper
import extensions.add
import extensions.format

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import rx.applyDefaults
import rx.bindContext
import rx.showLoading

class SettingsFragment : BaseFragmentNew(R.layout.fragment_settings) {

    private lateinit var pushNotificationSw: SwitchCompat
    private lateinit var twoFactorSignInSw: SwitchCompat
    private lateinit var aecSw: SwitchCompat
    private lateinit var callNotificationSw: SwitchCompat
    private lateinit var cacheSizeTv: TextView
    /**
     * True only while this class flips a switch itself. The listeners that check it do nothing
     * during that time, so a rollback or cancel is not treated as a user toggle.
     */
    private var isReverting = false

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.setting_general_title))

        pushNotificationSw = view.findViewById(R.id.sw_push_notification)
        // The starting state comes from the current user, and is unchecked when there is no
        // current user.
        pushNotificationSw.isChecked = User.getCurrent()?.isPushNotificationEnabled ?: false
        pushNotificationSw.setOnCheckedChangeListener { _, _ -> if (!isReverting) togglePushNotification() }

        callNotificationSw = view.findViewById(R.id.sw_call_notification)
        callNotificationSw.isChecked = User.getCurrent()?.isCallNotificationEnabled ?: false
        // Turning this switch on does not send anything yet, and the switch already shows as
        // checked while the dialog is open. OK sends the request, and Cancel or a back-press
        // unchecks it quietly. Touching outside the dialog cannot close it, so the dialog only
        // ends through one of these three paths. Turning the switch off sends the request
        // directly.
        callNotificationSw.setOnCheckedChangeListener { _, _ ->
            if (isReverting) return@setOnCheckedChangeListener
            if (callNotificationSw.isChecked) {
                DialogHelper.show(requireContext(), message = getString(R.string.setting_general_allow_foreground),
                        positiveText = getString(R.string.dialog_action_ok),
                        negativeText = getString(R.string.dialog_action_cancel),
                        onPositive = { toggleCallNotification() }, onNegative = { uncheckCallNotification() },
                        onCancel = { uncheckCallNotification() }, cancelOnTouchOutside = false)
            } else
                toggleCallNotification()
        }

        twoFactorSignInSw = view.findViewById(R.id.sw_2fc)
        twoFactorSignInSw.isChecked = User.getCurrent()?.isTwoFactorSignInEnabled ?: false
        twoFactorSignInSw.setOnCheckedChangeListener { _, _ -> if (!isReverting) toggleTwoFactorSignIn() }

        aecSw = view.findViewById(R.id.sw_aec)
        aecSw.isChecked = User.getCurrent()?.isAecEnabled ?: false
        // No server call is made here: the new state is written straight onto the current user,
        // and nothing happens if there is no user.
        aecSw.setOnCheckedChangeListener { _, _ ->
            User.getCurrent()?.isAecEnabled = aecSw.isChecked
        }

        cacheSizeTv = view.findViewById(R.id.tv_cache_size)
        // Two parts adding up to 5,242,880 give 5.0 here, and format() turns that into the text
        // shown before "MB".
        cacheSizeTv.text = getCacheSize().format() + "MB"

        // The row holding the call-notification switch is only made visible on API 26 and above;
        // on older versions it keeps whatever visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.findViewById<View>(R.id.v_call_notification).visibility = View.VISIBLE
        }

        view.findViewById<View>(R.id.v_cache).setOnClickListener {
            DialogHelper.show(requireContext(), message = getString(R.string.dialog_general_setting_clean_cache_message),
                    positiveText = getString(R.string.dialog_action_ok),
                    negativeText = getString(R.string.dialog_action_cancel),
                    onPositive = { clearCache() })
        }

        val tvVersion = view.findViewById<TextView>(R.id.tv_version)
        tvVersion.text = if (BuildFlags.IS_FACTORY_VERSTION) "Version ${AppUtils.getAppVersionName()}_Factory" else "Version ${AppUtils.getAppVersionName()} "
    }

    /**
     * Puts the switch back to off after the dialog is declined, with the flag set so the listener
     * does not send an update.
     */
    private fun uncheckCallNotification() {
        isReverting = true
        callNotificationSw.isChecked = false
        isReverting = false
    }

    // ------------------------------------------------------------------------
    // Cache
    // ------------------------------------------------------------------------

    @SuppressLint("SetTextI18n")
    private fun clearCache() {
        // The loading dialog is dismissed in doFinally, so it closes whether the work succeeds or
        // fails.
        val hud = HudDialogFactory.create(requireContext())
        // The two i_2.f calls run on the io scheduler, and any exception they throw is passed to
        // onError.
        val d = Single.create<Unit> {
            try {
                i_2.f(v_2.e())
                i_2.f(v_2.b())
                it.onSuccess(Unit)
            } catch (e: Exception) {
                it.onError(e)
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { hud.dismiss() }
                .subscribe {
                    // The label is read again after clearing, so it shows what getCacheSize now
                    // reports.
                    cacheSizeTv.text = getCacheSize().format() + "MB"
                }
        d.add(disposables)
    }

    /**
     * Adds i_2.o of both v_2 values and divides by 1024 twice. If either call throws, it returns
     * 0.0 and the label reads as zero.
     */
    private fun getCacheSize() = try {
        (i_2.o(v_2.e()).toDouble() + i_2.o(v_2.b())) / 1024.0 / 1024.0
    } catch (e: Exception) {
        0.0
    }

    // ------------------------------------------------------------------------
    // Push Notification
    // ------------------------------------------------------------------------

    fun togglePushNotification() {
        // The value is sent as the string "true" or "false". The switch already shows the new
        // state, and the current user is only updated in the success handler.
        UserService.updateSettings(mapOf("allow_push_notification".to(pushNotificationSw.isChecked.toString())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindContext(requireContext())
                .applyDefaults()
                .showLoading()
                .subscribe({
                    User.getCurrent()?.isPushNotificationEnabled = pushNotificationSw.isChecked
                }, {
                    showError(context, it)
                    // Setting isChecked here fires the checked-change listener again, which skips
                    // the update request while reverting.
                    isReverting = true
                    pushNotificationSw.isChecked = !pushNotificationSw.isChecked
                    isReverting = false
                }).add(disposables)
    }

    fun toggleCallNotification() {
        // Works the same way as togglePushNotification, but uses the allow_call_notification key.
        UserService.updateSettings(mapOf("allow_call_notification".to(callNotificationSw.isChecked.toString())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindContext(requireContext())
                .applyDefaults()
                .showLoading()
                .subscribe({
                    User.getCurrent()?.isCallNotificationEnabled = callNotificationSw.isChecked
                }, {
                    showError(context, it)
                    // Flipping the switch back here also undoes a confirmed enable when the
                    // request fails.
                    isReverting = true
                    callNotificationSw.isChecked = !callNotificationSw.isChecked
                    isReverting = false
                }).add(disposables)
    }

    // ------------------------------------------------------------------------
    // 2FA
    // ------------------------------------------------------------------------

    fun toggleTwoFactorSignIn() {
        // Works the same way as the other toggles, but uses the enable_two_factor_login key.
        UserService.updateSettings(mapOf("enable_two_factor_login".to(twoFactorSignInSw.isChecked.toString())))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindContext(requireContext())
                .applyDefaults()
                .showLoading()
                .subscribe({
                    User.getCurrent()?.isTwoFactorSignInEnabled = twoFactorSignInSw.isChecked
                }, {
                    showError(context, it)
                    isReverting = true
                    twoFactorSignInSw.isChecked = !twoFactorSignInSw.isChecked
                    isReverting = false
                }).add(disposables)
    }


}
