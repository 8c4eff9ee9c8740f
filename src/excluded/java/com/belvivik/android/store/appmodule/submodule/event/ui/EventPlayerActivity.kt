/*
 * Opens a player screen for one EventVideo by hosting an EventPlayerFragment. start puts the video
 * into the launching intent, onCreate sets the base layout, and initContent hands that same video
 * to the fragment as its argument before showing it in the content frame.
 */
package com.belvivik.android.store.appmodule.submodule.event.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.os.bundleOf

import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.bean.EventVideo

import dialog.FragmentNavigator

class EventPlayerActivity : BaseActivity() {

    companion object {
        /**
         * One key names both the intent extra and the fragment argument, so the fragment reads the
         * video under the same name.
         */
        private const val VIDEO = "from_notification"

        fun start(context: Context?, video: EventVideo) {
            val intent = Intent(context, EventPlayerActivity::class.java)
            intent.putExtra(VIDEO, video)
            // With a null context the intent is built but no activity starts.
            context?.startActivity(intent)
        }
    }


    private fun initContent() {
        val fragment: EventPlayerFragment
        val fm = supportFragmentManager
        val tag = EventPlayerFragment::class.java.simpleName
        val fragmentByTag = fm.findFragmentByTag(tag)
        // A fragment that is already added, such as one the fragment manager restored, is left
        // alone so it is not shown twice.
        if (fragmentByTag != null && fragmentByTag.isAdded) {
            return
        }
        if (fragmentByTag != null) {
            fragment = fragmentByTag as EventPlayerFragment
        } else {
            fragment = EventPlayerFragment().apply {
                // The cast throws if the intent carries no EventVideo under this key.
                arguments = bundleOf(VIDEO to intent.getSerializableExtra(VIDEO) as EventVideo)
            }
        }
        FragmentNavigator.showFragment(supportFragmentManager, fragment, R.id.contentFrame, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base, true)
        initContent()
    }
}
