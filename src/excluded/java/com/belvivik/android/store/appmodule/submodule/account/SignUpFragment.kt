/*
 * Collects an e-mail and password, checks them locally, and sends a sign-up request through
 * UserService on an IO thread, with results delivered on the main thread. The token in a
 * successful response is bundled with the e-mail and a sign-up type flag and handed to
 * VerifyEmailFragment. That fragment replaces this one in content_frame and is added to the back
 * stack, so Back returns here. The request disposable is registered in the base class's
 * mDisposables collection.
 */
package com.belvivik.android.store.appmodule.submodule.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.replace
import app.R
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.activity.WebViewActivity
import com.belvivik.android.store.network.http.service.UserService
import com.belvivik.android.store.other.util.TitleUtils
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showToast
import com.belvivik.android.wuuklib.util.setClickable
import databinding.FragmentSignUpBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import library.R as LibraryR
import rx.logOnError
import rx.retryOnError
import rx.trackEvent
import rx.withProgress
import util.DisposableUtils

class SignUpFragment : BaseFragment() {

    private var _binding: FragmentSignUpBinding? = null
    /**
     * Non-null accessor that throws if it is used outside the window between onCreateView and
     * onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentSignUpBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here stops the fragment from holding the destroyed view hierarchy
        // while it sits on the back stack.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TitleUtils.setTitle(this, resources.getString(R.string.sign_up_title))
        binding.textView.text = getString(R.string.sign_up_hint_2)
        binding.textView.setClickable(getString(R.string.sign_up_hint_5))
        binding.textView.setOnClickListener { WebViewActivity.start(context, "https://account.store.example/policy", false) }
        binding.signUpButton.setOnClickListener { signUp() }
    }

    private fun signUp() {
        val email = binding.emailInput.text?.toString()
        // Only blankness is checked; the address format is not checked locally.
        if (email.isNullOrBlank()) {
            showToast(context, resources.getString(R.string.sign_up_hint_3))
            return
        }
        val password = binding.passwordInput.text?.toString()
        // A password must be non-blank and at least 8 characters long, so "abc1234" (7 characters)
        // and eight spaces are both rejected, while "abcd1234" passes.
        if (password.isNullOrBlank() || password.length < 8) {
            showToast(context, resources.getString(R.string.sign_up_hint_4))
            return
        }
        val disposable = UserService.signUp(email, password)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withProgress(requireContext())
            .retryOnError()
            .logOnError()
            .trackEvent("SignUp")
            .subscribe({
                // The token comes from the sign-up response and, together with the e-mail and the
                // sign-up type, makes VerifyEmailFragment use the sign-up resend and verify calls.
                val bundle = bundleOf(
                    VerifyEmailFragment.EXTRA_TYPE to VerifyEmailFragment.EXTRA_TYPE_SIGN_UP,
                    VerifyEmailFragment.EXTRA_EMAIL to email,
                    VerifyEmailFragment.EXTRA_TOKEN to it.token
                )
                parentFragmentManager.beginTransaction().apply {
                    // The four animations are enter, exit, pop-enter and pop-exit, so going back
                    // plays the reverse slide.
                    setCustomAnimations(
                        LibraryR.anim.slide_right_in,
                        LibraryR.anim.slide_fragment_left_out,
                        LibraryR.anim.slide_fragment_left_in,
                        LibraryR.anim.slide_right_out
                    )
                    replace<VerifyEmailFragment>(R.id.content_frame, args = bundle, tag = VerifyEmailFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    // The back stack entry uses the same simple class name that serves as the
                    // fragment tag.
                    addToBackStack(VerifyEmailFragment::class.java.simpleName)
                    commit()
                }
            }, {
                showError(context, it)
            })
        DisposableUtils.add(disposable, mDisposables)
    }

}
