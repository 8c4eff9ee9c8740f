/*
 * Shows a link-account screen whose button fetches link URLs from UserService.getAlexaInfo on an
 * IO thread, then picks how to open them on the main thread. If the installed assistant app passes
 * the version check, alexaUrl goes to the system as an ACTION_VIEW intent; otherwise lwaUrl opens
 * in AlexaLinkWebViewActivity. mBinding must be inflated in onCreateView before initListeners
 * touches linkButton, and each request's subscription is added to mDisposables.
 */
package com.belvivik.android.store.appmodule.submodule.account.help

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.network.http.service.UserService
import databinding.LinkAlexaBinding
import dialog.addTo
import res.StringRes
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import rx.applyErrorHandler
import rx.handle
import rx.toPrepare

class LinkAlexaFragment : BaseFragment() {

    companion object {
        const val TAG = "LinkAlexaFragment"

        fun create(): LinkAlexaFragment {
            val fragment = LinkAlexaFragment()
            return fragment
        }
    }

    private lateinit var mBinding: LinkAlexaBinding

    /**
     * Returns false when the package is not installed, because getPackageInfo then throws
     * NameNotFoundException and the catch falls through. On API 28 and up the version must be
     * strictly greater than the constant: 866607212 gives true, while 866607211 gives false and
     * sends the user to the web flow. On older APIs any installed build counts, as the long
     * version code is not read there.
     */
    private fun doesAlexaAppSupportAppToApp(context: Context): Boolean {
        // Alexa app version codes above this one support app-to-app account linking
        val MANIFEST_BACKWARD_COMPATIBLE_AMAZON_ALEXA_VERSION_CODE = 866607211
        try {
            val packageInfo = context.packageManager.getPackageInfo("com.amazon.dee.app", 0)
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode > MANIFEST_BACKWARD_COMPATIBLE_AMAZON_ALEXA_VERSION_CODE
            } else {
                packageInfo != null
            }
        } catch (ex: PackageManager.NameNotFoundException) {
            ex.printStackTrace()
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = LinkAlexaBinding.inflate(layoutInflater, container, false)

        return mBinding.root
    }

    override fun initViews() {
        setTitle(getString(StringRes.link_alexa_title))
    }

    override fun initListeners() {
        mBinding.linkButton.setOnClickListener{
            UserService
                .getAlexaInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toPrepare()
                .handle()
                .applyErrorHandler()
                .subscribe { alexaInfo ->
                    val context = context ?: return@subscribe

                    // The fragment can be detached before the response arrives, so a missing
                    // context ends the callback without navigating. In the web branch, a null
                    // lwaUrl likewise returns without opening anything.
                    if (doesAlexaAppSupportAppToApp(context)) {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(alexaInfo.alexaUrl)
                        startActivity(intent)
                    } else {
                        AlexaLinkWebViewActivity.start(context, alexaInfo.lwaUrl ?: return@subscribe)
                    }
                }
                .addTo(mDisposables)
        }
    }
}
