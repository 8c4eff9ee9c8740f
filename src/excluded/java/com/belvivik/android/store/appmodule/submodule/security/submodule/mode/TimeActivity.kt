/*
 * Shows a screen inflated from ActivityTimeBinding and titles it from a string resource.
 */
package com.belvivik.android.store.appmodule.submodule.security.submodule.mode

import android.os.Bundle
import com.belvivik.android.store.base.BaseActivity
import databinding.ActivityTimeBinding
import res.StringRes

class TimeActivity : BaseActivity(){

    companion object{

    }

    /**
     * Assigned in onCreate, before the binding is used as the content view.
     */
    private var binding: ActivityTimeBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTimeBinding.inflate(layoutInflater)
        setContentView(binding!!.root,true)


    }

    override fun initView() {
        // The title text comes from the edit_mode_update_time_title string resource.
        setTitle(getString(StringRes.edit_mode_update_time_title))
    }

    override fun initListener() {

    }

    private fun saveMode(){

    }
}
