/*
 * Lists the face profiles of the device held by the activity-scoped FacialViewModel and lets the
 * user add, open or bulk-delete them. Adding a profile runs as a chain: storage and camera
 * permission requests lead to showCamera, which opens a camera and/or gallery chooser. The chosen
 * image's file path then goes to FaceCropActivity, and a returned profile id makes the view model
 * reload its data before the list is refreshed. Tapping a row either toggles its selection in edit
 * mode or selects the profile in the view model and opens FaceRecordDesFragment. Edit state lives
 * in isEditing and in each item's isSelected flag, which checkBtnEnable reads to enable and label
 * the delete button.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.facial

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
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionManager
import app.R
import com.blankj.utilcode.util.UriUtils
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.FaceProfile
import com.belvivik.android.store.other.util.showHudError
import databinding.FaceProfilesBinding
import dialog.DialogHelper
import pub.devrel.easypermissions.EasyPermissions
import ui.R as UiR
import java.io.File

class FaceProfilesFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so device, facial data and the selected profile are shared with
     * other fragments of that activity using activityViewModels.
     */
    private val viewModel: FacialViewModel by activityViewModels()

    /**
     * Set in onCreateView and cleared in onDestroyView, so every later access uses safe calls that
     * do nothing once the view is gone.
     */
    private var binding: FaceProfilesBinding? = null

    private var launcher: ActivityResultLauncher<Intent>? = null

    private var cropLauncher: ActivityResultLauncher<Intent>? = null

    private var storageLauncher: ActivityResultLauncher<String>? = null

    private var permissionLauncher: ActivityResultLauncher<String>? = null

    /**
     * Content Uri of the temp file the camera writes into; the picker result falls back to it
     * because a capture with EXTRA_OUTPUT may return no data Uri.
     */
    private var takePhotoUri: Uri? = null

    /**
     * READ_MEDIA_IMAGES on Android 13 (TIRAMISU) and above, READ_EXTERNAL_STORAGE below.
     */
    private val storagePermission by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            android.Manifest.permission.READ_MEDIA_IMAGES
        } else {
            android.Manifest.permission.READ_EXTERNAL_STORAGE
        }
    }

    private var adapter: FaceProfilesAdapter? = null

    /**
     * While true, row taps toggle selection instead of opening a profile.
     */
    private var isEditing = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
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
        // initView must run first, since it creates the adapter that initListener attaches its
        // click listener to and loadData fills.
        initView()
        initListener()
        initDataObserve()
        loadData()
    }

    private fun initView() {
        // Starts the delete label at a count of 0; checkBtnEnable rewrites it as the selection
        // changes.
        binding?.btnDelete?.text = String.format(getString(R.string.facial_recognition_delete), 0)

        val profiles = ArrayList<FaceProfile>()
        // Throws if the view model has no device yet; the empty list given here is replaced by
        // loadData.
        adapter = viewModel.device!!.let {
            FaceProfilesAdapter(
                profiles, this,
                it.sn,
                it.type,
                it.connectParams
            )
        }
        binding?.rvProfiles?.layoutManager = LinearLayoutManager(context)
        binding?.rvProfiles?.adapter = adapter
    }

    private fun initDataObserve() {

    }

    private fun loadData() {
        adapter?.setNewData(viewModel.facialData?.profiles)
        // The empty layout shows only when profiles exist and are empty; a null facialData or
        // profiles list hides it.
        binding?.layoutEmpty?.visibility = if (viewModel.facialData?.profiles?.isEmpty() == true) View.VISIBLE else View.GONE
    }

    private fun initListener() {
        // The camera-permission result; the chooser opens if either camera was granted or storage
        // is already held, so one denial still leaves the other source.
        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { cameraBoolean ->
                val storageBoolean =
                    EasyPermissions.hasPermissions(requireContext(), storagePermission)
                if (cameraBoolean || storageBoolean)
                    showCamera(
                        cameraBoolean,
                        storageBoolean
                    )
            }
        // The granted flag here is for storage; when camera is missing this chains to the camera
        // request, whose callback opens the chooser.
        storageLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { cameraBoolean ->
                val cameraPermission = EasyPermissions.hasPermissions(
                    requireContext(),
                    android.Manifest.permission.CAMERA
                )
                if (!cameraPermission) {
                    permissionLauncher?.launch(android.Manifest.permission.CAMERA)
                } else {
                    showCamera(true, cameraBoolean)
                }
            }
        cropLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // Only a non-empty profile_id extra in the crop result triggers a reload; any other
            // result leaves the list unchanged.
            val profileId = it.data?.getStringExtra("profile_id")
            if (!profileId.isNullOrEmpty()) {
                showLoading()
                // Both callbacks hide the loading HUD; success refreshes the list through
                // loadData, failure shows the error.
                viewModel.loadProfile(
                    {
                        hideLoading()
                        loadData()
                    },
                    {
                        context.showHudError(it)
                        hideLoading()
                    }
                )
            }
        }
        launcher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (Activity.RESULT_OK == it.resultCode) {
                    // Prefers the gallery Uri in the result, then the camera temp Uri; a camera
                    // capture usually returns no data, so takePhotoUri is used.
                    val uri = it.data?.data ?: takePhotoUri ?: return@registerForActivityResult
                    // The crop screen receives a file path rather than a Uri, so a Uri that cannot
                    // be resolved to a file ends the flow silently.
                    val path = UriUtils.uri2File(uri)?.absolutePath ?: return@registerForActivityResult

                    cropLauncher?.launch(Intent(context, FaceCropActivity::class.java)
                        .putExtra("image_path", path)
                        .putExtra("device_id", viewModel.device?.sn)
                    )
                }
            }

        adapter?.setOnItemClickListener { _, _, position ->
            onItemClick(position)
        }

        binding?.ivEdit?.setOnClickListener {
            toEdit(!isEditing)
        }

        binding?.btnAdd?.setOnClickListener {
            val cameraPermission = EasyPermissions.hasPermissions(
                requireContext(),
                android.Manifest.permission.CAMERA
            )
            val storagePermission = EasyPermissions.hasPermissions(
                requireContext(),
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            )
            // Storage is requested first and its callback asks for camera if needed, so a user
            // with neither sees at most two prompts in sequence before the chooser.
            if (!storagePermission) {
                this.storageLauncher?.launch(this.storagePermission)
            } else {
                if (!cameraPermission) {
                    this.permissionLauncher?.launch(android.Manifest.permission.CAMERA)
                } else {
                    showCamera(true, true) // Only in this case, will call showCamera directly
                }
            }
        }

        binding?.btnSelectAll?.setOnClickListener {
            // Only sets the flags; it does not enter edit mode.
            adapter?.data?.forEach { it.isSelected = true }
            adapter?.notifyDataSetChanged()
            checkBtnEnable()
        }

        binding?.btnDelete?.setOnClickListener {
            val list = adapter?.data?.filter { it.isSelected }
            // Only the ids of selected profiles are deleted, and only after the user confirms;
            // with nothing selected no dialog appears.
            if (!list.isNullOrEmpty()) context?.let { ctx ->
                DialogHelper.show(
                    ctx,
                    message = getString(R.string.facial_recognition_tips3),
                    messageDetail = getString(R.string.facial_recognition_tips4),
                    confirmButtonTitle = getString(R.string.dialog_action_ok),
                    cancelButtonTitle = getString(R.string.dialog_action_cancel),
                    onConfirm = { toDelete(list.map { profile -> profile.id }) },
                    onCancel = {}
                )
            }
        }
    }

    private fun onItemClick(position: Int) {
        val item = adapter?.getItem(position)
        item?.let {
            if (isEditing) {
                it.isSelected = !it.isSelected
                adapter?.notifyItemChanged(position)
                checkBtnEnable()
            } else {
                viewModel.selectProfile(it)
                parentFragmentManager.commit {
                    setCustomAnimations(
                        UiR.anim.slide_right_in,
                        UiR.anim.slide_fragment_left_out,
                        UiR.anim.slide_fragment_left_in,
                        UiR.anim.slide_right_out
                    )
                    // Tagged and added to the back stack by class name, so Back returns to this
                    // list.
                    replace(R.id.contentFrame, FaceRecordDesFragment::class.java, null,
                        FaceRecordDesFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(FaceRecordDesFragment::class.java.simpleName)
                }
            }
        }
    }

    /**
     * The temp file is created before the user picks a source, in the app's external Pictures
     * directory, and is shared through the packageName + ".fileProvider" authority.
     */
    private fun showCamera(cameraBoolean: Boolean, storageBoolean: Boolean) {
        if (cameraBoolean || storageBoolean) {
            val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            takePhotoUri = FileProvider.getUriForFile(
                requireContext(),
                requireContext().packageName + ".fileProvider",
                File.createTempFile(
                    "IMG_cache",
                    ".jpg",
                    requireContext().getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES
                    )
                )
            )
            camera.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri)


            val gallery = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            // By default the gallery chooser also offers the camera as an initial intent; a
            // missing storage result leaves only the camera, a missing camera result only the
            // gallery.
            var chooser = Intent.createChooser(gallery, "Select Image")
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera))
            if (!storageBoolean) {
                chooser = Intent.createChooser(camera, "Select Image")
            } else if (!cameraBoolean) {
                chooser = Intent.createChooser(gallery, "Select Image")
            }
            launcher?.launch(chooser)
        }
    }

    /**
     * For example, three selected items enable the button and format 3 into the label; none
     * disables it and shows 0.
     */
    private fun checkBtnEnable() {
        val list = adapter?.data?.filter { it.isSelected }
        binding?.btnDelete?.isEnabled = !list.isNullOrEmpty()
        binding?.btnDelete?.text = String.format(
            getString(R.string.facial_recognition_delete),
            list?.size ?: 0
        )
    }

    private fun toEdit(flag: Boolean) {
        isEditing = flag
        if (isEditing) {
            binding?.layoutEdit?.visibility = View.VISIBLE
            binding?.ivEdit?.setColorFilter(Color.parseColor("#70BEC2"))
        } else {
            binding?.layoutEdit?.visibility = View.GONE
            binding?.ivEdit?.clearColorFilter()
        }

        // Entering or leaving edit mode rebinds every row with an empty payload and clears all
        // selections.
        adapter?.setSelectable(isEditing)
        adapter?.notifyItemRangeChanged(0, adapter?.itemCount ?: 0, "")
        adapter?.data?.forEach { it.isSelected = false }
        // This animates the edit bar's visibility change and is skipped once the view is gone.
        binding?.root?.let { TransitionManager.beginDelayedTransition(it) }
    }

    /**
     * Takes profile ids, but on success removes the adapter items whose isSelected flag is still
     * set, so the selection must not change while the request runs.
     */
    internal fun toDelete(list: List<String>) {
        showLoading()
        viewModel.deleteProfiles(
            list,
            {
                hideLoading()
                adapter?.data?.filter {
                    it.isSelected
                }?.forEach {
                    adapter?.data?.remove(it)
                }
                adapter?.notifyDataSetChanged()
                // Resets the count to 0 and then leaves edit mode.
                checkBtnEnable()
                toEdit(false)
            },
            {
                // On failure the list, the selection and edit mode stay as they were.
                context.showHudError(it)
                hideLoading()
            }
        )
    }

    companion object {

        const val TAG = "SecurityFragment"
    }

}
