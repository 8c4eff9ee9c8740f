/*
 * Shows where the verification code was sent, with the email highlighted, and sends the code typed
 * into the captcha input to the server once input completes. The email, token and type are read
 * from the fragment's arguments on every access, so the arguments bundle must be set before the
 * view is created. A successful verification stores the returned account through User.signIn. For
 * sign-in it then starts MainActivity and finishes the host activity; otherwise it pushes
 * CreateUsernameFragment onto the back stack. The resend button asks for a new code, and every
 * request is tied to mDisposables.
 */
package com.belvivik.android.store.account

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.ColorUtils
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.SignInInfo
import com.belvivik.android.store.model.User
import com.belvivik.android.store.model.UserInfo
import com.belvivik.android.store.model.UserProfile
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.AccountApi
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast
import app.ui.binding.VerifyEmailBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Verifies the emailed code. The type decides the APIs: sign-in uses verifyCaptcha and
 * sendTwoFactorCode, and any other value uses verifyUser and sendVerificationCode.
 */
class VerifyEmailFragment : BaseFragment() {

    companion object {

        const val EXTRA_EMAIL = "email"

        const val EXTRA_TOKEN = "token"

        const val EXTRA_TYPE = "type"

        /**
         * Verify and resend only compare type with EXTRA_TYPE_SIGN_IN, so this value follows the
         * same branch as any other non-sign-in type.
         */
        const val EXTRA_TYPE_SIGN_UP = 2

        const val EXTRA_TYPE_SIGN_IN = 1

    }

    private var _binding: VerifyEmailBinding? = null

    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws
     * NullPointerException.
     */
    private val binding get() = _binding!!

    val email
        get() = arguments?.getString(EXTRA_EMAIL)!!

    val token
        get() = arguments?.getString(EXTRA_TOKEN)!!

    /**
     * Bundle.getInt yields 0 for a missing key, so a missing type falls into the non-sign-in
     * branch; only absent arguments throw.
     */
    val type
        get() = arguments?.getInt(EXTRA_TYPE)!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflated without attaching to the container; container must be non-null or this throws.
        _binding = VerifyEmailBinding.inflate(inflater, container!!, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the view references because the fragment can outlive its view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(R.string.verify_email_title))

        binding.emailTipText.text = SpannableStringBuilder().apply {
            append(String.format(getString(R.string.verify_email_tips), email))
            // The email is highlighted where it appears in the tips text
            val start = indexOf(email)
            if (start >= 0) setSpan(
                ForegroundColorSpan(ColorUtils.getColor(R.color.primaryText)),
                start,
                start + email.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        binding.captchaInput.onInputComplete = { verify(it) }

        binding.resendButton.setOnClickListener { resend() }
    }

    private fun verify(code: String) {
        val observable = if (type == EXTRA_TYPE_SIGN_IN) {
            AccountApi.verifyCaptcha(email, code, token)
        } else {
            AccountApi.verifyUser(email, code, token)
        }
        // Network work runs on the io scheduler and results arrive on the main thread, where the
        // subscribe callbacks update views and navigate.
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .extractData()
            .collectError()
            .subscribe(
                {
                    // email and mqtt are asserted non-null, so a response missing either throws
                    // here instead of signing in.
                    User.signIn(
                        UserInfo(
                            it.id,
                            it.token,
                            UserProfile(it.email!!, it.username),
                            it.mqtt!!
                        )
                    )

                    if (type == EXTRA_TYPE_SIGN_IN) {
                        // This fragment's arguments are passed on unchanged, and the host activity
                        // is finished so Back does not return to verification.
                        MainActivity.start(context, arguments)
                        activity?.finish()
                    } else {
                        parentFragmentManager.beginTransaction().run {
                            // Enter, exit, pop-enter and pop-exit animations, in that order.
                            setCustomAnimations(
                                R.anim.slide_right_in,
                                R.anim.slide_fragment_left_out,
                                R.anim.slide_fragment_left_in,
                                R.anim.slide_right_out,
                            )
                            replace(
                                R.id.content_frame,
                                CreateUsernameFragment::class.java,
                                null,
                                CreateUsernameFragment::class.java.simpleName,
                            )
                            setReorderingAllowed(true)
                            // The back-stack entry lets Back return from CreateUsernameFragment to
                            // this screen.
                            addToBackStack(CreateUsernameFragment::class.java.simpleName)
                            commit()
                        }
                    }
                },
                { showErrorToast(context, it) },
            )
            .addToComposite(mDisposables)
    }

    private fun resend() {
        val observable = if (type == EXTRA_TYPE_SIGN_IN) {
            AccountApi.sendTwoFactorCode(email, token)
        } else {
            AccountApi.sendVerificationCode(email, token)
        }
        // There is no extractData step here: a successful reply only triggers the confirmation
        // toast.
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .collectError()
            .subscribe(
                { showToast(context, getString(R.string.verify_email_send_success)) },
                { showErrorToast(context, it) },
            )
            .addToComposite(mDisposables)
    }

}
