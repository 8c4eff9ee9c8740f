package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.face

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.android.material.chip.Chip
import com.belvivik.android.store.base.BaseMVPFragment
import com.belvivik.android.store.model.bean.FaceRecInfo
import com.belvivik.android.wuuklib.util.UtilFile
import com.belvivik.android.wuuklib.util.setTextChangeListener
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropFragment
import com.yalantis.ucrop.UCropFragmentCallback
import databinding.FragmentFaceRecProfileBinding
import helper.AccountSession
import helper.DialogHelper
import helper.FragmentNavigator2
import image.ImageLoader
import java.io.File
import kotlin.properties.Delegates
import res.R

class FaceRecProfileFragment : BaseMVPFragment<FaceRecProfileContract>(), FaceRecProfileView, UCropFragmentCallback {

    companion object {
        fun newInstance(sn: String, faceRec: FaceRecInfo?, fromFragment: String, faceID: String? = null, isLabel: Boolean = false) =
                FragmentNavigator2.withArguments(FaceRecProfileFragment()) { prop ->
                    prop.putString("sn", sn)
                    prop.putString("faceID", faceID)
                    prop.putString("fromFragment", fromFragment)
                    prop.putParcelable("faceRecInfo", faceRec)
                    prop.putBoolean("isLabel", isLabel)
                }

        const val TAG = "FaceRecProfileFragment"
    }

    private var binding: FragmentFaceRecProfileBinding? = null
    private lateinit var sn: String // 设备序列号
    private lateinit var fromFragment: String
    private var profileType: ProfileType = ProfileType.Edit
    private var faceRecInfo: FaceRecInfo? = null // 人脸信息
    private var faceID: String? = null // 人脸ID

    private val mViewModelFaceRec: FaceRecViewModel by activityViewModels()
    private var isLabel: Boolean by Delegates.notNull()


    private var tagsTemp: HashSet<String> = hashSetOf()
    private val requestCode = 1 // 选择图片请求码

    enum class ProfileType {
        Add, Edit
    }

    enum class ActionType {
        Create, Remove, Update
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentFaceRecProfileBinding.inflate(inflater, container, false)
        // Without a serial number no view is returned, so setup never runs and the presenter is
        // never started, even though binding is already inflated.
        sn = arguments?.getString("sn") ?: (return null)
        fromFragment = arguments?.getString("fromFragment") ?: "FaceRecFragment"
        faceID = arguments?.getString("faceID")
        faceRecInfo = arguments?.getParcelable("faceRecInfo")
        // getBoolean already gives false for a missing key. The fallback covers only null
        // arguments.
        isLabel = arguments?.getBoolean("isLabel") ?: false
        // Edit is the default, and only a missing faceRecInfo switches to Add.
        if (faceRecInfo == null) {
            profileType = ProfileType.Add
        }
        setupView()
        setupListener()
        presenter.onStart()
        return binding?.root
    }

    override val faceRecViewMode: FaceRecViewModel
        get() = mViewModelFaceRec

    override fun initViews() = setTitle(getTitle())

    override fun setupView() {
        // 标签筛选器
        setupLabelTags()
        // This must run after setupLabelTags so that tagsTemp already holds the profile's tags
        // when the matching chips are checked.
        setupAllLabels()

        // 新建模式
        if (profileType == ProfileType.Add) {
            binding?.delete?.visibility = View.GONE // 隐藏删除按钮
        }
    }

    override fun setupListener() {
        // 名称长度统计
        binding?.v2name?.let {
            it.setTextChangeListener {
                // The counter shows 20 minus the current length, for example 7 characters gives
                // 13.
                binding?.nameVoice?.text = getNameRemaining(20 - it.length)
            }
        }
        // 软件盘键盘事件
        binding?.v2name?.setOnEditorActionListener { _, _, _ ->
            if (context != null) KeyboardUtils.hideSoftInput(binding!!.v2name)
            // Every editor action is consumed, so the IME action does nothing beyond hiding the
            // keyboard.
            true // 返回true表示消费了事件,返回false表示未消费
        }
        // 完成
        binding?.confirm?.setOnClickListener { attemptSave() }
        // 查看动态人脸大图
        binding?.avatarLayout?.setOnClickListener {
            FragmentNavigator2.showFullScreenImage(this, binding?.profileAvatar?.drawable, R.style.AppThemeFullScreen)
        }
        // 选择动态人脸大图
        binding?.liveImageAction?.setOnClickListener { choicePicAndUpload() }
        // 删除该人脸
        binding?.delete?.setOnClickListener { attemptDelete() }
        faceRecInfo?.let {
            // 填充人脸信息
            binding?.v2name?.setText(it.name)
            it.imageUrl?.let { i -> ImageLoader.loadImage(binding!!.profileAvatar, i, R.drawable.ic_placeholder_avatar) }
        }
    }

    override fun loadingProgress(loading: Boolean) {

    }

    override fun completeAction(action: ActionType) {
        if (isLabel) {
            faceID?.let {
                // Posted to the root view, so nothing is set once binding is gone.
                binding?.root?.post { mViewModelFaceRec.setSelectedSn(it) }
            }
            if (action == ActionType.Remove) {
                faceRecInfo?.profileID?.let {
                    binding?.root?.post { mViewModelFaceRec.setSelectedFaceId(it) }
                }
            }
            // Label mode reloads before navigating and returns without the reloads below.
            mViewModelFaceRec.loadFaceRecs(sn, shouldRefresh = false, shouldGetNewFaces = true)
            val fragmentManager = fragmentManager ?: return
            fragmentManager.let {
                // This scans the whole back stack for a report entry. If one is present, the stack
                // pops back to the history entry and keeps it, since flag 0 leaves the named entry
                // on top.
                var isFromReport = false
                for (i in 0 until it.backStackEntryCount) {
                    if (it.getBackStackEntryAt(i).name == "FaceRecReportFragment") {
                        isFromReport = true
                        break
                    }
                }
                when {
                    isFromReport -> it.popBackStack("FaceRecHistoryFragment", 0)
                    action == ActionType.Remove -> {
                        // Coming from FaceRecFragment pops everything down to and including the
                        // first entry, which needs at least one back stack entry.
                        if (fromFragment == "FaceRecFragment") {
                            // 回退到返回栈的第一个页面（包含该页面）
                            it.popBackStack(it.getBackStackEntryAt(0).name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        } else {
                            it.popBackStack(fromFragment, 0)
                        }
                    }
                    else -> FragmentNavigator2.back(this)
                }
            }
            return
        }

        // In Add mode faceRecInfo is null, so no face is selected.
        faceRecInfo?.profileID?.let {
            binding?.root?.post { mViewModelFaceRec.setSelectedFaceId(it) }
        }
        val fragmentManager = fragmentManager ?: return
        if (fromFragment == "FaceRecFragment") {
            // 回退到返回栈的第一个页面（包含该页面）
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else {
            fragmentManager.popBackStack(fromFragment, 0)
        }

        // Non-remove actions reload with shouldGetNewFaces true, and every action then reloads
        // again with it false.
        if (action != ActionType.Remove) {
            // 刷新
            mViewModelFaceRec.loadFaceRecs(sn, false, true)
        }
        // 刷新数据
        mViewModelFaceRec.loadFaceRecs(sn, false, false)

    }

    override fun initPresenter(): FaceRecProfileContract {
        // Reads the arguments directly, with sn defaulting to empty, rather than using the fields
        // set in onCreateView.
        val isLabel: Boolean = arguments?.getBoolean("isLabel") ?: false
        return FaceRecProfilePresenter(this, arguments?.getString("sn")
                ?: "", isLabel)
    }

    private fun getTitle() = getString(if (profileType == ProfileType.Edit) R.string.face_rec_profile_title1 else R.string.face_rec_profile_title2)

    private fun getNameRemaining(remaining: Int) = String.format(getString(R.string.doorbell_step_6_3), remaining)

    private fun setupAllLabels() {
        mViewModelFaceRec.allTags.value?.let {
            it.forEach { item ->
                val chip = View.inflate(context, R.layout.view_chip, null) as Chip
                chip.text = item
                chip.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) tagsTemp.add(buttonView.text.toString()) else tagsTemp.remove(buttonView.text.toString())
                    refreshLabelGroup()
                }
                // The listener is already attached, so checking here also rebuilds the selected
                // group. The add does nothing because the tag is already in tagsTemp.
                if (tagsTemp.contains(item)) chip.isChecked = true // 初始化选中
                binding?.labels?.addView(chip)
            }
        }
    }

    /**
     * 标签过滤器初始化
     */
    private fun setupLabelTags() {
        faceRecInfo?.tags?.let {
            tagsTemp = it.toHashSet()
        }
        refreshLabelGroup()
    }


    /**
     * 刷新标签过滤器
     */
    private fun refreshLabelGroup() {
        // The group is rebuilt from scratch each time. Its chips are display-only and follow
        // HashSet order, not selection order.
        binding?.selectedChips?.removeAllViews()
        tagsTemp.forEach {
            val chip = View.inflate(context, R.layout.view_chip, null) as Chip
            chip.text = it
            chip.isChecked = true
            chip.isCheckable = false
            binding?.selectedChips?.addView(chip)
        }
    }

    /**
     * 尝试保存
     */
    private fun attemptSave() {
        val input = binding?.v2name?.text.toString()
        // A blank name is sent as null when editing. Adding uses the raw input, which
        // validateInput has already rejected when blank.
        val name = input.let { if (it.isBlank()) null else it }
        if (profileType == ProfileType.Edit) {
            val faceInfo = faceRecInfo?.copy() ?: (return)
            faceInfo.name = name
            faceInfo.tags = tagsTemp.toList()
            presenter.updateFaceProfile(faceInfo)
        } else {
            // Add needs a faceID, a non-blank name and at least one tag, and otherwise saves
            // nothing. Edit needs only the existing faceRecInfo.
            val aFaceID = faceID ?: (return)
            if (!validateInput()) return
            presenter.addFaceProfile(aFaceID, input, tagsTemp.toList())
        }
    }


    /**
     * 尝试删除
     */
    private fun attemptDelete() {
        val context = context ?: return
        DialogHelper.showDialog(
                context,
                content = getString(R.string.dialog_face_rec_history_title),
                positiveText = getString(R.string.dialog_action_ok),
                negativeText = getString(R.string.dialog_action_no),
                onPositive = { faceRecInfo?.profileID?.let { presenter.removeFaceProfile(it) } },
                onNegative = { })
    }

    /**
     * 验证输入合法性
     */
    private fun validateInput(): Boolean {
        if (binding?.v2name?.text.toString().isBlank()) {
            binding?.v2name?.requestFocus()
            ToastUtils.showShort(getString(R.string.face_rec_tips1))
            return false
        } else if (tagsTemp.isEmpty()) {
            ToastUtils.showShort(getString(R.string.face_rec_tips2))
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
        if (resultCode == Activity.RESULT_OK) {
            // Both the picker (requestCode 1) and the crop screen report back here. Only RESULT_OK
            // continues.
            if (requestCode == this.requestCode) {
                intent?.data?.let { startCrop(it) }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(intent)
            }
        }
        // Crop errors are handled whatever the request code was.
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
        options.setCompressionQuality(70)

        // The name has second precision, so two crops within the same second write to the same
        // file.
        val fileName = AccountSession.formatNow("yyyyMMddHHmmss") + ".jpg"
        val folderPath = UtilFile.getDirPath(folderName = "snapshot")
        val destinationUri = Uri.fromFile(File(folderPath, fileName))
        // The output is capped at twice the avatar view's size, for example a 120x120 view gives
        // 240x240.
        val uCrop = UCrop.of(uri, destinationUri).withMaxResultSize(binding!!.profileAvatar.width * 2, binding!!.profileAvatar.height * 2)
        uCrop.withOptions(options)
        context?.let { uCrop.start(it, this) }
    }

    /**
     * 图片裁剪结果处理
     */
    private fun handleCropResult(result: Intent?) {
        // Only reached with RESULT_OK. With no output URI a toast is shown and nothing is
        // uploaded.
        val resultUri = UCrop.getOutput(result!!) ?: (run { ToastUtils.showShort(getString(R.string.face_rec_profile_tips1));return })
        context?.let {
            Glide.with(it)
                    .load(resultUri)
                    .into(binding!!.profileAvatar)
        }
        // Add mode uploads without a profile ID.
        val profileID = if (profileType == ProfileType.Edit) faceRecInfo?.profileID else null
        // An empty path is passed when the URI has no path.
        presenter.requestUploadUrl(resultUri.path?:"", profileID)
    }

    /**
     * 异常处理
     */
    private fun handleCropError(result: Intent?) {
        val cropError = UCrop.getError(result!!)
        if (cropError != null) {
            ToastUtils.showShort(cropError.message ?: "")
        } else {
            ToastUtils.showShort(getString(R.string.face_rec_profile_tips2))
        }
    }

    fun finishDown() {
        // Goes back after 500 ms, and only if the view still exists.
        binding?.root?.postDelayed({
            FragmentNavigator2.back(this)
        }, 500)
    }

    override fun onCropFinish(result: UCropFragment.UCropResult?) {

    }
}
