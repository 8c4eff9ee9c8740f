/*
 * Shows the about screen. The version label joins the about_version string with the value from
 * d_2.c() and adds a factory suffix when BuildFlags.IS_FACTORY_VERSTION is set. The back button
 * finishes the screen, and two buttons open policy pages in WebViewActivity, each titled with a
 * localized string.
 */
package com.belvivik.android.store.appmodule.submodule.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.d_2
import com.belvivik.android.store.appmodule.ui.activity.WebViewActivity
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.other.util.ResourceUtils
import databinding.ActivityAboutBinding
import resources.BuildFlags
import resources.StringRes

class AboutActivity : BaseActivity() {
    companion object {
        fun start(context: Context?) {
            // A null context starts nothing.
            context?.startActivity(Intent(context, AboutActivity::class.java))
        }
    }

    private var binding: ActivityAboutBinding? = null


    /**
     * Resolved once when the activity object is constructed, before onCreate runs.
     */
    private var versionS = ResourceUtils.getString(StringRes.about_version)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutBinding.inflate(layoutInflater)
        // binding was assigned on the line above, so the non-null assertion cannot fail here.
        setContentView(binding!!.root, true)
    }

    override fun initView() {
       binding?.apply {
           // For a resource text V and a value X from d_2.c(), the label is "V X_Factory" or,
           // otherwise, "V X " with a trailing space.
           versionText.text = if(BuildFlags.IS_FACTORY_VERSTION) {
               "$versionS ${d_2.c()}_Factory"
           }else{
               "$versionS ${d_2.c()} "
           }
       }
    }


    override fun initListener() {
        binding?.back?.setOnClickListener{
            finish()
        }

        binding?.policyButton?.setOnClickListener{
            WebViewActivity.start(
                this, "https://account.company.example/policy", false,
                getString(StringRes.help_center_legal)
            )
        }

        binding?.facePolicyButton?.setOnClickListener{
            WebViewActivity.start(
                this, "https://account.company.example/facerec_policy", false,
                getString(StringRes.help_center_facial_recogition)
            )

        }
    }

}
