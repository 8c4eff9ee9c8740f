/*
 * Offers two ways to change the password. reset() asks the server, after a confirm dialog, to
 * email a reset to the current user's address. save() changes the password directly from three
 * input fields. Both calls run off the main thread behind a loading indicator. A successful change
 * logs the user out, while a sent reset email shows a notice whose OK closes the screen.
 */
package com.belvivik.android.store.appmodule.submodule.account.profile

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.belvivik.android.store.MainApplication
import com.belvivik.android.store.base.BaseFragmentNew
import com.belvivik.android.store.model.bean.User
import com.belvivik.android.store.network.http.service.UserService
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showTips
import dialog.DialogHelper
import dialog.FragmentNavigator2
import dialog.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import res.IdRes
import res.LayoutRes
import res.StringRes
import rxutil.withErrorHandling
import rxutil.withLoading
import rxutil.withResponseCheck

class ModifyPasswordFragment : BaseFragmentNew(LayoutRes.fragment_modify_password) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ToolbarHelper.setTitle(this, getString(StringRes.change_password_title))

        view.findViewById<Button>(IdRes.btn_reset_password).setOnClickListener {
            DialogHelper.showDialog(
                context = requireContext(),
                message = getString(StringRes.dialog_my_account_message),
                okText = getString(StringRes.dialog_action_continue),
                cancelText = getString(StringRes.dialog_action_cancel),
                onOk = {
                    reset()
                },
                onCancel = {}
            )
        }

        view.findViewById<Button>(IdRes.btn_save).setOnClickListener {
            save()
        }
    }

    private fun reset() {
        // Requires a signed-in user, since the reset address comes from User.current.
        val currentUser = User.current!!
        UserService.sendResetEmail(currentUser.email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(requireContext())
            .withResponseCheck()
            .withErrorHandling()
            .subscribe({
                DialogHelper.showDialog(
                    context = requireContext(),
                    message = getString(StringRes.reset_password_email_send),
                    okText = getString(StringRes.dialog_action_ok),
                    onOk = {
                        FragmentNavigator2.popBack(this)
                    }
                )
            }, {
                showError(context, it)
            }).addTo(disposables)
    }

    private fun save() {
        val oldPassword1 = view?.findViewById<EditText?>(IdRes.et_old_password_1)?.text?.toString()
        val oldPassword2 = view?.findViewById<EditText?>(IdRes.et_old_password_2)?.text?.toString()
        val newPassword = view?.findViewById<EditText?>(IdRes.et_new_password)?.text?.toString()
        // The fields serve as old password, new password and confirmation: the second is what gets
        // sent as the new one, and it must equal the third. Example: "abc", "secret12", "secret13"
        // fails here with the mismatch tip.
        if (oldPassword1.isNullOrBlank() || oldPassword2.isNullOrBlank() || oldPassword2 != newPassword) {
            showTips(context, getString(StringRes.change_password_tips))
            return
        }
        // The minimum length is enforced only after the match check: "short7!" (7 chars) gets
        // tips2, while "secret12" (8) passes.
        if (oldPassword2.length < 8) {
            showTips(context, getString(StringRes.change_password_tips2))
            return
        }

        // The isNullOrBlank contract smart-casts both values to non-null String here. Unlike
        // reset(), this chain has no withErrorHandling, so failures reach only showError below.
        UserService.changePassword(oldPassword1, oldPassword2)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(requireContext())
            .withResponseCheck()
            .subscribe({
                // Logging out here mirrors the delete flow: the session ends once the password
                // changes.
                MainApplication.instance.logout()
            }, {
                showError(context, it)
            }).addTo(disposables)
    }
}
