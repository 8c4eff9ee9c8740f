/*
 * Shows the signed-in user's account screen, with name and email read from the cached User each
 * time the view is built. Four rows open the name, password, login-history and delete-account
 * screens. Each row uses the same transaction: it replaces whatever is in content_frame, slides
 * the new screen in from the right and adds a back-stack entry named after the target class's
 * simple name, so Back returns here. Sign-out goes through a confirmation dialog before signOut
 * sends the logout request.
 */
package com.belvivik.android.store.account.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.ProfileBinding
import com.belvivik.android.store.MainApplication
import com.belvivik.android.store.AnimationResIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.account.settings.LoginHistoryFragment
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.User
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.AccountApi
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ProfileFragment : BaseFragment() {

    private var _binding: ProfileBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; the !! throws outside that window.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = ProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.my_account_title))
        // These are read on every onViewCreated. After a name change in ModifyUsernameFragment and
        // a pop back, the rebuilt view shows the new name. With no current user, both fields get
        // null text.
        binding.tvUsername.text = User.getCurrent()?.username
        binding.tvEmail.text = User.getCurrent()?.email

        binding.itemUsername.setOnClickListener {
            val usernameFragment = ModifyUsernameFragment::class.java
            val tag = usernameFragment.simpleName
            // The four animations are enter, exit, pop-enter and pop-exit: the new screen slides
            // in from the right and this one slides left, and Back reverses both. The tag, here
            // "ModifyUsernameFragment", names both the fragment and its back-stack entry. The null
            // argument passes no arguments Bundle, and ModifyUsernameFragment reads the current
            // name from User instead.
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                .replace(ViewIds.content_frame, usernameFragment, null, tag)
                .setReorderingAllowed(true)
                .addToBackStack(tag)
                .commit()
        }
        binding.itemModifyPassword.setOnClickListener {
            val changePasswordFragment = ModifyPasswordFragment::class.java
            val tag = changePasswordFragment.simpleName
            // Same transaction as the name row, with ModifyPasswordFragment as both the target and
            // the tag.
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                .replace(ViewIds.content_frame, changePasswordFragment, null, tag)
                .setReorderingAllowed(true)
                .addToBackStack(tag)
                .commit()
        }
        binding.itemLoginHistory.setOnClickListener {
            val loginHistoryFragment = LoginHistoryFragment::class.java
            val tag = loginHistoryFragment.simpleName
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                .replace(ViewIds.content_frame, loginHistoryFragment, null, tag)
                .setReorderingAllowed(true)
                .addToBackStack(tag)
                .commit()
        }

        binding.deleteAccount.setOnClickListener {
            val deleteAccountFragment = DeleteAccountFragment::class.java
            val tag = deleteAccountFragment.simpleName
            // This row only opens DeleteAccountFragment through the same replace-and-back-stack
            // transaction; nothing is deleted from this screen.
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                .replace(ViewIds.content_frame, deleteAccountFragment, null, tag)
                .setReorderingAllowed(true)
                .addToBackStack(tag)
                .commit()
        }

        binding.btnSignOut.setOnClickListener {
            // Only the positive action calls signOut. The negative action is empty, so choosing
            // Cancel starts no request.
            DialogUtils.createDialog(
                requireContext(),
                message = getString(StringResources.dialog_my_account_logout_message),
                positiveActionText = getString(StringResources.my_account_log_out),
                negativeActionText = getString(StringResources.dialog_action_cancel),
                positiveAction = {
                    signOut()
                }, negativeAction = {
                }
            )
        }
    }

    /**
     * The logout request must pass checkError before the app signs out and returns to sign-in. If it
     * fails, the user stays signed in and sees an error toast.
     */
    internal fun signOut() {
        // The request runs on the io scheduler and results arrive on the main thread, because both
        // callbacks touch the UI: the app-wide sign-out flow on success, or an error toast on
        // failure.
        val disposable = AccountApi.logout()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .subscribe({
                MainApplication.instance().signOutToSignIn()
            }, {
                showErrorToast(context, it)
            })
        // The subscription goes into mDisposables from BaseFragment rather than being held in a
        // field here.
        disposable.addToComposite(mDisposables)
    }
}
