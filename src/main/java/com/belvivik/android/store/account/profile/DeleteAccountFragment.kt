/*
 * Lets a signed-in user delete their account after confirming in a dialog and entering their
 * password. The view binding exists only between onCreateView and onDestroyView, so the click
 * handler set in onViewCreated, and the delete() it triggers, read the password field only while
 * the view is alive. delete() checks the password locally and sends it to AccountApi.deleteUser
 * off the main thread. A 200 response hands control to MainApplication.signOutToSignIn, and other
 * outcomes are reported with an error toast.
 */
package com.belvivik.android.store.account.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.ui.binding.DeleteAccountBinding

import com.belvivik.android.store.R
import com.belvivik.android.store.MainApplication
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.service.AccountApi
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DeleteAccountFragment : BaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws through !!
     * if read outside that window.
     */
    private var _binding: DeleteAccountBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = DeleteAccountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropping the reference lets the view hierarchy be released even while the fragment
        // object itself is kept, for example on the back stack.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(R.string.my_account_delete))

        binding.btnSave.setOnClickListener {
            // The request is sent only from the dialog's positive action; no negative action is
            // passed, so nothing in this fragment runs on cancel.
            DialogUtils.createDialog(
                requireContext(),
                message = getString(R.string.my_account_tip),
                positiveActionText = getString(R.string.dialog_action_ok),
                negativeActionText = getString(R.string.dialog_action_cancel),
                positiveAction = { delete() }
            )
        }
    }

    private fun delete() {
        val password = binding.etPassword.text?.toString()
        // Blank input such as "   " is rejected before any network call. It shows the same tip
        // string that ModifyPasswordFragment uses for bad input.
        if (password.isNullOrBlank()) {
            return showToast(context, getString(R.string.change_password_tips))
        }

        // Work is subscribed on the io scheduler and observed on the main thread, so the callbacks
        // below can show toasts. The subscription is added to mDisposables from BaseFragment.
        AccountApi.deleteUser(password)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                // A response can reach this success callback and still carry a failure. Only
                // status 200 counts as deleted; otherwise its error code and message are wrapped
                // in HTTPServiceException for the toast.
                if (it.statusCode == 200) {
                    MainApplication.instance.signOutToSignIn()
                } else {
                    it.error?.let { e ->
                        showErrorToast(
                            context,
                            HTTPServiceException(e.code, e.message)
                        )
                    }
                }
            }, {
                // Errors emitted by the stream itself arrive here and are shown as they are.
                showErrorToast(context, it)
            }).addToComposite(mDisposables)
    }
}
