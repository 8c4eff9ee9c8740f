/*
 * Hosts the face recognition fragment for one device serial number. start() passes the serial as
 * the "SN" extra, and onCreate sets the base layout and calls initContent, which reads that extra
 * back to build the fragment inside contentFrame. onDestroy deletes the face_rec cache directory.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.face

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.wuuklib.util.UtilFile
import res.R
import utils.FragmentNavigator
import java.io.File

/**
 * The activity container for FaceRecFragment
 */
class FaceRecActivity : BaseActivity() {

    companion object {
        /**
         * Open a new activity for Face Recognition
         */
        fun start(context: Context?, sn: String) {
            val intent = Intent(context, FaceRecActivity::class.java)
            intent.putExtra("SN", sn)
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base, true)
        initContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        cleanCache()
    }

    /**
     * Setup content fragment. Only called once by onCreate method.
     */
    private fun initContent() {
        val tag = FaceRecFragment::class.java.simpleName
        // After recreation the fragment may already exist under this tag. If it is still added we
        // return so it is not replaced again; otherwise that instance is reused.
        val contentFragment = supportFragmentManager.findFragmentByTag(tag)?.let {
            if (it.isAdded) return
            it as FaceRecFragment
        } ?: FaceRecFragment.newInstance(intent.getStringExtra("SN").orEmpty())
        FragmentNavigator.replaceFragment(supportFragmentManager, contentFragment, R.id.contentFrame, false)
    }

    /**
     * Delete all temp file and cache
     */
    private fun cleanCache() {
        val path = UtilFile.getCacheFilePath(dirName = "face_rec")
        // Deletion errors are only printed, so teardown goes on.
        try {
            UtilFile.deleteRecursively(File(path))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
