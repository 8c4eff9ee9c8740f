/*
 * Lets the user delete their account. The save button opens a confirmation dialog, and only on OK
 * does delete() read the password field and send it to the server. A 200 response logs the user
 * out, any other response surfaces its error payload, and transport failures go through the error
 * callback.
 */
package com.belvivik.android.store.appmodule.submodule.account.profile

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.belvivik.android.store.MainApplication
import com.belvivik.android.store.base.BaseFragmentNew
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.service.UserService
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showTips
import dialog.DialogHelper
import dialog.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import res.IdRes
import res.LayoutRes
import res.StringRes
import rxutil.withLoading

class DeleteAccountFragment : BaseFragmentNew(LayoutRes.fragment_delete_account) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ToolbarHelper.setTitle(this, getString(StringRes.my_account_delete))

        view.findViewById<Button>(IdRes.btn_save).setOnClickListener {
            DialogHelper.showDialog(
                context = requireContext(),
                message = getString(StringRes.my_account_tip),
                okText = getString(StringRes.dialog_action_ok),
                cancelText = getString(StringRes.dialog_action_cancel),
                onOk = {
                    delete()
                }
            )
        }
    }

    private fun delete() {
        // The password is read from the et_old_password_1 field at call time. If the fragment's
        // view is gone, view is null and the value lands in the blank check.
        val password = view?.findViewById<EditText?>(IdRes.et_old_password_1)?.text?.toString()
        if (password.isNullOrBlank()) {
            showTips(context, getString(StringRes.change_password_tips))
            return
        }

        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the callbacks below can touch the UI.
        UserService.deleteAccount(password)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(requireContext())
            .subscribe({
                if (it.statusCode == 200) {
                    // Account removed: end the current session
                    MainApplication.instance.logout()
                } else {
                    // A non-200 response without an error body shows nothing.
                    it.error?.let { error ->
                        showError(context, HTTPServiceException(error.code, error.message))
                    }
                }
            }, {
                showError(context, it)
            }).addTo(disposables)
    }
}
