/*
 * Hosts the face recognition screen for one device serial number. start passes the serial as the
 * "SN" extra, onCreate sets the base layout, and initContent puts a FaceRecFragment into the
 * content frame. onDestroy deletes the face_rec cache subdirectory. The fragment is looked up by
 * its class simple name, so one that is already added is left in place.
 */
package com.belvivik.android.store.devices.settings.face

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.UtilFile
import java.io.File

class FaceRecActivity : BaseActivity() {
    companion object {
        fun start(context: Context?, sn: String) {
            // A null context returns without doing anything, so callers need not check it first.
            if (context == null) return
            val intent = Intent(context, FaceRecActivity::class.java)
            intent.putExtra("SN", sn)
            context?.startActivity(intent)
        }
    }

    /**
     * Deletion errors are only printed, so teardown carries on even if the directory cannot be
     * removed.
     */
    private fun cleanCache() {
        val cacheDir = File(UtilFile.getCacheSubdir(type = "face_rec"))
        try {
            UtilFile.deleteRecursively(cacheDir)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun initContent() {
        var content =
            supportFragmentManager.findFragmentByTag(FaceRecFragment::class.java.simpleName)
        // There are three cases: already added (nothing is done), found but not added (the same
        // instance is placed again), and absent (a new one is built from the SN extra, or from an
        // empty string if the extra is missing).
        if (content?.isAdded != true) {
            if (content == null) {
                val sn = intent.getStringExtra("SN") ?: ""
                content = FaceRecFragment.newInstance(sn)
            }
            FragmentNavigator.replaceFragment(
                supportFragmentManager,
                content as FaceRecFragment,
                ViewIds.contentFrame,
                false
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activity_base, true)
        initContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // onDestroy also runs when the activity is recreated for a configuration change, so the
        // cache is cleared then as well.
        cleanCache()
    }
}
