/*
 * Starts Alexa account linking when the user agrees. The click fetches link info from AccountApi
 * off the main thread and handles the result on the main thread. If the installed Alexa app is new
 * enough, its alexaUrl opens through an ACTION_VIEW intent. Otherwise the lwaUrl opens in
 * AlexaLinkWebViewActivity. The subscription is registered with mDisposables through
 * addToComposite.
 */
package com.belvivik.android.store.account.help

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.AlexaInfo
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.AccountApi
import com.belvivik.android.store.util.addToComposite
import app.ui.binding.AlexaLinkBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LinkAlexaFragment : BaseFragment() {
    private lateinit var mBinding: AlexaLinkBinding

    companion object {
        const val TAG = "LinkAlexaFragment"

        fun newInstance(): LinkAlexaFragment {
            return LinkAlexaFragment()
        }
    }

    // Only Alexa app builds above this version code handle app-to-app linking
    private fun doesAlexaAppSupportAppToApp(context: Context): Boolean {
        try {
            // This throws NameNotFoundException when the Alexa app is not installed, so the catch
            // below returns false.
            val packageInfo = context.packageManager.getPackageInfo("com.amazon.dee.app", 0)
            // longVersionCode exists only from API 28, so the version check is done only there.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode > 866607211
            } else {
                // Below API 28, any installed Alexa app counts as supporting app-to-app linking.
                packageInfo != null
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        groupParent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = AlexaLinkBinding.inflate(layoutInflater, groupParent, false)
        return mBinding.root
    }

    override fun initListeners() {
        mBinding.btnAgreen.setOnClickListener {
            // Each click starts a new request, so repeated taps can open the link more than once.
            addToComposite(
                AccountApi.getAlexaAccountLink()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .checkError()
                    .extractData()
                    .subscribe { info: AlexaInfo ->
                        context?.let {
                            // The package check runs when the response arrives, not when the user
                            // taps.
                            if (doesAlexaAppSupportAppToApp(it)) {
                                val intent = Intent()
                                intent.action = Intent.ACTION_VIEW
                                intent.data = Uri.parse(info.alexaUrl)
                                startActivity(intent)
                            } else {
                                // If lwaUrl is null on this fallback path, nothing is opened.
                                info.lwaUrl?.let { url ->
                                    AlexaLinkWebViewActivity.launch(it, url)
                                }
                            }
                        }
                    },
                mDisposables
            )
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.link_alexa_title))
    }
}
