/*
 * Screen for updating a mode's time, built on BaseActivity: onCreate inflates the
 * AddModeTimeBinding layout and passes its root to setContentView, and initView sets the
 * update-time title.
 */
package com.belvivik.android.store.security.mode

import android.os.Bundle
import app.ui.binding.AddModeTimeBinding
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseActivity

/**
 * 更新时间
 *
 */
class TimeActivity : BaseActivity() {

    /**
     * Set in onCreate from the inflated layout.
     */
    private var binding: AddModeTimeBinding? = null


    override fun initView() {
        title = getString(StringResources.edit_mode_update_time_title)
    }

    override fun initListener() {
    }

    private fun saveMode() {


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = AddModeTimeBinding.inflate(layoutInflater)
        this.binding = binding
        setContentView(binding.root, true)

    }

    companion object {
    }
}
