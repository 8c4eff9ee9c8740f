/*
 * Hosts the Alexa account-linking flow in one content container and handles the redirect that
 * returns here with the result in the intent's data URI. A launch without data shows
 * LinkAlexaFragment. On resume, a URI with an error parameter shows the failure screen; any other
 * URI sends its code, scope and state to the server, and the outcome picks the success or failure
 * screen. onPause clears the data, so a redirect is handled once and not again on later resumes.
 */
package com.belvivik.android.store.appmodule.submodule.account.help

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.network.http.service.UserService
import dialog.FragmentNavigator
import dialog.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import res.IdRes
import res.LayoutRes
import rxutil.bindToLifecycle
import rxutil.checkResponse

/**
 * if the link alexa process is success,redirect to this activity from web.
 * if is failure, redirect to this activity from web.
 */
class LinkAlexaActivity : BaseActivity() {
    companion object {
        /**
         * A null context starts nothing; the intent carries no data, so onCreate shows the linking
         * screen.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, LinkAlexaActivity::class.java))
        }
    }

    /**
     * Shows a failure fragment already registered under its simple class name if one is found, and
     * creates a new one only when none is.
     */
    private fun goLinkAlexaFailureFragment() {
        //认证失败页面
        val failureTag = LinkAlexaFailureFragment::class.java.simpleName
        val failureFragment =
            supportFragmentManager.findFragmentByTag(failureTag) as LinkAlexaFailureFragment?
                ?: LinkAlexaFailureFragment.newInstance()
        FragmentNavigator.showFragment(supportFragmentManager, failureFragment, IdRes.contentFrame, false)
    }

    /**
     * Uses the same lookup-or-create pattern as the failure screen, keyed by the success
     * fragment's simple class name.
     */
    private fun goLinkAlexaSuccessFragment() {
        //认证成功页面
        val linkAlexaSuccess = LinkAlexaSuccessFragment::class.java.simpleName
        val fragment =
            supportFragmentManager.findFragmentByTag(linkAlexaSuccess) as LinkAlexaSuccessFragment?
                ?: LinkAlexaSuccessFragment.create()
        FragmentNavigator.showFragment(supportFragmentManager, fragment, IdRes.contentFrame, false)
    }

    /**
     * Uses the same lookup-or-create pattern for the initial linking screen.
     */
    private fun initContent() {
        val tag = LinkAlexaFragment::class.java.simpleName
        val fragment: LinkAlexaFragment =
            supportFragmentManager.findFragmentByTag(tag) as LinkAlexaFragment? ?: LinkAlexaFragment.create()
        FragmentNavigator.showFragment(
            supportFragmentManager,
            fragment, IdRes.contentFrame, false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_base, true)
        // When redirect data is present, the linking screen is skipped because onResume shows the
        // result instead.
        if (intent.data == null) {
            //link alexa 页面
            initContent()
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing the data means a later resume, such as a return from another screen, finds no
        // URI and does not resubmit the same code.
        intent.data = null
    }

    override fun onResume() {
        super.onResume()
        val data = intent.data ?: return
        // An error parameter counts as failure even when its value is empty; a missing code, scope
        // or state parameter is sent as a null map value.
        if (data.getQueryParameter("error") != null) {
            //认证失败
            goLinkAlexaFailureFragment()
        } else {
            //认证成功
            val single = UserService.linkAlexa(
                mapOf(
                    "code" to data.getQueryParameter("code"),
                    "scope" to data.getQueryParameter("scope"),
                    "state" to data.getQueryParameter("state")
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .checkResponse()
                .subscribe({
                    goLinkAlexaSuccessFragment()
                }, {
                    goLinkAlexaFailureFragment()
                })
            // Adding the request to the activity's disposables lets it be disposed along with
            // them.
            single.addTo(mDisposables)
        }
    }
}
