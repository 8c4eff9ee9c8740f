/*
 * Lists a device's face profiles from an activity-scoped view model and lets the user add, open or
 * delete them. To add one, the add button asks for storage permission, then camera permission, and
 * then showCamera opens a chooser that offers a gallery pick and a camera shot. The chosen image
 * path goes to FaceCropActivity, and when that returns a profile id the whole facial data set is
 * fetched again and redrawn. Outside edit mode a tap opens FaceRecordDesFragment; in edit mode a
 * tap toggles selection, and the delete button confirms, deletes through the view model and
 * removes the selected rows. initView must run before initListener, because the item click
 * listener is attached to the adapter that initView creates.
 */
package com.belvivik.android.store.devices.settings.facial

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.FileProvider
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionManager
import com.blankj.utilcode.util.UriUtils
import com.belvivik.android.store.AnimationResIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.showErrorToast
import androidx.activity.result.contract.ActivityResultContracts
import app.ui.binding.FaceProfilesBinding
import pub.devrel.easypermissions.EasyPermissions
import java.io.File

class FaceProfilesFragment : BaseFragment() {
    /**
     * Cleared in onDestroyView, and every later use goes through binding?., so view model
     * callbacks that finish after the view is gone change no views.
     */
    private var binding: FaceProfilesBinding? = null
    /**
     * Scoped to the host activity, so the device and the profile picked in onItemClick stay
     * available after this fragment is replaced on the back stack.
     */
    internal val viewModel: FacialRecViewModel by activityViewModels()
    private var adapter: FaceProfilesAdapter? = null
    /**
     * Decides whether a row tap toggles selection or opens the profile; only toEdit changes it.
     */
    private var isEditing = false
    private var launcher: ActivityResultLauncher<Intent>? = null
    private var cropLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Points at the temp file the camera writes into; the launcher callback falls back to it when
     * the result Intent carries no data Uri.
     */
    private var takePhotoUri: Uri? = null

    private var permissionLauncher: ActivityResultLauncher<String>? = null
    private var storageLauncher: ActivityResultLauncher<String>? = null
    /**
     * Picks READ_MEDIA_IMAGES on API 33 and above and READ_EXTERNAL_STORAGE below, so the check
     * and the request always use the same permission for the running OS.
     */
    private val storagePermission by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
    }


    companion object {
        const val TAG = "SecurityFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FaceProfilesBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        initListener()
        initDataObserve()
        loadData()
    }

    /**
     * Enables delete only when at least one row is selected, and puts the count into the label,
     * for example 3 selected rows give the format argument 3; a null adapter list gives 0.
     */
    private fun checkBtnEnable() {
        val selectedList = adapter?.data?.filter { it.isSelected }
        binding?.deleteBtn?.isEnabled = !selectedList.isNullOrEmpty()
        binding?.deleteBtn?.text = String.format(
            getString(StringResources.facial_recognition_delete),
            selectedList?.size ?: 0
        )
    }

    private fun initListener() {
        // `it` is the camera grant. The chooser still opens if only storage is held, and
        // showCamera then drops the source that has no permission.
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) {
            val hasStorage = EasyPermissions.hasPermissions(
                requireContext(),
                storagePermission
            )
            if (it || hasStorage) {
                showCamera(it, hasStorage)
            }
        }

        // Storage is asked for first. Once it is answered, the camera is requested next unless it
        // is already held, so one tap on add can walk through both prompts.
        storageLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) {
            val hasCamera = EasyPermissions.hasPermissions(
                requireContext(),
                Manifest.permission.CAMERA
            )
            if (hasCamera) {
                showCamera(true, it)
            } else {
                permissionLauncher?.launch(Manifest.permission.CAMERA)
            }
        }

        // FaceCropActivity reports a created profile through the profile_id extra. Without one,
        // for example when the user backs out, nothing is reloaded.
        cropLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) {
                val profileId = it.data?.getStringExtra("profile_id")
                if (profileId.isNullOrEmpty()) return@registerForActivityResult

                showLoading()
                // Fetches all facial data again rather than inserting one row, and loadData then
                // reads the refreshed viewModel.allFacialData.
                viewModel.getAllFacialData({
                    hideLoading()
                    loadData()
                }, {
                    showErrorToast(context, it)
                    hideLoading()
                })
            }

        launcher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {
                    // A picked image comes back as data; a camera shot is written to takePhotoUri
                    val imagePath = UriUtils.uri2File(it.data?.data ?: takePhotoUri)?.absolutePath ?: return@registerForActivityResult
                    cropLauncher?.launch(
                        Intent(
                            context, FaceCropActivity::class.java
                        ).putExtra(
                            "image_path",
                            imagePath
                        ).putExtra("device_id", viewModel.device?.sn)
                    )
                }
            }

        // Works only because initView has already created the adapter; with the calls in the other
        // order, adapter would be null and no listener would be set.
        adapter?.setOnItemClickListener { _, _, position ->
            onItemClick(position)
        }

        binding?.delBtn?.setOnClickListener {
            toEdit(!isEditing)
        }

        binding?.addBtn?.setOnClickListener {
            val hasCamera = EasyPermissions.hasPermissions(
                requireContext(),
                Manifest.permission.CAMERA
            )

            // Storage is checked before the camera: a missing storage grant goes through
            // storageLauncher, which then chains the camera request, and a missing camera alone
            // goes straight to permissionLauncher.
            if (!EasyPermissions.hasPermissions(
                    requireContext(),
                    storagePermission
                )
            ) {
                storageLauncher?.launch(
                    storagePermission
                )
            } else if (!hasCamera) {
                permissionLauncher?.launch(Manifest.permission.CAMERA)
            } else {
                showCamera(true, true)
            }
        }

        binding?.selectAllBtn?.setOnClickListener {
            adapter?.data?.forEach { it.isSelected = true }
            adapter?.notifyDataSetChanged()
            checkBtnEnable()
        }

        binding?.deleteBtn?.setOnClickListener {
            // The ids are captured here, at tap time, and the dialog's OK action deletes exactly
            // this set.
            var selectedList = adapter?.data?.filter { it.isSelected }
            if (selectedList.isNullOrEmpty()) return@setOnClickListener

            context?.let { context ->
                DialogUtils.createDialog(
                    context,
                    getString(StringResources.facial_recognition_tips3),
                    getString(StringResources.facial_recognition_tips4),
                    null,
                    getString(StringResources.dialog_action_ok),
                    getString(StringResources.dialog_action_cancel),
                    {
                        toDelete(selectedList.orEmpty().map { profile -> profile.id }.toMutableList())
                    },
                    {}
                )

            }
        }

    }

    private fun initView() {
        binding?.deleteBtn?.text = String.format(
            getString(StringResources.facial_recognition_delete),
            0
        )
        // Requires viewModel.device to be set before this fragment is shown, since each !! throws
        // otherwise. The adapter starts empty and is filled by loadData.
        adapter = FaceProfilesAdapter(
            arrayListOf(), this,
            viewModel.device!!.sn,
            viewModel.device!!.type,
            viewModel.device!!.connectParams
        )
        binding?.rv?.layoutManager = LinearLayoutManager(context)
        binding?.rv?.adapter = adapter
    }

    private fun initDataObserve() {
    }

    private fun loadData() {
        // The empty layout shows only when profiles is a non-null empty list. If allFacialData or
        // profiles is null, the comparison with true fails and the layout stays hidden.
        adapter?.setNewData(viewModel.allFacialData?.profiles)

        val isDataEmpty = viewModel.allFacialData?.profiles?.isEmpty() == true

        if (isDataEmpty) {
            binding?.noDataLayout?.visibility = View.VISIBLE
        } else {
            binding?.noDataLayout?.visibility = View.GONE
        }
    }

    private fun onItemClick(position: Int) {
        val data = adapter?.getItem(position)
        data?.let {
            if (isEditing) {
                it.isSelected = !it.isSelected
                adapter?.notifyItemChanged(position)
                checkBtnEnable()
            } else {
                // The chosen profile is handed over through the shared view model instead of
                // fragment arguments, since replace passes null args.
                viewModel.faceProfile = it
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        AnimationResIds.slide_right_in,
                        AnimationResIds.slide_fragment_left_out,
                        AnimationResIds.slide_fragment_left_in,
                        AnimationResIds.slide_right_out
                    )
                    .replace(
                        ViewIds.contentFrame, FaceRecordDesFragment::class.java, null,
                        FaceRecordDesFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(FaceRecordDesFragment::class.java.simpleName)
                    .commit()
            }
        }
    }

    /**
     * Falls through with nothing launched when neither permission is held. Otherwise a new temp
     * JPEG is made under the app's external Pictures directory and exposed through the
     * packageName.fileProvider authority, so the camera app can write to it.
     */
    private fun showCamera(hasCamera: Boolean, hasStorage: Boolean) {
        if (!hasCamera && !hasStorage) {
            // do nothing
        } else {
            val cameraIntent =
                Intent(MediaStore.ACTION_IMAGE_CAPTURE)//启动相机拍照意图

            takePhotoUri = FileProvider.getUriForFile(
                requireContext(),
                "${requireContext().packageName}.fileProvider",
                File.createTempFile(
                    "IMG_cache",
                    ".jpg",
                    requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                )
            )
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri)

            val pickIntent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )

            // By default the gallery pick is the main target and the camera is added as an extra
            // initial option. Without storage only the camera is offered, and without the camera
            // only the pick.
            var chooserIntent = Intent.createChooser(
                pickIntent,
                "Select Image"
            )

            chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                arrayOf(cameraIntent)
            )

            if (!hasStorage) {
                chooserIntent = Intent.createChooser(cameraIntent, "Select Image")
            } else if (!hasCamera) {
                chooserIntent = Intent.createChooser(
                    pickIntent,
                    "Select Image"
                )
            }
            launcher?.launch(chooserIntent)
        }
    }

    /**
     * Called from the delete dialog with the selected ids. On success the selected rows are
     * removed locally rather than reloaded.
     */
    internal fun toDelete(list: MutableList<String>) {
        showLoading()
        viewModel.toDelete(list, {
            hideLoading()
            // filter builds a separate list, so removing from adapter.data inside forEach does not
            // change the list being iterated.
            adapter?.data?.filter { it.isSelected }?.forEach {
                adapter?.data?.remove(it)
            }
            adapter?.notifyDataSetChanged()
            binding?.noDataLayout?.visibility =
                if (adapter?.data.isNullOrEmpty()) View.VISIBLE else View.GONE
            checkBtnEnable()
            // Leaves edit mode, which also clears any leftover selection flags and resets the
            // delete label.
            toEdit(false)
        }, {
            showErrorToast(context, it)
            hideLoading()
        })
    }

    /**
     * Used both to enter and to leave edit mode. Either way every row's selection is cleared, and
     * the delete button goes back to disabled with a count of 0.
     */
    private fun toEdit(isEnable: Boolean) {
        isEditing = isEnable

        if (isEnable) {
            binding?.editMenuView?.visibility = View.VISIBLE
            binding?.delBtn?.setColorFilter(
                Color.parseColor("#70BEC2")
            )
        } else {
            binding?.editMenuView?.visibility = View.GONE
            binding?.delBtn?.clearColorFilter()
        }
        adapter?.editMode = isEditing
        // The payload asks the adapter for a partial rebind of every row, so items can redraw for
        // the new editMode.
        adapter?.notifyItemRangeChanged(0, adapter?.itemCount ?: 0, "")
        adapter?.data?.forEach { it.isSelected = false }
        checkBtnEnable()
        binding?.root?.let { TransitionManager.beginDelayedTransition(it) }
    }
}
