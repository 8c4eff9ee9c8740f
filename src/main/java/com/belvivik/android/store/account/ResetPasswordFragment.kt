/*
 * Screen that asks the server to email a password-reset link. The view binding exists only from
 * onCreateView to onDestroyView. onViewCreated wires the button to reset. reset checks the typed
 * email, calls AccountApi.forgetPassword and, on success, shows a dialog whose OK button pops this
 * screen off the back stack. The request's subscription joins the base class's mDisposables.
 */
package com.belvivik.android.store.account

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.AccountApi
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast
import app.ui.binding.ResetPasswordBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ResetPasswordFragment : BaseFragment() {

    private var _binding: ResetPasswordBinding? = null
    /**
     * The !! throws if this is read before onCreateView or after onDestroyView. reset only reads
     * it from the button listener, which exists only while the view does.
     */
    private val binding get() = _binding!!

    @SuppressLint("CheckResult")
    private fun reset() {
        val email = binding.emailEt.text?.toString()

        // Null, empty or whitespace-only input, such as "  ", shows the hint toast and sends
        // nothing.
        if (email.isNullOrBlank()) {
            showToast(context, getString(R.string.login_hint_1))
            return
        }

        // The loading HUD shows during the request. Any failure, including one raised by
        // checkError, goes to the error toast.
        val disposable = AccountApi.instance.forgetPassword(email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .extractData()
            .subscribe({
                // The dialog is the only success feedback, and the screen is left only when the
                // user taps OK.
                DialogUtils.instance.createDialog(
                    requireContext(),
                    message = getString(R.string.reset_password_email_send),
                    positiveActionText = getString(R.string.dialog_action_ok),
                    positiveAction = { popBackStackIfAdded() })

            }, {
                showErrorToast(context, it)
            })

        disposable.addToComposite(mDisposables)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = ResetPasswordBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view tree be freed while the fragment stays on the back
        // stack.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(R.string.reset_password_title))
        binding.resetBtn.setOnClickListener {
            reset()
        }
    }
}
