/*
 * Shows the signed-in user's name and email, and sends each account row to its own screen. Tapping
 * username, password, login history or delete account swaps the matching fragment into
 * content_frame with slide animations and puts it on the back stack, so Back returns here. Sign
 * out goes through a confirmation dialog first. Only the dialog's positive action calls signOut,
 * which runs the request off the main thread and calls clearSession on the application after the
 * request succeeds.
 */
package com.belvivik.android.store.appmodule.submodule.account.profile

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.belvivik.android.store.MainApplication
import com.belvivik.android.store.appmodule.submodule.account.settings.LoginHistoryFragment
import com.belvivik.android.store.base.BaseFragmentNew
import com.belvivik.android.store.model.bean.User
import com.belvivik.android.store.network.http.service.UserService
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import app.R
import common.R as CommonR
import dialog.DialogHelper
import dialog.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import rx.handleError
import rx.withHud
import rx.withTag

/**
 * The layout resource goes to the base constructor, and onViewCreated looks up its views from the
 * view it receives.
 */
class ProfileFragment : BaseFragmentNew(R.layout.fragment_profile) {
    /**
     * Called only from the confirmation dialog's positive action. The request is subscribed on the
     * io scheduler and its result is delivered on the main thread, so both callbacks may touch the
     * UI.
     */
    private fun signOut() {
        UserService.signOut()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withHud(requireContext())
            .handleError()
            .withTag("Sign Out")
            .subscribe({
                // Runs only after the server call succeeds, so a failed request leaves the local
                // session as it was.
                MainApplication.getInstance().clearSession()
            }) {
                // context is nullable here. If the fragment is already detached when the error
                // arrives, null is passed on.
                showError(context, it)
            }
            .addTo(disposables)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToolbarHelper.setTitle(this, getString(R.string.my_account_title))

        val tvUsername = view.findViewById<TextView>(R.id.tv_username)
        // User.current may be null. The safe call then sets null text, which a TextView shows as
        // empty.
        tvUsername.text = User.current?.username

        val tvEmail = view.findViewById<TextView>(R.id.tv_email)
        tvEmail.text = User.current?.email

        // Every row below builds the same transaction. The animations are given in the order
        // enter, exit, pop enter, pop exit. content_frame is replaced with the target class and no
        // arguments, and the entry is tagged and back-stacked by the class's simple name, so Back
        // pops back to this screen.
        view.findViewById<View>(R.id.item_username).setOnClickListener {
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    CommonR.anim.slide_right_in,
                    CommonR.anim.slide_fragment_left_out,
                    CommonR.anim.slide_fragment_left_in,
                    CommonR.anim.slide_right_out
                )
                .replace(
                    R.id.content_frame,
                    ModifyUsernameFragment::class.java,
                    null,
                    ModifyUsernameFragment::class.java.simpleName
                )
                .setReorderingAllowed(true)
                .addToBackStack(ModifyUsernameFragment::class.java.simpleName)
                .commit()
        }
        view.findViewById<View>(R.id.item_modify_password).setOnClickListener {
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    CommonR.anim.slide_right_in,
                    CommonR.anim.slide_fragment_left_out,
                    CommonR.anim.slide_fragment_left_in,
                    CommonR.anim.slide_right_out
                )
                .replace(
                    R.id.content_frame,
                    ModifyPasswordFragment::class.java,
                    null,
                    ModifyPasswordFragment::class.java.simpleName
                )
                .setReorderingAllowed(true)
                .addToBackStack(ModifyPasswordFragment::class.java.simpleName)
                .commit()
        }
        view.findViewById<View>(R.id.item_login_history).setOnClickListener {
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    CommonR.anim.slide_right_in,
                    CommonR.anim.slide_fragment_left_out,
                    CommonR.anim.slide_fragment_left_in,
                    CommonR.anim.slide_right_out
                )
                .replace(
                    R.id.content_frame,
                    LoginHistoryFragment::class.java,
                    null,
                    LoginHistoryFragment::class.java.simpleName
                )
                .setReorderingAllowed(true)
                .addToBackStack(LoginHistoryFragment::class.java.simpleName)
                .commit()
        }
        // Opens the deletion screen directly. Unlike sign out, there is no confirmation dialog at
        // this level.
        view.findViewById<View>(R.id.delete_account).setOnClickListener {
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    CommonR.anim.slide_right_in,
                    CommonR.anim.slide_fragment_left_out,
                    CommonR.anim.slide_fragment_left_in,
                    CommonR.anim.slide_right_out
                )
                .replace(
                    R.id.content_frame,
                    DeleteAccountFragment::class.java,
                    null,
                    DeleteAccountFragment::class.java.simpleName
                )
                .setReorderingAllowed(true)
                .addToBackStack(DeleteAccountFragment::class.java.simpleName)
                .commit()
        }

        // Sign out is gated by a dialog. The negative callback is empty, so Cancel triggers no
        // action here.
        view.findViewById<Button>(R.id.btn_sign_out).setOnClickListener {
            DialogHelper.showDialog(
                requireContext(),
                content = getString(R.string.dialog_my_account_logout_message),
                positiveText = getString(R.string.my_account_log_out),
                negativeText = getString(R.string.dialog_action_cancel),
                onPositive = {
                    signOut()
                },
                onNegative = {
                }
            )
        }
    }
}
