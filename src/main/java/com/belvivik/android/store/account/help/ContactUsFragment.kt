/*
 * Lets the user write a support message, choose a device type and attach up to three images or
 * videos, then sends them. onViewCreated wires the picker, the grid and the buttons, then calls
 * loadData, which fetches the credential used to authorize uploads. Each picked file is uploaded
 * on its own. The token returned by each upload is passed into the next upload, and save finally
 * sends it with the message. Deleting a tile clears that token, and the remaining files are
 * uploaded again one at a time through the reuploads queue.
 */
package com.belvivik.android.store.account.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import app.ui.binding.ContactUsBinding
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.EncodeUtils
import com.google.gson.Gson
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.base.WebViewActivity
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.User
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.UploadApi
import com.belvivik.android.store.network.http.service.UploadService
import com.belvivik.android.store.util.ImageLoaderImpl
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast
import com.belvivik.android.store.widget.DevicePickerDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class ContactUsFragment: BaseFragment() {
    private var _binding: ContactUsBinding? = null
    /**
     * Device type code sent by save; it stays 0 until a choice is made in the picker.
     */
    private var selectType = 0
    companion object{
        fun newInstance(): ContactUsFragment {
            return ContactUsFragment()
        }
    }

    /**
     * Grid tiles are uploaded files, newest first, plus at most one trailing tile with a null
     * filePath that opens the gallery.
     */
    private var selecetAdapter: ImgVideoSelectAdapter? = null

    /**
     * 添加图片或者视频
     */
    private fun addImgOrVedio(){
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofAll())
                .setFilterMaxFileSize(1024 * 20L)
            .setMaxSelectNum(1)
            .setImageEngine(ImageLoaderImpl.getInstance())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onCancel() {
                }
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    // Only one file can be picked per call, so the first result is the whole
                    // selection; a cancel does nothing.
                    val media = result?.get(0)
                    media?.let {
                        uploadImgAndVideo(it)
                    }
                }

            })
    }

    private fun loadData(){
        // Shows a single add tile before the token request returns.
        selecetAdapter?.setNewData(mutableListOf(ImgVideoSelectBean()))

        val disposable = UploadApi.instance.getZendeskToken()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .collectError()
            .checkError()
            .extractData()
            .subscribe({
                // Used for the Basic authorization header that uploadImgAndVideo builds.
                zendeskToken = it
            },{
                showErrorToast(context, it)
            })
        addToComposite(disposable, this.mDisposables)
    }


    /**
     * Keeps at most three tiles. With a fourth tile, the last one is dropped; since files go in at
     * index 0, that is the add tile, so three files leave no add tile. Below three tiles, an add
     * tile is appended unless one already exists. Example: adding f3 to [f2, f1, add] gives [f3,
     * f2, f1, add], which is four tiles, so the add tile is removed.
     */
    private fun updateAddBtn(){
        val data = selecetAdapter?.data?:return
        if(data.size>= 4){
            selecetAdapter?.data?.removeAt(data.size - 1)
        }
        // data is the adapter's own list, so this size already reflects the removal above.
        if(data.size < 3){
            val adddy = selecetAdapter?.data?.find {
                it.filePath == null
            }
            if(adddy == null){
                selecetAdapter?.addData(ImgVideoSelectBean())
            }
        }
    }

    /**
     * Reads the whole file into memory and posts the raw bytes, with the current imgToken and the
     * URL-encoded file name in the query.
     */
    private fun uploadImgAndVideo(media: LocalMedia){
        val type = "application/octet-stream".toMediaTypeOrNull()

        val requestBody = RequestBody.create(type, File(media.realPath).readBytes())

        val disposable =
            UploadService.instance.uploadFileWithAuth(
                "${System.getProperty("help.zendesk.upload.url", "https://support.example/api/v2/uploads.json")}?filename=${EncodeUtils.urlEncode(media.fileName)}&token=${EncodeUtils.urlEncode(imgToken)}",
                requestBody,
                "Basic " + EncodeUtils.base64Encode2String(zendeskToken.toByteArray()),
                "application/binary"
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .showLoadingHUD(
                    requireContext(),
                    getString(StringResources.uploading)
                )
                .subscribe({
                    // The returned token replaces imgToken, so the next upload and save both carry
                    // it; the tile is then inserted at index 0 and the grid is trimmed.
                    imgToken = it.upload.token
                    selecetAdapter?.data?.add(0,ImgVideoSelectBean(media.availablePath, media.realPath))
                    selecetAdapter?.notifyDataSetChanged()
                    updateAddBtn()
                    // The next queued re-upload starts only after this one succeeds, so re-uploads
                    // never overlap.
                    reuploads.removeFirstOrNull()?.let { uploadImgAndVideo(it) }
                },{
                    // On failure, the rest of the queue is dropped, so those files do not return
                    // to the grid.
                    reuploads.clear()
                    showErrorToast(context, it)
                })
        addToComposite(disposable, this.mDisposables)
    }

    private var zendeskToken = ""
    private var imgToken = ""
    // Files left in the grid after a delete, uploaded again one after another under a new token.
    private val reuploads = ArrayDeque<LocalMedia>()

    /**
     * Valid only between onCreateView and onDestroyView; reading it at any other time throws.
     */
    private val binding get() = _binding!!
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = ContactUsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Map the picker position to the device type code sent to the server
        val deviceTypeDialog = DevicePickerDialog(requireContext()) { index, type ->
            selectType = when (index) {
                // Example: the second entry (index 1) sends code 4; any index above 8 keeps the
                // previous code.
                0 -> 1
                1 -> 4
                2 -> 2
                3 -> 3
                4 -> 6
                5 -> 5
                6 -> 7
                7 -> 8
                8 -> 9
                else -> selectType
            }
            binding.deviceTypeTv.text = type
        }
        binding.deviceTypeTv.setOnClickListener { deviceTypeDialog.show() }
        selecetAdapter = ImgVideoSelectAdapter()
        // Three columns match the three-tile limit kept by updateAddBtn.
        binding.selectRv.layoutManager = GridLayoutManager(context, 3)
        binding.selectRv.adapter = selecetAdapter
        binding.selectRv.isNestedScrollingEnabled = false

        binding.backButton.setOnClickListener { popBackStackIfAdded() }
        binding.sendButton.setOnClickListener {
            save()
        }
        binding.warrantyTv.setOnClickListener {
            WebViewActivity.start(requireContext(),System.getProperty("help.warranty.url", "https://account.example/warranty"))
        }
        selecetAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val bean = selecetAdapter?.getItem(position)
            when (view.id) {
                ViewIds.imgIv -> {
                    // Only the add tile opens the gallery; tapping an uploaded tile does nothing.
                    if(bean?.filePath == null){
                        addImgOrVedio()
                    }
                }
                ViewIds.delIv -> {
                    selecetAdapter?.remove(position)
                    // The token still holds the deleted file, so the files left are taken off the
                    // grid and uploaded again, oldest first; each tile comes back once uploaded.
                    val kept = selecetAdapter?.data.orEmpty().filter { it.filePath != null }
                    selecetAdapter?.data?.removeAll(kept)
                    selecetAdapter?.notifyDataSetChanged()
                    imgToken = ""
                    // Each tile is rebuilt into a LocalMedia with realPath and fileName set, which
                    // uploadImgAndVideo reads for the bytes and the name.
                    kept.asReversed().mapTo(reuploads) { LocalMedia.generateLocalMedia(it.thumbnail, null).apply { realPath = it.filePath; fileName = File(it.filePath!!).name } }
                    updateAddBtn()
                    // Starts the first re-upload; each later one is started from the previous
                    // upload's success callback.
                    reuploads.removeFirstOrNull()?.let { uploadImgAndVideo(it) }
                }
            }
        }
        loadData()
    }

    /**
     * Rejects an empty message. Otherwise it sends the text, the device code, a JSON metadata
     * string and imgToken, which is empty when no upload has succeeded since the screen opened or
     * since the last delete.
     */
    fun save(){
        if(binding.contentEt.text.isNullOrEmpty()){
            showToast(context, getString(StringResources.contact_us_tips))
            return
        }
        // The metadata holds the app version, the platform, the current user's email and the
        // serial of every device in DeviceManager; if building it throws, an empty string is sent
        // instead.
        val deviceInformation = try {
            Gson().toJson(
                FeedbackMetadata(
                    AppUtils.getAppVersionName(),
                    "android",
                    User.getCurrent()?.email,
                    DeviceManager.devices.map { it.sn }
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        val disposable = UploadApi.instance.sendSupportMessage(binding.contentEt.text.toString(),selectType,deviceInformation,imgToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .collectError()
            .checkError()
            .extractData()
            .subscribe({
                Toast.makeText(context, getText(StringResources.verify_email_send_success), Toast.LENGTH_SHORT).show()
                // Leaves the screen only after the server accepts the message; on error the form
                // stays filled for another try.
                popBackStackIfAdded()
            },{
                showErrorToast(context, it)
            })
        addToComposite(disposable, this.mDisposables)
    }
}
