/*
 * Hosts an EventPlayerFragment for one EventVideo. start puts the video in the intent under the
 * from_notification key. onCreate sets the base layout and calls initContent, which copies that
 * extra into the fragment's arguments and places the fragment in the content frame. A fragment
 * with that tag that is already added is left as it is.
 */
package com.belvivik.android.store.events

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.bean.EventVideo
import com.belvivik.android.store.util.FragmentNavigator

class EventPlayerActivity : BaseActivity() {
    companion object {
        private const val VIDEO = "from_notification"

        fun start(context: Context?, video: EventVideo) {
            val intent = Intent(context, EventPlayerActivity::class.java)
            intent.putExtra(VIDEO, video)
            // With a null context nothing is started.
            context?.startActivity(intent)
        }
    }
    private fun initContent() {
        val fragment = supportFragmentManager.findFragmentByTag(EventPlayerFragment::class.java.simpleName)
        if (fragment != null && fragment.isAdded) {
            return
        }
        // A fragment found by tag but not added is reused with its existing arguments; only a new
        // fragment gets the intent's video.
        FragmentNavigator.replaceFragment(supportFragmentManager, fragment as EventPlayerFragment?
                ?: EventPlayerFragment().apply{
                    arguments = bundleOf(VIDEO to intent.getSerializableExtra(VIDEO) as EventVideo)
                }, ViewIds.contentFrame, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activity_base, true)
        initContent()
    }
}
