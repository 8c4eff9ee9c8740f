/*
 * Takes an image path, device id and profile id from the intent built by start, crops the image
 * with UCrop to a 1024:768 ratio capped at 1024 × 768, then scales the result to exactly 1024 ×
 * 768. The cropped pixels are copied into a byte array, converted to YUV by MediaUtil and uploaded
 * through the p2p channel of the device looked up in DeviceRepository. onCreate launches the crop,
 * and onActivityResult handles its outcome. On success, cancel or crop error the activity
 * finishes; on success it waits until the upload succeeds or fails.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.facial

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.bean.Device
import com.belvivik.media.MediaUtil
import com.yalantis.ucrop.UCrop
import dialog.addTo
import resources.R
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.autoRetry
import rx.bindLifecycle
import repository.DeviceRepository
import java.io.File
import java.nio.ByteBuffer

/**
 * 图片无论大小比例统一裁剪成 1024 * 768，
 * 通过 [MediaUtil.convertRGBAToYUV] 转换成 YUV
 */
class FaceCropActivity : BaseActivity() {
    private lateinit var ucrop: UCrop
    private fun getCropOptions() = UCrop.Options().apply {
        setHideBottomControls(true)
        setToolbarTitle(getString(R.string.facial_recognition_upload_tip))
    }

    /**
     * Null when the intent has no device id; otherwise whatever the repository returns for that
     * id.
     */
    private fun getDevice(): Device? = intent?.getStringExtra(KEY_ID)?.let { DeviceRepository.getById(it) }
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_crop)

        // Without an image path no crop is started and the activity stays on its layout.
        intent?.getStringExtra(ARG_IMAGE_PATH)?.let {
            val sourceUri = Uri.fromFile(File(it))
            startCrop(sourceUri)
        }
    }

    private fun startCrop(uri: Uri) {
        // Every crop writes to the same cache file name.
        ucrop = UCrop.of(uri, Uri.fromFile(File(cacheDir, "cropped_image.jpg")))
            // 比例是多宽比多高
            .withAspectRatio(1024f, 768f)
            // 最大尺寸是多宽多高
            .withMaxResultSize(1024, 768)
            .withOptions(getCropOptions())
        // Opens UCrop's screen for a result, which comes back to onActivityResult with
        // UCrop.REQUEST_CROP.
        ucrop.start(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            val resultUri = UCrop.getOutput(data!!)
            // withMaxResultSize only caps the size, so a small source can give a smaller crop;
            // scaling here makes the upload always 1024 × 768.
            val bitmap = Bitmap.createScaledBitmap(
                MediaStore.Images.Media.getBitmap(contentResolver, resultUri), 1024, 768, true
            )
            // byteCount sizes the buffer for all pixel data; at 4 bytes per pixel that is 1024 ×
            // 768 × 4 = 3,145,728 bytes.
            val byteBuffer = ByteBuffer.allocate(bitmap.byteCount)
            bitmap.copyPixelsToBuffer(byteBuffer)
            val rgba = byteBuffer.array()
            val yuv = MediaUtil.convertRGBAToYUV(rgba)

            // Width and height sent here must match the scaled bitmap. If the device or its p2p is
            // null, the elvis branch below shows the upload error and finishes.
            getDevice()?.p2p
                ?.uploadFace(getProfileId(), 1024, 768, yuv)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.bindLifecycle(this)
                ?.autoRetry()
                ?.subscribe({
                    // On success the activity returns result code 111 with the profile id from the
                    // upload response.
                    setResult(111, Intent().putExtra(PROFILE_ID, it.profileId))
                    this.finish()
                }, {
                    ToastUtils.r(R.string.facial_recognition_upload_error)
                    this.finish()
                })
                ?.also {
                    it.addTo(mDisposables)
                } ?: run {
                    ToastUtils.r(R.string.facial_recognition_upload_error)
                    this.finish()
                }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
            // The crop error message is shown only when UCrop supplies one; the activity finishes
            // either way.
            val cropError = UCrop.getError(data!!)
            cropError?.also{
                ToastUtils.s(it.message)
            }
            this.finish()
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_CANCELED) {
            this.finish()
        }
    }

    /**
     * May be null and is passed unchanged to uploadFace.
     */
    private fun getProfileId() = intent?.getStringExtra(PROFILE_ID)

    companion object {
        const val KEY_ID = "device_id"
        const val PROFILE_ID = "profile_id"
        const val ARG_IMAGE_PATH = "image_path"

        /**
         * @param imagePath 要裁剪的图片的路径
         * @param deviceId 设备ID，用来获取设备
         * @param profileId  用于指定上传给哪一张人脸
         */
        fun start(context: Context?, imagePath: String, deviceId: String?, profileId: String?) {
            // A null context starts nothing. A null deviceId makes getDevice return null, which
            // leads to the upload error path.
            context?.startActivity(
                Intent(context, FaceCropActivity::class.java)
                    .putExtra(ARG_IMAGE_PATH, imagePath)
                    .putExtra(KEY_ID, deviceId)
                    .putExtra(PROFILE_ID, profileId)
            )
        }
    }
}
