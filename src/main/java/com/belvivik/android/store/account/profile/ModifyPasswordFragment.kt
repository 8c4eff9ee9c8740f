/*
 * Offers two ways to change the signed-in user's password: requesting a reset email after a
 * confirmation dialog, or entering the old password and a new one twice. The view binding lives
 * between onCreateView and onDestroyView, and the click handlers wired in onViewCreated call
 * reset() or save(), which read from it. Both requests run on the io scheduler, are observed on
 * the main thread, pass through checkError, and report failures with showErrorToast. A sent reset
 * email leads to an OK dialog that pops this fragment, while a successful change goes through
 * signOutToSignIn.
 */
package com.belvivik.android.store.account.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.ui.binding.ModifyPasswordBinding

import com.belvivik.android.store.R
import com.belvivik.android.store.MainApplication
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.User
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.AccountApi
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ModifyPasswordFragment : BaseFragment() {

    /**
     * Held only while the view exists; the getter's !! throws if it is read after onDestroyView.
     */
    private var _binding: ModifyPasswordBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = ModifyPasswordBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(R.string.change_password_title))

        binding.btnResetPassword.setOnClickListener {
            DialogUtils.createDialog(
                requireContext(),
                message = getString(R.string.dialog_my_account_message),
                positiveActionText = getString(R.string.dialog_action_continue),
                negativeActionText = getString(R.string.dialog_action_cancel),
                positiveAction = { reset() },
                negativeAction = { }
            )
        }

        binding.btnSave.setOnClickListener {
            save()
        }
    }

    private fun reset() {
        // The reset email goes to the stored address of User.current, not to anything typed on
        // this screen.
        val currentUser = User.current!!

        AccountApi.forgetPassword(currentUser.email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .collectError()
            .subscribe({
                // popBackStackIfAdded runs only when the user taps OK, so the screen closes after
                // the email notice has been acknowledged.
                DialogUtils.createDialog(
                    requireContext(),
                    message = getString(R.string.reset_password_email_send),
                    positiveActionText = getString(R.string.dialog_action_ok),
                    positiveAction = { this.popBackStackIfAdded() }
                )
            }, {
                showErrorToast(context, it)
            }).addToComposite(mDisposables)
    }

    private fun save() {
        // The fields are read by these names: etOldPassword1 holds the old password, and
        // etOldPassword2 and etNewPassword supply the two copies of the new one.
        val oldPassword = binding.etOldPassword1.text?.toString()
        val newPassword1 = binding.etOldPassword2.text?.toString()
        val newPassword2 = binding.etNewPassword.text?.toString()

        // A blank old password, a blank first copy or a mismatch between the two copies shows the
        // general tip. newPassword2 needs no blank check because it must equal newPassword1, and
        // this check also smart-casts both values to non-null for the code below.
        if (oldPassword.isNullOrBlank() || newPassword1.isNullOrBlank()
            || newPassword1 != newPassword2
        ) {
            return showToast(context, getString(R.string.change_password_tips))
        }
        // Length is counted in characters: "abc1234" (7) shows the second tip, while "abc12345"
        // (8) is sent.
        if (newPassword1.length < 8) {
            return showToast(context, getString(R.string.change_password_tips2))
        }

        AccountApi.changePassword(oldPassword, newPassword1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .subscribe({
                // After a successful change the app is sent through signOutToSignIn rather than
                // back to the previous screen.
                MainApplication.instance.signOutToSignIn()
            }, {
                showErrorToast(context, it)
            }).addToComposite(mDisposables)
    }
}
