/*
 * Crops a picked image to a 4:3 face photo and uploads it to a device as the picture for a face
 * profile. start() puts the image path, device serial and profile id in the intent. onCreate hands
 * the image to UCrop, and onActivityResult takes the crop, scales it to 1024×768, turns its pixels
 * into YUV and sends them over the device's p2p link. Every handled crop result closes the
 * activity, and a successful upload sets result code 111.
 */
package com.belvivik.android.store.devices.settings.facial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.addToComposite
import com.belvivik.media.MediaUtil
import com.belvivik.p2p.P2PException
import com.yalantis.ucrop.UCrop
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.nio.ByteBuffer

class FaceCropActivity : BaseActivity() {
    private lateinit var ucrop: UCrop

    /**
     * Builds fresh options on each read; hiding the bottom controls leaves only the crop frame,
     * with the upload tip as the toolbar title.
     */
    private val cropOptions: UCrop.Options
        get() {
            val options = UCrop.Options()
            options.setHideBottomControls(true)
            options.setToolbarTitle(getString(StringResources.facial_recognition_upload_tip))
            return options
        }

    /**
     * Looked up by serial number on every read, so it is null when the extra is missing or no
     * known device matches it.
     */
    private val device: Device?
        get() {
            val id = intent?.getStringExtra(KEY_ID)
            if (id != null) {
                return DeviceManager.findDeviceBySn(id)
            }
            return null
        }

    private val profileId: String?
        get() {
            return intent?.getStringExtra(
                PROFILE_ID
            )
        }

    private fun startCrop(uri: Uri) {
        // The output always goes to the same cache file, so each crop overwrites the last one; the
        // 1024:768 ratio matches the size that onActivityResult scales to.
        ucrop = UCrop.of(uri, Uri.fromFile(File(cacheDir, "cropped_image.jpg")))
            .withAspectRatio(1024f, 768f)
            .withMaxResultSize(1024, 768)
            .withOptions(cropOptions)
        ucrop.start(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.fragment_crop)
        val imagePath = this.intent?.getStringExtra(ARG_IMAGE_PATH)
        // With no image path the crop screen never opens and the activity just shows its layout.
        if (imagePath != null) {
            startCrop(Uri.fromFile(File(imagePath)))
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            val resultUri = UCrop.getOutput(data!!)
            // UCrop only caps the result size, so this scaling is what makes the bitmap exactly
            // 1024×768 whatever the crop returned.
            val bitmap = Bitmap.createScaledBitmap(
                MediaStore.Images.Media.getBitmap(contentResolver, resultUri), 1024, 768, true
            )

            LogUtils.iTag("FaceCropActivity", "bitmap width: ${bitmap.width}, height: ${bitmap.height}, config: ${bitmap.config}")
            // The byte copy below assumes four bytes per pixel in RGBA order, which ARGB_8888
            // gives; any other pixel format is refused with an error toast.
            if (bitmap.config != Bitmap.Config.ARGB_8888){
                ToastUtils.showLong(StringResources.events_list_video_play_error_3)
                finish()
                return
            }

            // For 1024×768 pixels at four bytes each, byteCount is 3,145,728 bytes, laid out row
            // by row.
            val rgba = ByteArray(bitmap.byteCount)
            bitmap.copyPixelsToBuffer(ByteBuffer.wrap(rgba))
            val yuv = MediaUtil.convertRGBAToYUV(bitmap.width, bitmap.height, rgba)

            // If no device matches the id, or the device has no p2p link, nothing is uploaded and
            // the screen closes with an error.
            val p2p = device?.p2p ?: run {
                ToastUtils.showLong(StringResources.facial_recognition_upload_error)
                finish()
                return
            }
            // The profile id may be null and is passed through as is; the loading HUD shows while
            // the upload runs, and the subscription is added to mDisposables.
            p2p.uploadFacePic(profileId, 1024, 768, yuv)?.observeOn(AndroidSchedulers.mainThread())?.showLoadingHUD(this)?.subscribe({
                // Result code 111 carries the profile id from the upload response under the
                // "profile_id" key.
                setResult(111, Intent().putExtra("profile_id", it.profileId))
                finish()
            },{
                // Only a P2PException carries a code; any other error gives null and falls through
                // to the generic message.
                val error = (it as? P2PException)?.code
                when (error) {
                    20 -> {
                        ToastUtils.showShort(StringResources.facial_recognition_tips13)
                    }
                    17 -> {
                        ToastUtils.showLong(StringResources.facial_recognition_upload_error)
                    }
                    else -> {
                        ToastUtils.showLong(StringResources.events_list_video_play_error_3)
                    }
                }
                finish()
            })?.addToComposite(mDisposables)
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
            // The crop error may be null, and then the activity closes without a toast.
            val cropError = UCrop.getError(data!!)
            if (cropError != null) {
                ToastUtils.showLong(cropError.message)
            }
            finish()
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_CANCELED) {
            finish()
        }
    }


    companion object {
        const val PROFILE_ID = "profile_id"
        const val KEY_ID = "device_id"
        const val ARG_IMAGE_PATH = "image_path"
        fun start(context: Context?, imagePath: String, deviceId: String?, profileId: String?) {
            context?.startActivity(
                Intent(context, FaceCropActivity::class.java)
                    .putExtra(ARG_IMAGE_PATH, imagePath)
                    .putExtra(KEY_ID, deviceId)
                    .putExtra(PROFILE_ID, profileId)
            )
        }
    }
}
