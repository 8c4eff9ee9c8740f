/*
 * Lets the user create or edit a face recognition profile for one device, covering its name, tags
 * and avatar picture. In Add mode, chosen when no FaceRecInfo is passed, saving needs a face ID, a
 * name and at least one tag. A new avatar is picked from the system chooser and cropped with
 * UCrop. It is then uploaded to a URL fetched from FaceProfileApi, and its key and bucket go into
 * the save request only after that upload succeeds. Saving or deleting ends in completeAction,
 * which refreshes the shared FaceRecViewModel and pops the back stack according to isLabel and
 * fromFragment.
 */
package com.belvivik.android.store.devices.settings.face

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import app.ui.binding.FaceRecProfileBinding
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.android.material.chip.Chip
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.StyleResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.FaceRecInfo
import com.belvivik.android.store.model.bean.FaceUploadResult
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.FaceProfileApi
import com.belvivik.android.store.network.http.service.UploadService
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.UtilFile
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showFullScreenImageDialog
import com.belvivik.android.store.util.withArguments
import com.belvivik.android.wuuklib.util.setTextChangeListener
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropFragment
import com.yalantis.ucrop.UCropFragmentCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.properties.Delegates
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class FaceRecProfileFragment : BaseFragment(), UCropFragmentCallback {

    companion object {
        /**
         * Passing null for faceRec puts the fragment in Add mode, where faceID is required to
         * save. isLabel picks which branch completeAction takes after a save or delete.
         */
        fun newInstance(sn: String, faceRec: FaceRecInfo?, fromFragment: String, faceID: String? = null, isLabel: Boolean = false) =
                FaceRecProfileFragment().withArguments { val prop = this
                    prop.putString("sn", sn)
                    prop.putString("faceID", faceID)
                    prop.putString("fromFragment", fromFragment)
                    prop.putParcelable("faceRecInfo", faceRec)
                    prop.putBoolean("isLabel", isLabel)
                }

        const val TAG = "FaceRecProfileFragment"
    }

    private var binding: FaceRecProfileBinding? = null
    private lateinit var sn: String // 设备序列号
    private lateinit var fromFragment: String
    /**
     * Starts as Edit and is switched to Add in onCreateView when no FaceRecInfo argument is
     * present.
     */
    private var profileType: ProfileType = ProfileType.Edit
    private var faceRecInfo: FaceRecInfo? = null // 人脸信息
    private var faceID: String? = null // 人脸ID

    private val mViewModelFaceRec: FaceRecViewModel by activityViewModels()
    /**
     * The notNull delegate throws IllegalStateException if this is read before onCreateView
     * assigns it.
     */
    private var isLabel: Boolean by Delegates.notNull()


    /**
     * Holds the tags currently selected. The chip listeners, refreshLabelGroup, validateInput and
     * attemptSave all read or change this one set, so duplicate tags collapse and their order is
     * not kept.
     */
    private var tagsTemp: HashSet<String> = hashSetOf()
    /**
     * Lets onActivityResult tell the picker result apart from UCrop.REQUEST_CROP.
     */
    private val requestCode = 1 // 选择图片请求码

    enum class ProfileType {
        Add, Edit
    }

    enum class ActionType {
        Create, Remove, Update
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FaceRecProfileBinding.inflate(inflater, container, false)
        // Without a serial number no view is returned, so setup never runs, even though binding
        // is already inflated.
        sn = arguments?.getString("sn") ?: (return null)
        // This value decides how far completeAction pops. The default, "FaceRecFragment", pops
        // back to the first back-stack entry inclusive.
        fromFragment = arguments?.getString("fromFragment") ?: "FaceRecFragment"
        faceID = arguments?.getString("faceID")
        faceRecInfo = arguments?.getParcelable("faceRecInfo")
        isLabel = arguments?.getBoolean("isLabel") ?: false
        if (faceRecInfo == null) {
            profileType = ProfileType.Add
        }
        // Runs after profileType and faceRecInfo are set, because both setup steps branch on them.
        setupView()
        setupListener()
        return binding?.root
    }

    /**
     * The title depends on profileType, so it reflects whether an argument profile was passed.
     */
    override fun initViews() = setTitle(getTitle())

    private fun setupView() {
        // 标签筛选器
        setupLabelTags()
        // Runs after setupLabelTags so that tagsTemp already holds the profile's tags when each
        // chip decides whether it starts checked.
        setupAllLabels()

        // 新建模式
        if (profileType == ProfileType.Add) {
            binding?.removeProfileBtn?.visibility = View.GONE // 隐藏删除按钮
        }
    }

    private fun setupListener() {
        // 名称长度统计
        binding?.nameInput?.let {
            it.setTextChangeListener {
                // Shows 20 minus the current text length. For example, 5 characters show 15, and
                // nothing here stops the count going below zero.
                binding?.nameRemaining?.text = getNameRemaining(20 - it.length)
            }
        }
        // 软件盘键盘事件
        binding?.nameInput?.setOnEditorActionListener { _, _, _ ->
            if (context != null) KeyboardUtils.hideSoftInput(binding!!.nameInput)
            true // 返回true表示消费了事件,返回false表示未消费
        }
        // 完成
        binding?.saveAllBtn?.setOnClickListener { attemptSave() }
        // 查看动态人脸大图
        binding?.avatarLayout?.setOnClickListener {
            // Shows whatever drawable the avatar holds at that moment: the placeholder, the loaded
            // URL image or a freshly cropped picture.
            showFullScreenImageDialog(binding?.profileAvatar?.drawable, StyleResources.AppThemeFullScreen)
        }
        // 选择动态人脸大图
        binding?.uploadBtn?.setOnClickListener { choicePicAndUpload() }
        // 删除该人脸
        binding?.removeProfileBtn?.setOnClickListener { attemptDelete() }
        // Only fills the fields in Edit mode. A profile without imageUrl keeps the layout's
        // default image.
        faceRecInfo?.let {
            // 填充人脸信息
            binding?.nameInput?.setText(it.name)
            it.imageUrl?.let { i -> Glide.with(this).load(i).placeholder(DrawableIds.ic_placeholder_avatar).into(binding!!.profileAvatar) }
        }
    }

    override fun loadingProgress(loading: Boolean) {

    }

    /**
     * Refreshes the view model and navigates away after a create, update or remove. In the label
     * branch, filters are posted to the root view's queue and label data is fetched first. The
     * back stack is then scanned for "FaceRecReportFragment". If found, it pops to
     * "FaceRecHistoryFragment" and leaves that entry on top. Otherwise, a remove pops to the first
     * entry or to fromFragment, and any other action pops just this fragment.
     */
    fun completeAction(action: ActionType) {
        if (isLabel) {
            faceID?.let {
                binding?.root?.post { mViewModelFaceRec.setSnFilter(it) }
            }
            if (action == ActionType.Remove) {
                faceRecInfo?.profileID?.let {
                    binding?.root?.post { mViewModelFaceRec.setFaceIdFilter(it) }
                }
            }
            mViewModelFaceRec.fetchFaceRecData(sn, autoUpdate = false, label = true)
            // When detached there is no manager, so navigation is skipped but the fetch above has
            // already been started.
            val fragmentManager = fragmentManager ?: return
            fragmentManager.let {
                var isFromReport = false
                for (i in 0 until it.backStackEntryCount) {
                    if (it.getBackStackEntryAt(i).name == "FaceRecReportFragment") {
                        isFromReport = true
                        break
                    }
                }
                when {
                    // Flag 0 pops the entries above the named one and keeps the named entry
                    // itself.
                    isFromReport -> it.popBackStack("FaceRecHistoryFragment", 0)
                    action == ActionType.Remove -> {
                        if (fromFragment == "FaceRecFragment") {
                            // 回退到返回栈的第一个页面（包含该页面）
                            it.popBackStack(it.getBackStackEntryAt(0).name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        } else {
                            it.popBackStack(fromFragment, 0)
                        }
                    }
                    else -> popBackStackIfAdded()
                }
            }
            return
        }

        // In the non-label branch the face ID filter is set for every action, not only for remove.
        faceRecInfo?.profileID?.let {
            binding?.root?.post { mViewModelFaceRec.setFaceIdFilter(it) }
        }
        val fragmentManager = fragmentManager ?: return
        if (fromFragment == "FaceRecFragment") {
            // 回退到返回栈的第一个页面（包含该页面）
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else {
            fragmentManager.popBackStack(fromFragment, 0)
        }

        // An Update or Create triggers two fetches, with the label flag true and then false. A
        // Remove triggers only the second one.
        if (action != ActionType.Remove) {
            // 刷新
            mViewModelFaceRec.fetchFaceRecData(sn, false, true)
        }
        // 刷新数据
        mViewModelFaceRec.fetchFaceRecData(sn, false, false)

    }

    /**
     * Uses title1 for Edit and title2 for Add.
     */
    private fun getTitle() = getString(if (profileType == ProfileType.Edit) StringResources.face_rec_profile_title1 else StringResources.face_rec_profile_title2)

    /**
     * Fills the remaining character count into the resource's format string.
     */
    private fun getNameRemaining(remaining: Int) = String.format(getString(StringResources.doorbell_step_6_3), remaining)

    private fun setupAllLabels() {
        // Reads the LiveData value once without observing it, so if the tags are not loaded yet,
        // no chips are added.
        mViewModelFaceRec.getAllFaceTags().value?.let {
            it.forEach { item ->
                val chip = View.inflate(context, LayoutResources.view_chip, null) as Chip
                chip.text = item
                // Each toggle updates tagsTemp and rebuilds the read-only group of selected tags.
                chip.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) tagsTemp.add(buttonView.text.toString()) else tagsTemp.remove(buttonView.text.toString())
                    refreshLabelGroup()
                }
                // Setting checked after the listener is attached fires that listener. It re-adds
                // the tag, which changes nothing in a set, and rebuilds the selected group.
                if (tagsTemp.contains(item)) chip.isChecked = true // 初始化选中
                binding?.chipGroup?.addView(chip)
            }
        }
    }

    /**
     * 标签过滤器初始化
     */
    private fun setupLabelTags() {
        faceRecInfo?.tags?.let {
            // Replaces the set with the profile's tags, so a tag listed twice in the profile
            // appears once.
            tagsTemp = it.toHashSet()
        }
        refreshLabelGroup()
    }


    /**
     * 刷新标签过滤器
     */
    private fun refreshLabelGroup() {
        // Rebuilds from scratch each time. The chips are checked but not checkable, so selection
        // can only change through the full tag group.
        binding?.chipGroupLabeled?.removeAllViews()
        tagsTemp.forEach {
            val chip = View.inflate(context, LayoutResources.view_chip, null) as Chip
            chip.text = it
            chip.isChecked = true
            chip.isCheckable = false
            binding?.chipGroupLabeled?.addView(chip)
        }
    }

    /**
     * 尝试保存
     */
    private fun attemptSave() {
        val input = binding?.nameInput?.text.toString()
        // In Edit mode a blank name is sent as null.
        val name = input.let { if (it.isBlank()) null else it }
        if (profileType == ProfileType.Edit) {
            // Works on a copy, so faceRecInfo itself is not changed by a save. Edit skips
            // validateInput, so a blank name and an empty tag set are both allowed.
            val faceInfo = faceRecInfo?.copy() ?: (return)
            faceInfo.name = name
            faceInfo.tags = tagsTemp.toList()
            updateFaceProfile(faceInfo)
        } else {
            // Add mode silently does nothing without a face ID. It sends the untrimmed input as
            // the name.
            val aFaceID = faceID ?: (return)
            if (!validateInput()) return
            addFaceProfile(aFaceID, input, tagsTemp.toList())
        }
    }


    /**
     * 尝试删除
     */
    private fun attemptDelete() {
        val context = context ?: return
        // Only the positive action deletes, and only when the profile has a profileID. Nothing
        // happens while the fragment is detached from its context.
        DialogUtils.createDialog(
                context,
                message = getString(StringResources.dialog_face_rec_history_title),
                positiveActionText = getString(StringResources.dialog_action_ok),
                negativeActionText = getString(StringResources.dialog_action_no),
                positiveAction = { faceRecInfo?.profileID?.let { removeFaceProfile(it) } },
                negativeAction = FaceRecProfileAttemptDeleteCallback)
    }

    /**
     * 验证输入合法性
     */
    private fun validateInput(): Boolean {
        // The name is checked first and gets focus when blank. Tags are checked only once the name
        // passes, so each attempt shows at most one toast.
        if (binding?.nameInput?.text.toString().isBlank()) {
            binding?.nameInput?.requestFocus()
            ToastUtils.showShort(getString(StringResources.face_rec_tips1))
            return false
        } else if (tagsTemp.isEmpty()) {
            ToastUtils.showShort(getString(StringResources.face_rec_tips2))
            return false
        }
        return true
    }

    //-------------------------------------------选择照片并上传--开始-------------------------------------------
    /**
     * 选择照片并上传
     */
    private fun choicePicAndUpload() {
        val imageIntent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        val mimeTypes = arrayOf("image/jpeg", "image/png")
        imageIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        startActivityForResult(Intent.createChooser(imageIntent, "select picture"), requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A picked image starts cropping, and a finished crop goes to handleCropResult. Other
        // results with OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.requestCode) {
                intent?.data?.let { startCrop(it) }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(intent)
            }
        }
        // Checked without regard to the request code, so any RESULT_ERROR goes to handleCropError.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(intent)
        }
    }

    //-------------------------------------------选择照片并上传--结束-------------------------------------------

    /**
     * 图片裁剪
     */
    private fun startCrop(uri: Uri) {
        val options = UCrop.Options()
        // Crop output is compressed at quality 70.
        options.setCompressionQuality(70)

        // The name is a timestamp to the second, such as yyyyMMddHHmmss.jpg, so two crops in the
        // same second write to the same file.
        val fileName = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date()) + ".jpg"
        val folderPath = UtilFile.getCacheSubdir(type = "snapshot")
        val destinationUri = Uri.fromFile(File(folderPath, fileName))
        // Caps the output at twice the avatar view's measured size. For example, a 120x120 view
        // gives at most 240x240.
        val uCrop = UCrop.of(uri, destinationUri).withMaxResultSize(binding!!.profileAvatar.width * 2, binding!!.profileAvatar.height * 2)
        uCrop.withOptions(options)
        context?.let { startActivityForResult(uCrop.getIntent(it), UCrop.REQUEST_CROP) }
    }

    /**
     * 图片裁剪结果处理
     */
    private fun handleCropResult(result: Intent?) {
        // Shows a toast and stops when UCrop returned no output URI.
        val resultUri = UCrop.getOutput(result!!) ?: (run { ToastUtils.showShort(getString(StringResources.face_rec_profile_tips1));return })
        context?.let {
            Glide.with(it)
                    .load(resultUri)
                    .into(binding!!.profileAvatar)
        }
        // An edited profile asks for an upload URL tied to its profileID, while a new one passes
        // null.
        val profileID = if (profileType == ProfileType.Edit) faceRecInfo?.profileID else null
        requestUploadUrl(resultUri.path?:"", profileID)
    }

    /**
     * 异常处理
     */
    private fun handleCropError(result: Intent?) {
        // Falls back to a generic tip when UCrop reports no Throwable.
        val cropError = UCrop.getError(result!!)
        if (cropError != null) {
            ToastUtils.showShort(cropError.message ?: "")
        } else {
            ToastUtils.showShort(getString(StringResources.face_rec_profile_tips2))
        }
    }

    // upload url info
    private var uploadUrlInfo: FaceUploadResult? = null
    // upload image destination
    private var destination: String? = null

    private fun removeFaceProfile(profileID: String) {
        // The view model receives isLabel and a single-item list. FaceRecProfileRemoveAction is
        // the success handler.
        mViewModelFaceRec.removeFaceProfile(sn, isLabel, listOf(profileID), requireContext(),
                onSuccess = FaceRecProfileRemoveAction(profileID, this),
                onError = { showErrorToast(context, it) })
    }

    private fun addFaceProfile(faceID: String, name: String, tags: List<String>) {
        // image info is only sent once an upload has completed
        val uploadInfo = this.uploadUrlInfo
        // For example, saving while an upload is still running sends an empty map, because
        // destination is only set when the upload finishes.
        val imageInfo = if (destination == null || uploadInfo == null) mapOf()
                else mapOf("s3_key" to uploadInfo.key, "s3_bucket" to uploadInfo.bucket)
        // The first subscribeOn runs the request on io. The later subscribeOn(main) makes
        // showLoading in doOnSubscribe run on the main thread, and hideLoading runs after
        // observeOn(main).
        FaceProfileApi.addFaceProfile(sn, faceID, name, tags, imageInfo)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { showLoading() }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError()
                .doFinally { hideLoading() }
                .subscribe({
                    // The screen is popped through completeAction before the toast is shown.
                    completeAction(ActionType.Create)
                    ToastUtils.showShort("Add Success")
                }, { showErrorToast(context, it) })
                .addToComposite(mDisposables)
    }

    private fun requestUploadUrl(path: String, profileID: String?) {
        FaceProfileApi.getProfilePictureUploadUrl(sn, profileID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError()
                .extractData()
                .subscribe({
                    uploadUrlInfo = it
                    // Clears any earlier upload result, so the new key and bucket are not sent
                    // until this picture's upload completes.
                    destination = null
                    // Called on the main thread because of observeOn, so uploadImage starts from
                    // there.
                    uploadImage(path, it.uploadUrl)
                }, { showErrorToast(context, it) })
                .addToComposite(mDisposables)
    }

    private fun updateFaceProfile(profile: FaceRecInfo) {
        // image info is only sent once an upload has completed
        val uploadInfo = this.uploadUrlInfo
        val imageInfo = if (destination == null || uploadInfo == null) mapOf()
            else mapOf("s3_key" to uploadInfo.key, "s3_bucket" to uploadInfo.bucket)
        // Requires the edited profile to have a profileID, since the !! throws otherwise.
        FaceProfileApi.updateProfileFace(sn, profile.profileID!!, profile.name, profile.tags, imageInfo)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { showLoading() }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError()
                .doFinally { hideLoading() }
                .subscribe({ completeAction(ActionType.Update) }, { showErrorToast(context, it) })
                .addToComposite(mDisposables)
    }

    private fun uploadImage(path: String, url: String) {
        // The whole cropped file is read into memory here, on the calling thread, before the
        // upload is subscribed.
        val requestFile = RequestBody.create("image/png".toMediaTypeOrNull(), File(path).readBytes())
        UploadService.uploadFile(url, requestFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ destination = url }, { showErrorToast(context, it) })
                .addToComposite(mDisposables)
    }

    fun finishDown() {
        // Pops this fragment after 500 ms if it is still added. Nothing is scheduled when binding
        // is already null.
        binding?.root?.postDelayed({
            popBackStackIfAdded()
        }, 500)
    }

    /**
     * Left empty. Crop results here arrive through onActivityResult, because UCrop is started as
     * an activity.
     */
    override fun onCropFinish(result: UCropFragment.UCropResult?) {

    }
}
