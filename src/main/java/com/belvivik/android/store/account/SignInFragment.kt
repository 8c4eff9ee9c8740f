/*
 * Validates the e-mail and password typed on the sign-in screen, sends them to AccountApi.login,
 * and routes the outcome. A normal reply is stored through User.signIn and opens MainActivity. The
 * map step turns two kinds of server reply into exceptions so that the error callback can swap in
 * VerifyEmailFragment with type 2 or type 1. Other failures end in an error toast. The
 * reset-password and sign-up buttons replace this fragment in the same content frame and push the
 * change onto the back stack.
 */
package com.belvivik.android.store.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import androidx.fragment.app.replace
import app.ui.binding.FragmentSignInBinding
import com.belvivik.android.store.AnimationResIds
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.User
import com.belvivik.android.store.model.UserInfo
import com.belvivik.android.store.model.UserProfile
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.exception.TwoFactorLoginException
import com.belvivik.android.store.network.http.exception.VerifyAccountException
import com.belvivik.android.store.network.http.service.AccountApi
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Screen for signing in with e-mail and password.
 */
class SignInFragment : BaseFragment() {
    private var _binding: FragmentSignInBinding? = null
    /**
     * Non-null view of _binding, which is null before onCreateView and after onDestroyView, so
     * reading this outside that window throws.
     */
    private val binding get() = _binding!!

    private fun signIn() {
        val email = binding.emailEt.text?.toString()
        // Null or whitespace-only input, such as "  ", stops here with a toast before the password
        // is checked or any request is sent.
        if (email.isNullOrBlank()) {
            showToast(context, resources.getString(StringResources.login_hint_1))
            return
        }

        val password = binding.passwordEt.text?.toString()
        // Passwords shorter than 8 characters are refused, so "abc1234" (7) fails while "abc12345"
        // passes; the hint string is the same one sign-up uses.
        if (password.isNullOrBlank() || password.length < 8) {
            showToast(context, resources.getString(StringResources.sign_up_hint_4))
            return
        }

        // subscribeOn puts the request on the IO scheduler and observeOn moves the later steps to
        // the main thread, where the fragment manager and activity are touched.
        val disposable = AccountApi.instance.login(email, password)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .map {
                // Turn server errors and pending verification steps into exceptions
                if (it.error != null) {
                    // Error code 1004 becomes a verification step only when a token is also
                    // present; the same code without a token falls through to the generic HTTP
                    // error.
                    if (it.error!!.code == 1004 && it.data?.token != null) {
                        throw VerifyAccountException(email, it.data!!.token!!)
                    } else {
                        throw HTTPServiceException(it.error!!.code, it.error!!.message)
                    }
                } else {
                    // With no error the reply is expected to carry data; a null here throws inside
                    // the chain instead of producing a value.
                    val data = it.data!!
                    // Compared with true so a null flag counts as disabled; an enabled flag stops
                    // the success path even though the reply has no error.
                    if (data.isTwoFactorLoginEnabled == true) {
                        throw TwoFactorLoginException(email, data.token)
                    }
                    data
                }
            }
            .collectError("SignIn")
            .subscribe({

                // email and mqtt are force-unwrapped while UserInfo is built, so a success reply
                // missing either throws before User.signIn runs.
                User.signIn(
                    UserInfo(
                        it.id,
                        it.token,
                        UserProfile(
                            email = it.email!!,
                            username = it.username
                        ),
                        mqtt = it.mqtt!!
                    )
                )

                // start main activity
                MainActivity.start(context, arguments)
                // Finishing the hosting activity after starting MainActivity keeps Back on the
                // main screen from returning to sign-in; this fragment's arguments are handed to
                // MainActivity.start.
                activity?.finish()

            }, {
                // Branches by exception type: account verification opens VerifyEmailFragment with
                // type 2, two-factor login with type 1, and both carry the e-mail and token stored
                // in the exception.
                if (it is VerifyAccountException) {
                    parentFragmentManager.commit {
                        setCustomAnimations(
                            AnimationResIds.slide_right_in,
                            AnimationResIds.slide_fragment_left_out,
                            AnimationResIds.slide_fragment_left_in,
                            AnimationResIds.slide_right_out
                        )
                        replace<VerifyEmailFragment>(
                            ViewIds.content_frame,
                            args = bundleOf(
                                "type" to 2,
                                "email" to it.email,
                                "token" to it.token
                            ),
                            tag = VerifyEmailFragment::class.java.simpleName
                        )
                        setReorderingAllowed(true)
                        // The back-stack entry lets Back pop the verification screen and play the
                        // pop animations set above, restoring this sign-in fragment.
                        addToBackStack(VerifyEmailFragment::class.java.simpleName)
                    }
                } else if (it is TwoFactorLoginException) {
                    parentFragmentManager.commit {
                        setCustomAnimations(
                            AnimationResIds.slide_right_in,
                            AnimationResIds.slide_fragment_left_out,
                            AnimationResIds.slide_fragment_left_in,
                            AnimationResIds.slide_right_out
                        )
                        replace<VerifyEmailFragment>(
                            ViewIds.content_frame,
                            args = bundleOf(
                                "type" to 1,
                                "email" to it.email,
                                "token" to it.token
                            ),
                            tag = VerifyEmailFragment::class.java.simpleName
                        )
                        setReorderingAllowed(true)
                        addToBackStack(VerifyEmailFragment::class.java.simpleName)
                    }
                } else {
                    // Any other failure, including the HTTPServiceException thrown in the map
                    // step, is shown as an error toast.
                    showErrorToast(context, it)
                }
            })
        // Keeps the disposable in mDisposables with the fragment's other subscriptions instead of
        // dropping it.
        addToComposite(disposable, mDisposables)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentSignInBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the old view tree while the fragment itself may stay alive
        // on the back stack.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset password and sign up use the same animation and back-stack pattern as the
        // verification screens, but pass no arguments.
        binding.resetPasswordBtn.setOnClickListener {
            parentFragmentManager.commit {
                setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                replace<ResetPasswordFragment>(
                    ViewIds.content_frame,
                    args = null,
                    tag = ResetPasswordFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(ResetPasswordFragment::class.java.simpleName)
            }
        }

        binding.signUpBtn.setOnClickListener {
            parentFragmentManager.commit {
                setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                replace<SignUpFragment>(
                    ViewIds.content_frame,
                    args = null,
                    tag = SignUpFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(SignUpFragment::class.java.simpleName)
            }
        }

        binding.signInBtn.setOnClickListener {
            this@SignInFragment.signIn()
        }
    }
}
