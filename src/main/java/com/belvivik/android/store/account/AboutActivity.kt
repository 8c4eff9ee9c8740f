/*
 * Shows the About screen: the navigation title, a back button that finishes the activity, a
 * version label, and two rows that open policy pages in WebViewActivity. onCreate inflates the
 * binding before setting the content, and initView and initListener reach the views through safe
 * calls, so they do nothing while binding is null.
 */
package com.belvivik.android.store.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.AppUtils
import com.belvivik.android.store.BooleanConstants
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.base.WebViewActivity
import app.ui.binding.AboutBinding

class AboutActivity : BaseActivity() {
    private var binding: AboutBinding? = null

    companion object {
        /**
         * A null context is ignored, and no activity starts.
         */
        fun launch(context: Context?) {
            if (context != null) {
                val intent = Intent(context, AboutActivity::class.java)
                context.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AboutBinding.inflate(layoutInflater)
        setContentView(binding!!.root, true)
    }

    override fun initView() {
        binding?.navigationBar?.navigationBarTitleTv?.text = getString(StringResources.account_item_7)
        binding?.navigationBar?.btnLeft?.setOnClickListener {
            finish()
        }
        // Builds the version name with either a _Factory suffix or a fixed numeric suffix,
        // depending on BooleanConstants.falseValue.
        binding?.versionIcon?.text = if (BooleanConstants.falseValue) {
            getString(StringResources.about_version) + " " + AppUtils.getAppVersionName() + "_Factory"
        } else {
            getString(StringResources.about_version) + " " + AppUtils.getAppVersionName() + " 2025030719"
        }
    }

    override fun initListener() {
        binding?.termsItem?.setOnClickListener {
            // System.getProperty returns the given default URL when the property is not set, so
            // each row can be pointed elsewhere through a system property.
            WebViewActivity.start(this, System.getProperty("store.policy.url", "https://account.shop.example/policy"), getString(StringResources.help_center_legal))
        }
        binding?.facialItem?.setOnClickListener {
            WebViewActivity.start(this, System.getProperty("store.facerec.policy.url", "https://account.shop.example/facerec_policy"), getString(StringResources.help_center_facial_recogition))
        }
    }
}
