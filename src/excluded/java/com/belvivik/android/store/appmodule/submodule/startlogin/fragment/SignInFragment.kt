/*
 * Sign-in screen: it reads the email and password fields, sends them through UserService.signIn
 * and routes the result. The view binding exists only between onCreateView and onDestroyView, and
 * all click handlers are set in onViewCreated. Two map steps unwrap the server response and turn
 * an error envelope or a two-factor flag into exceptions. The subscriber's error callback then
 * chooses between VerifyEmailFragment and an error message, while success stores the user and
 * starts MainActivity. Every navigation replaces content_frame in the parent fragment manager,
 * with the same slide animations and a back stack entry.
 */
package com.belvivik.android.store.appmodule.submodule.startlogin.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import anim.AnimRes
import res.IdRes
import res.StringRes
import databinding.SignInBinding
import dialog.DisposableUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import bundle.bundleOf
import rx.observeResult
import rx.withLoading
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.account.ResetPasswordFragment
import com.belvivik.android.store.appmodule.submodule.account.SignUpFragment
import com.belvivik.android.store.appmodule.submodule.account.VerifyEmailFragment
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import com.belvivik.android.store.model.bean.SignInInfo
import com.belvivik.android.store.model.bean.User
import com.belvivik.android.store.model.bean.UserInfo
import com.belvivik.android.store.model.bean.UserProfile
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.exception.TwoFactorLoginException
import com.belvivik.android.store.network.http.exception.VerifyAccountException
import com.belvivik.android.store.network.http.service.UserService
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showMessage

class SignInFragment : BaseFragment() {
    /**
     * Backing reference for the view binding; it is non-null only from onCreateView until
     * onDestroyView.
     */
    private var _binding: SignInBinding? = null
    /**
     * Unwraps _binding with !!, so reading it before onCreateView or after onDestroyView throws
     * instead of returning a stale view.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = SignInBinding.inflate(inflater, container, false)
        val view: View = binding.root
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the inflated view hierarchy be released while the fragment
        // instance itself may stay on the back stack.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.forgotPassword.setOnClickListener {
            // Replaces the whole content_frame with ResetPasswordFragment, tagged and back-stacked
            // under its simple class name so Back returns here; the four animations are enter,
            // exit, pop-enter and pop-exit in that order.
            parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                            AnimRes.slide_right_in,
                            AnimRes.slide_fragment_left_out,
                            AnimRes.slide_fragment_left_in,
                            AnimRes.slide_right_out)
                    .replace(
                            IdRes.content_frame,
                            ResetPasswordFragment::class.java,
                            null,
                            ResetPasswordFragment::class.java.simpleName)
                    .setReorderingAllowed(true)
                    .addToBackStack(ResetPasswordFragment::class.java.simpleName)
                    .commit()
        }

        binding.signUp.setOnClickListener {
            // Same transaction shape as the forgot-password link; only the target class and its
            // tag differ.
            parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                            AnimRes.slide_right_in,
                            AnimRes.slide_fragment_left_out,
                            AnimRes.slide_fragment_left_in,
                            AnimRes.slide_right_out)
                    .replace(
                            IdRes.content_frame,
                            SignUpFragment::class.java,
                            null,
                            SignUpFragment::class.java.simpleName)
                    .setReorderingAllowed(true)
                    .addToBackStack(SignUpFragment::class.java.simpleName)
                    .commit()
        }

        binding.signInButton.setOnClickListener {
            signIn()
        }
    }

    /**
     * Validates the inputs, then builds and subscribes to the request. The checks run in order, so
     * an empty email reports login_hint_1 even when the password is empty too.
     */
    private fun signIn() {
        val account = binding.emailInput.text?.toString()
        // isNullOrBlank also rejects whitespace-only text, so an email of three spaces stops here
        // without any network call.
        if (account.isNullOrBlank()) {
            showMessage(context, resources.getString(StringRes.login_hint_1))
            return
        }

        val password = binding.passwordInput.text?.toString()
        if (password.isNullOrBlank()) {
            showMessage(context, resources.getString(StringRes.login_hint_2))
            return
        }

        // The request runs on the io scheduler, but both map steps and the subscriber callbacks
        // run on the main thread because observeOn comes before them.
        val signInFlow = UserService.signIn(account, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .withLoading(requireContext())
                .map { response ->
                    val error = response.error

                    // Any non-null error ends the chain here: an exception thrown inside map
                    // reaches the subscriber's error callback instead of the success one. The
                    // account carried by the exception is the text typed into the email field.
                    if (error != null) {
                        // Code 1004 is diverted to verification only when the response data also
                        // has a token; without a token it falls through to a plain
                        // HTTPServiceException.
                        if (error.code == 1004 && response.data?.token != null) {
                            // 用户尚未验证邮箱
                            throw VerifyAccountException(account, (response.data as SignInInfo).token)
                        }

                        // 服务器判定发生错误
                        throw HTTPServiceException(error.code, error.message)
                    }

                    // 返回正常数据
                    return@map response.data!!
                }
                .map { data ->
                    if (data.isTwoFactorLoginEnabled == true) {
                        // 开了双因素认证
                        throw TwoFactorLoginException(account, data.token)
                    }

                    // 返回正常数据
                    return@map data
                }

        // Only data that passed both map checks reaches the success callback.
        // isTwoFactorLoginEnabled is compared with == true, so a null flag counts as disabled and
        // signs the user in directly.
        val disposable = signInFlow
                .observeResult("SignIn")
                .subscribe(
                        { signInInfo ->
                            User.signIn(requireContext(), UserInfo(
                                    signInInfo.id,
                                    signInInfo.token,
                                    UserProfile(signInInfo.email!!, signInInfo.username),
                                    signInInfo.mqtt!!))

                            // After the id, token, profile and mqtt value are handed to
                            // User.signIn, this fragment's own arguments are forwarded to
                            // MainActivity, and the host activity is finished so it leaves the
                            // back stack.
                            MainActivity.start(context, arguments)
                            activity?.finish()
                        },
                        { t ->
                            when (t) {
                                is VerifyAccountException -> {
                                    // 如果账号没有验证过邮箱，需要跳转到验证邮箱页面
                                    val bundle = bundleOf(
                                            "type" to 2,
                                            "email" to t.email,
                                            "token" to t.token
                                    )
                                    // Opens VerifyEmailFragment with type 2, the typed email and
                                    // the token taken from the response data.
                                    val fragmentTransaction = parentFragmentManager.beginTransaction()
                                            .setCustomAnimations(AnimRes.slide_right_in, AnimRes.slide_fragment_left_out,
                                                    AnimRes.slide_fragment_left_in, AnimRes.slide_right_out)
                                    fragmentTransaction
                                            .replace(IdRes.content_frame, VerifyEmailFragment::class.java, bundle, VerifyEmailFragment::class.java.simpleName)
                                            .setReorderingAllowed(true)
                                            .addToBackStack(VerifyEmailFragment::class.java.simpleName)
                                            .commit()
                                }
                                is TwoFactorLoginException -> {
                                    // 开启双因素认证，需要跳转到验证登录双因素认证页面
                                    val bundle = bundleOf(
                                            "type" to 1,
                                            "email" to t.email,
                                            "token" to t.token
                                    )
                                    // Same navigation as the unverified-email branch; only the
                                    // type value in the bundle, 1 here, differs.
                                    val fragmentTransaction = parentFragmentManager.beginTransaction()
                                            .setCustomAnimations(AnimRes.slide_right_in, AnimRes.slide_fragment_left_out,
                                                    AnimRes.slide_fragment_left_in, AnimRes.slide_right_out)
                                    fragmentTransaction
                                            .replace(IdRes.content_frame, VerifyEmailFragment::class.java, bundle, VerifyEmailFragment::class.java.simpleName)
                                            .setReorderingAllowed(true)
                                            .addToBackStack(VerifyEmailFragment::class.java.simpleName)
                                            .commit()
                                }
                                else -> {
                                    // Every other failure, including HTTPServiceException from the
                                    // first map and errors from the request itself, goes to
                                    // showError.
                                    showError(context, t)
                                }
                            }
                        },
                )
        // Adds the subscription to the mDisposables collection inherited from BaseFragment.
        DisposableUtils.addTo(disposable, mDisposables)
    }
}
