/*
 * Validates the sign-up e-mail and password and registers them through AccountApi.register. On
 * success it replaces this fragment with VerifyEmailFragment, passing type 2, the typed e-mail and
 * the token from the reply. Failures end in an error toast. View setup also sets the title, makes
 * the hint text tappable to open a web page, and wires the sign-up button to signUp.
 */
package com.belvivik.android.store.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import androidx.fragment.app.replace
import app.ui.binding.FragmentSignUpBinding
import com.belvivik.android.store.AnimationResIds
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.base.WebViewActivity
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.AccountApi
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setClickableText
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Screen for creating an account with e-mail and password.
 */
class SignUpFragment : BaseFragment() {
    private var _binding: FragmentSignUpBinding? = null
    /**
     * Throws if it is read while no view exists, that is between onDestroyView and the next
     * onCreateView.
     */
    private val binding get() = _binding!!

    private fun signUp() {
        // Rejects only null or whitespace-only text; the e-mail's format is not checked here.
        val email = binding.emailEt.text?.toString()
        if (email.isNullOrBlank()) {
            showToast(context, resources.getString(StringResources.sign_up_hint_3))
            return
        }

        val password = binding.passwordEt.text?.toString()
        // Uses the same 8-character minimum as sign-in, so "pass123" (7 characters) is refused
        // with a toast and no request is sent.
        if (password.isNullOrBlank() || password.length < 8) {
            showToast(context, resources.getString(StringResources.sign_up_hint_4))
            return
        }

        // Requests run on the IO scheduler and results are handled on the main thread, so the
        // fragment transaction in the success callback runs on the thread the fragment manager
        // expects.
        val disposable = AccountApi.instance.register(email, password)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .extractData()
            .collectError("SignUp")
            .subscribe({
                parentFragmentManager.commit {
                    setCustomAnimations(
                        AnimationResIds.slide_right_in,
                        AnimationResIds.slide_fragment_left_out,
                        AnimationResIds.slide_fragment_left_in,
                        AnimationResIds.slide_right_out
                    )
                    replace<VerifyEmailFragment>(
                        ViewIds.content_frame,
                        args = bundleOf("type" to 2, "email" to email, "token" to it.token),
                        tag = VerifyEmailFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    // Back pops the verification screen and returns to this form, whose view is
                    // rebuilt through onCreateView.
                    addToBackStack(VerifyEmailFragment::class.java.simpleName)
                }
            }, {
                showErrorToast(context, it)
            })
        addToComposite(disposable, mDisposables)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentSignUpBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(resources.getString(StringResources.sign_up_title))

        binding.textView.text = getString(StringResources.sign_up_hint_2)
        binding.textView.setClickableText(
            getString(StringResources.sign_up_hint_5)
        )
        binding.textView.setOnClickListener {
            WebViewActivity.start(
                context,
                System.getProperty("account.policy.url", "https://account.example/policy"),
                getString(StringResources.app_name)
            )
        }

        binding.signUpBtn.setOnClickListener {
            this@SignUpFragment.signUp()
        }
    }
}
