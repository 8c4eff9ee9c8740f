/*
 * Contact form where the user writes a message, picks a device model from a spinner, attaches up
 * to three media files and submits. loadData seeds the grid with one empty add tile and fetches
 * zendeskToken, which each upload then uses in its authorization header. Each upload sends the
 * current imgToken and stores the token it gets back, so every attachment ends up grouped under
 * the one token that save submits. Deleting a tile drops that token, and the remaining files are
 * uploaded again one at a time through reuploads, each success callback starting the next.
 * uploadedMedia and the adapter's file tiles are kept in the same newest-first order, so one
 * position points at the same file in both.
 */
package com.belvivik.android.store.appmodule.submodule.account.help

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.belvivik.android.store.R
import com.belvivik.android.store.appmodule.submodule.account.help.adapter.ImgVideoSelectAdapter
import com.belvivik.android.store.appmodule.ui.activity.AdvancedWebViewActivity
import com.belvivik.android.store.base.BaseFragmentNew
import com.belvivik.android.store.model.bean.User
import com.belvivik.android.store.network.http.service.CommonService
import com.belvivik.android.store.network.http.service.FeedbackService
import com.belvivik.android.store.other.util.PlayerLogUtil
import com.belvivik.android.store.other.util.StringResolver
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showMessage
import devices.DeviceRepository
import dialog.FragmentNavigator2
import dialog.TimeFormatter
import dialog.addTo
import feedback.FeedbackMetadata
import feedback.ImageItem
import files.FileRequestBodies
import gallery.MimeTypes
import imageloader.ImageEngineFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import picker.ResultListener
import reactive.handleError
import reactive.retryable
import reactive.withLoading
import reactive.withProgress

/**
 * 联系我们
 */
class ContactUsFragment : BaseFragmentNew(R.layout.fragment_contact_us) {

    companion object {
        fun newInstance(): ContactUsFragment = ContactUsFragment()
    }

    /**
     * Assigned only in onViewCreated, so save must not run before the view exists.
     */
    lateinit var contentEt: EditText

    //设备型号列表
    private var deviceTypeSp: Spinner? = null
    private var adapter: ArrayAdapter<String>? = null

    //RecyclerView
    private var selectRv: RecyclerView? = null
    private var selecetAdapter: ImgVideoSelectAdapter? = null

    //请选择型号
    private val starArray = arrayOf(
        StringResolver.resolve(R.string.pair_list_device1),
        StringResolver.resolve(R.string.pair_list_device2),
        StringResolver.resolve(R.string.pair_list_device3),
        StringResolver.resolve(R.string.pair_list_device4),
        StringResolver.resolve(R.string.pair_list_device5),
        StringResolver.resolve(R.string.pair_list_device6),
        StringResolver.resolve(R.string.pair_list_device7),
        StringResolver.resolve(R.string.pair_list_device8),
        StringResolver.resolve(R.string.pair_list_device9)
    )

    /**
     * Stays 0 until the spinner reports a selection; afterwards it holds the code mapped from the
     * spinner position below.
     */
    private var selectType = 0
    /**
     * Filled asynchronously by loadData; an upload started before the fetch returns uses whatever
     * value is here at that moment.
     */
    private var zendeskToken: String = ""

    //文件上传
    private var imgToken: String = ""

    // The uploaded media, newest first like the tiles, and those a delete leaves to upload again
    // one after another under a new token.
    private val uploadedMedia = ArrayList<LocalMedia>()
    private val reuploads = ArrayDeque<LocalMedia>()

    /**
     * Only the first picked file is uploaded, and cancelling leaves the grid unchanged.
     */
    private fun addImgOrVedio() {
        PictureSelector.create(this)
            .c(MimeTypes.all())
            .e(20480L)
            .c(1)
            .b(ImageEngineFactory.create())
            .a(object : ResultListener {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    result?.get(0)?.let { uploadImgAndVideo(it) }
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * An ImageItem with a null path is the add tile; the click handler and updateAddBtn both find
     * it by that null path.
     */
    private fun loadData() {
        val mediaList = ArrayList<ImageItem>()
        mediaList.add(ImageItem())
        selecetAdapter?.setNewData(mediaList)
        FeedbackService.fetchZendeskToken()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading()
            .retryable()
            .handleError()
            .subscribe({
                // Errors reach the second callback only after handleError, and nothing more is
                // done with them here.
                zendeskToken = it
            }, {

            }).addTo(disposables)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentEt = view.findViewById(R.id.et_content)
        deviceTypeSp = view.findViewById(R.id.deviceTypeSp)
        selectRv = view.findViewById(R.id.selectRv)
        adapter = ArrayAdapter(requireContext(), R.layout.item_dropdown, starArray)
        deviceTypeSp?.prompt = getString(R.string.contact_us_please_select)
        deviceTypeSp?.adapter = adapter
        //监听列表的选中
        deviceTypeSp?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                // Positions do not map in order: position 1 sends 4, position 2 sends 2 and
                // position 4 sends 6, so reordering starArray means updating this table too.
                when (position) {
                    0 -> selectType = 1
                    1 -> selectType = 4
                    2 -> selectType = 2
                    3 -> selectType = 3
                    4 -> selectType = 6
                    5 -> selectType = 5
                    6 -> selectType = 7
                    7 -> selectType = 8
                    8 -> selectType = 9
                    else -> {
                    }
                }
            }
        }
        //rcyclerview
        selecetAdapter = ImgVideoSelectAdapter()
        // Three columns, so the three files plus the add tile take at most two rows.
        selectRv?.layoutManager = GridLayoutManager(context, 3)
        selectRv?.adapter = selecetAdapter
        selectRv?.isNestedScrollingEnabled = false
        view.findViewById<ImageButton>(R.id.backIv).setOnClickListener {
            FragmentNavigator2.back(this)
        }
        view.findViewById<Button>(R.id.btn_send).setOnClickListener {
            save()
        }
        view.findViewById<TextView>(R.id.warrantyTv).setOnClickListener {
            AdvancedWebViewActivity.start(requireContext(), "https://account.shop.example/warranty")
        }

        selecetAdapter?.setOnItemChildClickListener { _, view, position ->
            val data = selecetAdapter?.getItem(position)
            when (view.id) {
                R.id.imgIv -> {
                    // Only the add tile opens the picker; tapping a tile that already shows a file
                    // does nothing.
                    if (data?.path == null) {
                        addImgOrVedio()
                    }
                }
                R.id.delIv -> {
                    selecetAdapter?.remove(position)
                    // The token still holds the deleted file, so the files left are taken off the
                    // grid and uploaded again, oldest first; each tile comes back once uploaded.
                    uploadedMedia.removeAt(position)
                    // Example: uploadedMedia is [C, B, A] with C newest, and B at position 1 is
                    // deleted. This leaves [C, A], and reversing it queues A then C. A is uploaded
                    // first with an empty token, then C, so the grid ends as [C, A] again. An
                    // adapter position can be used as an index into uploadedMedia because both
                    // lists put the newest file at 0.
                    reuploads.addAll(uploadedMedia.asReversed())
                    uploadedMedia.clear()
                    selecetAdapter?.data?.removeAll { it.path != null }
                    selecetAdapter?.notifyDataSetChanged()
                    imgToken = ""
                    updateAddBtn()
                    reuploads.removeFirstOrNull()?.let { uploadImgAndVideo(it) }
                }
                else -> {
                }
            }
        }

        loadData()
    }

    /**
     * Caps the grid at three files. Example: a third upload makes [new, f2, f1, add], so size 4
     * removes the last entry, which is the add tile. After a deletion leaves fewer than three
     * tiles, an add tile is appended if none remains.
     */
    private fun updateAddBtn() {
        val dataList = selecetAdapter?.data ?: return
        if (dataList.size >= 4) {
            selecetAdapter?.data?.removeAt(dataList.size - 1)
        }
        if (dataList.size < 3) {
            val item = selecetAdapter?.data?.firstOrNull {
                it.path == null
            }
            if (item == null) {
                selecetAdapter?.addData(ImageItem())
            }
        }
    }

    /**
     * The filename is URL-encoded into the query, and the current imgToken is sent with it, so the
     * new file joins the files already uploaded under that token. An empty imgToken sends the file
     * without one.
     */
    private fun uploadImgAndVideo(media: LocalMedia) {
        val body = RequestBody.create(
            "application/octet-stream".toMediaTypeOrNull(),
            FileRequestBodies.fromFile(File(media.A()))
        )
        CommonService.upload(
            "https://shop.zendesk.example/api/v2/uploads.json?filename=${java.net.URLEncoder.encode(media.q(), "UTF-8")}&token=$imgToken",
            body,
            "Basic ${TimeFormatter.encode(zendeskToken)}",
            "application/binary"
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withProgress(requireContext(), getString(R.string.uploading))
            .subscribe({
                // Each response carries the token to reuse, so the next upload and save always use
                // the latest one.
                imgToken = it.upload.token
                // Inserting at 0 in both lists, in the same order, keeps their positions aligned
                // for deletion.
                uploadedMedia.add(0, media)
                selecetAdapter?.data?.add(0, ImageItem(media.x(), media.A()))
                selecetAdapter?.notifyDataSetChanged()
                updateAddBtn()
                // Starts the next queued reupload only after this one succeeds, so the files never
                // upload in parallel.
                reuploads.removeFirstOrNull()?.let { uploadImgAndVideo(it) }
            }, {
                // After a failure the queued files are dropped and do not reappear; the grid keeps
                // only the files uploaded before the error.
                reuploads.clear()
                context.showError(it)
            }).addTo(disposables)
    }

    /**
     * 提交
     */
    fun save() {
        // Empty text shows the tip and sends nothing.
        if (contentEt.text.isNullOrEmpty()) {
            getContext().showMessage(getString(R.string.contact_us_tips))
            return
        }
        // If building the JSON throws, the feedback is still sent, with an empty metadata string.
        val metadata: String = try {
            Gson().toJson(
                FeedbackMetadata(
                    com.blankj.utilcode.util.d_2.c(),
                    User.current?.email,
                    "android",
                    DeviceRepository.getDevices().map { it.sn }
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        // imgToken is still empty when no file was attached, or when every reupload failed.
        FeedbackService.submit(contentEt.text.toString(), selectType, metadata, imgToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading()
            .retryable()
            .handleError()
            .subscribe({
                Toast.makeText(
                    getContext(), getText(R.string.verify_email_send_success),
                    Toast.LENGTH_SHORT
                ).show()
                // Leaves the screen only after the server accepts the feedback; on failure the
                // form stays so the user can retry.
                FragmentNavigator2.back(this)
            }, {
                getContext().showError(it)
            }).addTo(disposables)

        // Runs as soon as the request is started, whether the submission later succeeds or fails.
        PlayerLogUtil.uploadLog()
    }
}
