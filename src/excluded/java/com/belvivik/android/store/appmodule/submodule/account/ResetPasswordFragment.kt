/*
 * Lets the user request a password reset. The submit button checks the email field and sends its
 * text through UserService, and on success a dialog's OK button pops back to the previous screen.
 * The view binding exists only between onCreateView and onDestroyView, and the request's
 * subscription is added to the base fragment's mDisposables.
 */
package com.belvivik.android.store.appmodule.submodule.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.network.http.service.UserService
import com.belvivik.android.store.other.util.TitleUtils
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showMessage
import com.belvivik.android.store.appmodule.submodule.account.FragmentResetPasswordBinding
import dialog.DialogHelper
import dialog.FragmentNavigator2
import dialog.addTo
import res.StringRes
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import rx.withDefaults
import rx.withErrorDialog
import rx.withLoadingState

class ResetPasswordFragment : BaseFragment() {

    private var _binding: FragmentResetPasswordBinding? = null
    private val binding get() = _binding!!

    private fun reset() {
        val email: String? = binding.etEmail.text?.toString()
        // A null, empty or whitespace-only email shows the hint message and sends no request.
        if (email.isNullOrBlank()) {
            showMessage(context, getString(StringRes.login_hint_1))
            return
        }
        // The network call runs on io, and its result arrives on the main thread, where the dialog
        // and navigation must run.
        UserService.resetPassword(email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withErrorDialog(requireContext())
            .withDefaults()
            .withLoadingState()
            .subscribe({
                // Success only shows a dialog; the screen is left only when the user confirms with
                // OK.
                DialogHelper.showDialog(
                    requireContext(),
                    positiveText = getString(StringRes.dialog_action_ok),
                    message = getString(StringRes.reset_password_email_send),
                    positiveAction = {
                        FragmentNavigator2.popBack(this@ResetPasswordFragment)
                    }
                )
            }) {
                // Errors reach showError together with the raw throwable.
                showError(context, it)
            }.addTo(mDisposables)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The binding is created after the base class's onCreateView, and its root is returned as
        // this fragment's view.
        _binding = FragmentResetPasswordBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view hierarchy; binding must not be read after this
        // point.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title and the submit listener are set here, once the view exists.
        TitleUtils.setTitle(this, getString(StringRes.reset_password_title))
        binding.btnSubmit.setOnClickListener {
            reset()
        }
    }
}
