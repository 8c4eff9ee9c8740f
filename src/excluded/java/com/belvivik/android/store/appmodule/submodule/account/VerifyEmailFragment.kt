/*
 * Second step of both sign-in and sign-up: shows which address the code went to, sends the entered
 * code for verification, and can request a resend. Each request picks the sign-in or sign-up
 * UserService call from the type argument and passes the e-mail and token supplied by the previous
 * screen. A verified sign-in stores the user, opens MainActivity and finishes this activity. A
 * verified sign-up stores the user and moves on to CreateUsernameFragment on the back stack.
 */
package com.belvivik.android.store.appmodule.submodule.account

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.replace
import app.R
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import com.belvivik.android.store.base.BaseFragmentNew
import com.belvivik.android.store.model.bean.User
import com.belvivik.android.store.model.bean.UserInfo
import com.belvivik.android.store.model.bean.UserProfile
import com.belvivik.android.store.network.http.service.UserService
import com.belvivik.android.store.other.util.TitleUtils
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showToast
import databinding.FragmentVerifyEmailBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import library.R as LibraryR
import rx.logOnError
import rx.retryOnError
import rx.withDefaults
import rx.withProgress
import util.ColorResolver
import util.DisposableUtils

class VerifyEmailFragment : BaseFragmentNew(R.layout.fragment_verify_email) {

    /**
     * These argument keys and type values are shared with the screen that opens this fragment;
     * SignUpFragment passes EXTRA_TYPE_SIGN_UP.
     */
    companion object {
        const val EXTRA_EMAIL = "email"
        const val EXTRA_TOKEN = "token"
        const val EXTRA_TYPE = "type"
        const val EXTRA_TYPE_SIGN_IN = 1
        const val EXTRA_TYPE_SIGN_UP = 2
    }

    private var _binding: FragmentVerifyEmailBinding? = null
    private val binding get() = _binding!!

    /**
     * The three accessors read the arguments on every call and throw if the bundle, e-mail or
     * token is missing. type falls back to 0 when the key is absent, and the checks below treat 0
     * like sign-up.
     */
    val email: String get() = arguments?.getString(EXTRA_EMAIL)!!
    val token: String get() = arguments?.getString(EXTRA_TOKEN)!!
    val type: Int get() = arguments?.getInt(EXTRA_TYPE)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentVerifyEmailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TitleUtils.setTitle(this, getString(R.string.verify_email_title))
        val spannable = SpannableStringBuilder()
        val tips = String.format(getString(R.string.verify_email_tips), email)
        spannable.append(tips)
        // Highlight the e-mail address where it appears in the tips text
        val start = tips.indexOf(email)
        if (start >= 0) {
            spannable.setSpan(ForegroundColorSpan(ColorResolver.getColor(R.color.primaryText)), start, start + email.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        binding.tipsText.text = spannable
        // Verification starts from the input's completion callback, which receives the entered
        // code.
        binding.codeInput.setOnInputComplete { verify(it) }
        binding.resendButton.setOnClickListener { resend() }
    }

    private fun resend() {
        // Any type other than EXTRA_TYPE_SIGN_IN, including the 0 default, takes the sign-up
        // resend path.
        val single = if (type == EXTRA_TYPE_SIGN_IN) UserService.resendSignInVerification(email, token)
        else UserService.resendSignUpVerification(email, token)
        val disposable = single
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withProgress(requireContext())
            .retryOnError()
            .withDefaults()
            .subscribe({
                showToast(context, getString(R.string.verify_email_send_success))
            }, {
                showError(context, it)
            })
        DisposableUtils.add(disposable, disposables)
    }

    private fun verify(code: String) {
        val single = if (type == EXTRA_TYPE_SIGN_IN) UserService.verifySignInEmail(email, code, token)
        else UserService.verifySignUpEmail(email, code, token)
        val disposable = single
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withProgress(requireContext())
            .retryOnError()
            .logOnError()
            .withDefaults()
            .subscribe({
                // The response must carry non-null email and mqtt values; the stored UserInfo
                // combines the response's id, token and mqtt with the profile built here.
                val userProfile = UserProfile(it.email!!, it.username)
                User.signIn(requireContext(), UserInfo(it.id, it.token, userProfile, it.mqtt!!))
                if (type == EXTRA_TYPE_SIGN_IN) {
                    // The fragment's own arguments (e-mail, token and type) are passed on to
                    // MainActivity, and the host activity then finishes, so Back does not return
                    // to verification.
                    MainActivity.start(context, arguments)
                    activity?.finish()
                } else {
                    parentFragmentManager.beginTransaction().apply {
                        setCustomAnimations(
                            LibraryR.anim.slide_right_in,
                            LibraryR.anim.slide_fragment_left_out,
                            LibraryR.anim.slide_fragment_left_in,
                            LibraryR.anim.slide_right_out
                        )
                        // No arguments are passed here; the user has already been stored by
                        // User.signIn above.
                        replace<CreateUsernameFragment>(R.id.content_frame, tag = CreateUsernameFragment::class.java.simpleName)
                        setReorderingAllowed(true)
                        addToBackStack(CreateUsernameFragment::class.java.simpleName)
                        commit()
                    }
                }
            }, {
                showError(context, it)
            })
        DisposableUtils.add(disposable, disposables)
    }

}
