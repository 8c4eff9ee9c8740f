/*
 * Shows one face-recognition profile's stored face images in a four-column grid. From here the
 * user can rename the profile, open its greeting and sound settings, view its events, delete the
 * whole profile, or enter an edit mode to add, move or delete images. Profile and device state
 * come from the activity-scoped FacialViewModel through currentProfile() and currentDevice(), and
 * are patched in place after server calls succeed. onViewCreated must run initView before
 * initListener, because the item click listener is attached to the adapter that initView creates.
 * Adding an image goes through permission requests, a camera-or-gallery chooser and then
 * FaceCropActivity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.facial

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.recyclerview.widget.GridLayoutManager
import androidx.transition.TransitionManager
import app.R
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.event.ui.EventListFragment
import com.belvivik.android.store.appmodule.submodule.event.viewmodel.EventListViewModel
import com.belvivik.android.store.model.EventFilter
import com.belvivik.android.store.model.FaceProfilesFeature
import com.belvivik.android.store.model.eventbugevent.ToEventListEvent
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showErrorHud
import common.R as CommonR
import contract.RequestPermissionContract
import contract.StartActivityForResultContract
import core.BundleFactory
import databinding.FragmentFaceRecordDesBinding
import dialog.DialogHelper
import dialog.FragmentNavigator2
import ext.toInt
import pub.devrel.easypermissions.EasyPermissions
import target.ImageTarget
import transition.ImageTransition
import java.io.File
import java.util.ArrayList

/**
 * Most server actions here end by calling toEdit(false), which also reloads the grid from the view
 * model.
 */
class FaceRecordDesFragment : BaseFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; later accesses go through ?. so
     * callbacks arriving after the view is gone leave the UI untouched.
     */
    private var binding: FragmentFaceRecordDesBinding? = null
    private var adapter: FaceProfilesDesAdapter? = null
    /**
     * When true, the grid starts with an add entry at position 0, and taps toggle selection
     * instead of opening the image.
     */
    private var isEditing = false
    /**
     * Receives the chooser result from showCamera and forwards the chosen file to
     * FaceCropActivity.
     */
    private var launcher: ActivityResultLauncher<Intent>? = null
    /**
     * Camera permission request; its callback opens the chooser if either the camera or the
     * storage permission is granted.
     */
    private var permissionLauncher: ActivityResultLauncher<String>? = null
    /**
     * Storage permission request, issued first from onItemClick; its callback goes on to request
     * the camera if that is still missing.
     */
    private var storageLauncher: ActivityResultLauncher<String>? = null
    /**
     * Set by showCamera to the FileProvider URI of the temp file the camera writes into; read back
     * by launcher when the result carries no data URI.
     */
    private var takePhotoUri: Uri? = null
    /**
     * Shared with the hosting activity, so the fragments opened from here read the same current
     * profile and device.
     */
    private val viewModel: FacialViewModel by activityViewModels()
/**
 * Activity-scoped; toEventListEvent writes filters into it just before opening EventListFragment.
 */
private val eventsViewModel: EventListViewModel by activityViewModels()

    private var isFirstResume = true
    private val storagePermission by lazy {
        Manifest.permission.READ_EXTERNAL_STORAGE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentFaceRecordDesBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the view hierarchy is not kept alive while the fragment sits on
        // the back stack.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // The first resume follows onViewCreated, which has already loaded data, so only later
        // resumes (for example after FaceCropActivity or a pushed fragment returns) reload from
        // the server.
        if (!isFirstResume) {
            refresh()
        } else {
            isFirstResume = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
        initDataObserve()
        loadData()
    }

    private fun initView() {
        ToolbarHelper.setToolbarTitle(this, getString(R.string.facial_recognition_profile))
        // The greeting label is set separately, by refreshGreetingMode at the end of initListener.
        binding?.profileNameTv?.text = viewModel.currentProfile()?.name
        // The delete label starts with a count of zero; checkBtnEnable rewrites it as the
        // selection changes.
        binding?.deleteTv?.text = String.format(getString(R.string.facial_recognition_delete), 0)
        // currentDevice() must be non-null here, because the !! throws otherwise. The adapter
        // starts empty and is filled by loadData.
        adapter =
            FaceProfilesDesAdapter(
                mutableListOf(),
                this,
                viewModel.currentDevice()!!.sn,
                viewModel.currentDevice()!!.type,
                viewModel.currentDevice()!!.connectParams
            )
        binding?.recyclerView?.layoutManager = GridLayoutManager(context, 4)
        binding?.recyclerView?.adapter = adapter
    }

    private fun initDataObserve() {
    }

    private fun initListener() {
        // Permission chain for the add entry: storage is asked first and camera second. showCamera
        // receives whichever grants exist, so the chooser can fall back to gallery only or camera
        // only.
        permissionLauncher =
            registerForActivityResult(RequestPermissionContract()) {
                val storageAllowed = EasyPermissions.hasPermissions(requireContext(), storagePermission)
                // it is the camera grant. For example, if the camera is denied but storage is
                // granted, the chooser still opens with the gallery only.
                if (it || storageAllowed) {
                    showCamera(it, storageAllowed)
                }
            }
        storageLauncher =
            registerForActivityResult(RequestPermissionContract()) {
                // it here is the storage grant, passed straight to showCamera when the camera is
                // already allowed. Otherwise the camera request continues the chain, and its
                // callback re-reads storage itself.
                if (!EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)) {
                    permissionLauncher?.launch(Manifest.permission.CAMERA)
                } else {
                    showCamera(true, it)
                }
            }
        launcher =
            registerForActivityResult(
                StartActivityForResultContract()
            ) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // A gallery pick returns its URI in the result data. A camera capture written
                    // to EXTRA_OUTPUT may not, so the stored takePhotoUri is used instead.
                    val uri = result.data?.data ?: takePhotoUri
                    // Stops without feedback when the URI cannot be resolved to a local file.
                    val path = UriUtils.uri2File(uri)?.absolutePath ?: return@registerForActivityResult
                    FaceCropActivity.start(context, path, viewModel.currentDevice()?.sn, viewModel.currentProfile()?.id)
                }
            }

        // Depends on initView having created the adapter first; with a null adapter no listener is
        // attached.
        adapter?.setOnItemClickListener { _, view, position -> onItemClick(position, view) }



        binding?.editIv?.setOnClickListener { toEdit(isEditing.not()) }
        binding?.moveBtn?.setOnClickListener {
            // ifEmpty { null } turns an empty selection into an early return, so the button does
            // nothing when no images are selected.
            val list = adapter?.data?.filter { it.isSelected }?.ifEmpty { null } ?: return@setOnClickListener
            // Only feature ids are passed, together with the profile id and device serial.
            val args =
                BundleFactory.bundleOf(
                    "feature_list" to list.map { it.featureId },
                    "profile_id" to viewModel.currentProfile()?.id,
                    "device_id" to viewModel.currentDevice()?.sn
                )
            parentFragmentManager.commit {
                setCustomAnimations(CommonR.anim.slide_right_in,
                    CommonR.anim.slide_fragment_left_out,
                    CommonR.anim.slide_fragment_left_in,
                    CommonR.anim.slide_right_out)
                replace(R.id.contentFrame, FaceMoveFragment::class.java, args, FaceMoveFragment::class.java.simpleName)
                setReorderingAllowed(true)
                // 添加到回退栈，点击返回按钮要回退到此Fragment
                //设置回退栈里面此Fragment的名称为FaceMoveFragment
                addToBackStack(FaceMoveFragment::class.java.simpleName)
            }
        }
        // The whole profile is deleted only after the dialog is confirmed; the negative action
        // does nothing.
        binding?.deleteProfileBtn?.setOnClickListener {
            DialogHelper.showDialog(
                context = context ?: return@setOnClickListener,
                content = getString(R.string.facial_recognition_tips3),
                hint = getString(R.string.facial_recognition_tips4),
                positiveText = getString(R.string.dialog_action_ok),
                negativeText = getString(R.string.dialog_action_cancel),
                positiveAction = { toDeleteFace() },
                negativeAction = {  }
            )
        }

        binding?.deleteTv?.setOnClickListener {
            val selects = adapter?.data?.filter { it.isSelected }
            // The dialog appears only when at least one image is selected. selects is captured now
            // and mapped to feature ids when the user confirms.
            if (selects.isNullOrEmpty().not()) {
                DialogHelper.showDialog(
                    context = context ?: return@setOnClickListener,
                    content = getString(R.string.facial_recognition_tips5),
                    hint = getString(R.string.facial_recognition_tips6),
                    positiveText = getString(R.string.dialog_action_ok),
                    negativeText = getString(R.string.dialog_action_cancel),
                    positiveAction = { toDeleteDes(selects?.map { it.featureId } ?: emptyList()) },
                    negativeAction = {  }
                )
            }
        }

        binding?.nameLayout?.setOnClickListener {
            parentFragmentManager.commit {
                setCustomAnimations(CommonR.anim.slide_right_in,
                    CommonR.anim.slide_fragment_left_out,
                    CommonR.anim.slide_fragment_left_in,
                    CommonR.anim.slide_right_out)
                replace(R.id.contentFrame, FaceUpdateNameFragment::class.java, null, FaceUpdateNameFragment::class.java.simpleName)
                setReorderingAllowed(true)
                // 添加到回退栈，点击返回按钮要回退到此Fragment
                //设置回退栈里面此Fragment的名称为FaceUpdateNameFragment
                addToBackStack(FaceUpdateNameFragment::class.java.simpleName)
            }
        }
        binding?.eventLayout?.setOnClickListener {
            // A missing device serial, device name or profile name becomes an empty string. A null
            // profile id is kept and makes toEventListEvent filter by device only.
            toEventListEvent(
                ToEventListEvent(viewModel.currentDevice()?.sn ?: "", viewModel.currentDevice()?.name?: "", viewModel.currentProfile()?.name ?: "", viewModel.currentProfile()?.id)
            )
        }
        binding?.greetingLayout?.setOnClickListener {
            parentFragmentManager.commit {
                setCustomAnimations(CommonR.anim.slide_right_in,
                    CommonR.anim.slide_fragment_left_out,
                    CommonR.anim.slide_fragment_left_in,
                    CommonR.anim.slide_right_out)
                // Passes the current sound_mode along with the device and profile ids.
                replace(R.id.contentFrame, FaceGreetingFragment::class.java, BundleFactory.bundleOf(
                    "device_id" to viewModel.currentDevice()?.sn,
                    "profile_id" to viewModel.currentProfile()?.id,
                    "sound_mode" to viewModel.currentProfile()?.sound_mode
                ), FaceGreetingFragment::class.java.simpleName)
                setReorderingAllowed(true)
                // 添加到回退栈，点击返回按钮要回退到此Fragment
                //设置回退栈里面此Fragment的名称为FaceGreetingFragment
                addToBackStack(FaceGreetingFragment::class.java.simpleName)
            }
        }
        // Sets the greeting label once at start; refresh calls it again after reloading.
        refreshGreetingMode()
        binding?.soundLayout?.setOnClickListener {
            toNextFragment(FacialManageSoundFragment(false))
        }
    }

    /**
     * Enables delete only when something is selected and writes the count into the label. For
     * example, three selected images fill the delete format string with 3.
     */
    private fun checkBtnEnable() {
        val select = adapter?.data?.filter { it.isSelected }
        binding?.deleteTv?.isEnabled = select.isNullOrEmpty().not()
        val number = select?.size ?: 0
        binding?.deleteTv?.text = String.format(getString(R.string.facial_recognition_delete), number)

    }

    private fun onItemClick(pos: Int, view: View) {
        // Taps on positions that do not hold a FaceProfilesFeature are ignored.
        val item = adapter?.getItem(pos) as? FaceProfilesFeature ?: return
        if (isEditing) {
            // 编辑模式下第一项是拍照/选图入口
            if (pos == 0) {
                // Both grants are checked up front. Missing storage starts the storage-first
                // chain, present storage with a missing camera asks only for the camera, and both
                // present opens the full chooser.
                val cameraPermission = EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)
                val storageAllowed = EasyPermissions.hasPermissions(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                if (!storageAllowed) {
                    storageLauncher?.launch(storagePermission)
                } else if (!cameraPermission) {
                    permissionLauncher?.launch(Manifest.permission.CAMERA)
                } else {
                    showCamera(true, true)
                }
            } else {
                // Only this cell is rebound, then the delete button and count are refreshed.
                item.isSelected = item.isSelected.not()
                adapter?.notifyItemChanged(pos)
                checkBtnEnable()
            }
        } else {
            // Outside edit mode, a tap opens the image full screen. The URL is read from the tag
            // on the cell's cover ImageView; without a String tag, loading is hidden and nothing
            // opens.
            showLoading()
            val url = view.findViewById<ImageView>(R.id.coverIv).tag as? String
                ?: return hideLoading()
            // Loading is hidden on both success and failure; onLoadCleared does nothing.
            Glide.with(requireContext()).load(url).into(object : ImageTarget<Drawable>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    hideLoading()
                }

                override fun onResourceReady(resource: Drawable, transition: ImageTransition<in Drawable>?) {
                    FragmentNavigator2.showImage(this@FaceRecordDesFragment,
                        resource,
                        R.style.AppThemeFullScreen)
                    hideLoading()
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        }
    }

    /**
     * Builds the adapter list from the profile's features and must run after isEditing is set,
     * since the add entry depends on it. For example, three features give three items in browse
     * mode, and four in edit mode with the add entry at index 0.
     */
    private fun fixData(list: List<FaceProfilesFeature>): List<FaceProfilesFeature> {
        val data: MutableList<FaceProfilesFeature> = mutableListOf()
        // 编辑模式下在首位加入添加项
        if (isEditing) {
            val addItem = FaceProfilesFeature("", "")
            data.add(addItem)
        }
        data.addAll(list)
        return data
    }

    private fun showCamera(allowCamera: Boolean, allowStorage: Boolean) {
        // Nothing opens when neither grant exists.
        if (allowCamera.not() && allowStorage.not()) return
        val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            // Each call creates a new temp JPEG in the app's external Pictures directory. It is
            // exposed through the authority packageName plus ".fileProvider", so the camera app
            // can write to it.
            takePhotoUri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileProvider", File.createTempFile("IMG_cache", ".jpg", requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)))
            putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri)
        }
        val pickPhotoLibraryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        var chooserIntent = Intent.createChooser(pickPhotoLibraryIntent, "Select Image")
        // Default chooser: a gallery pick, with the camera capture offered as an extra initial
        // choice.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(takePhotoIntent))
        // With only one grant, the chooser is rebuilt around a single intent: gallery only without
        // the camera, camera only without storage.
        if (!allowCamera) {
            chooserIntent = Intent.createChooser(pickPhotoLibraryIntent, "Select Image")
        } else if (!allowStorage) {
            chooserIntent = Intent.createChooser(takePhotoIntent, "Select Image")
        }
        launcher?.launch(chooserIntent)
    }

    /**
     * Deletes the given feature ids on the server. On success it removes the items still marked
     * selected from both the adapter list and the current profile's features, then leaves edit
     * mode, which reloads the grid.
     */
    fun toDeleteDes(list: List<String>) {
        // Without a current profile id the call returns before showing loading.
        val profileId = viewModel.currentProfile()?.id ?: return
        showLoading()
        viewModel.deleteFeatures(profileId, list, {
            hideLoading()
            val selects = adapter?.data?.filter { it.isSelected }
            selects?.forEach {
                adapter?.data?.remove(it)
                viewModel.currentProfile()?.features?.remove(it.featureId)
            }
            adapter?.notifyDataSetChanged()
            checkBtnEnable()
            toEdit(false)
        }, {
            showErrorHud(context, it)
            hideLoading()
        })
    }

    /**
     * Deletes the current profile on the server, sent as a one-element list. On success it also
     * removes the profile from the cached facial data and finishes the hosting activity.
     */
    fun toDeleteFace() {
        val profileId = viewModel.currentProfile()?.id ?: return
        val list = ArrayList<String>().apply {
            add(profileId)
        }
        showLoading()
        viewModel.deleteProfiles(list, {
            viewModel.facialData()?.profiles?.remove(viewModel.currentProfile())
            hideLoading()
            activity?.finish()
        }, {
            showErrorHud(context, it)
            hideLoading()
        })
    }

    /**
     * Switches between browse and edit mode. It swaps the edit bar and the delete-profile button,
     * tints the edit icon while editing, clears every selection, and reloads the list so the add
     * entry is inserted or removed.
     */
    private fun toEdit(edit: Boolean) {
        isEditing = edit
        if (edit) {
            binding?.editBar?.visibility = View.VISIBLE
            binding?.deleteProfileBtn?.visibility = View.GONE
            binding?.editIv?.setColorFilter(Color.parseColor("#70BEC2"))
        } else {
            binding?.editBar?.visibility = View.GONE
            binding?.deleteProfileBtn?.visibility = View.VISIBLE
            binding?.editIv?.clearColorFilter()
        }
        adapter?.setEditMode(isEditing)
        adapter?.notifyItemRangeChanged(0, adapter?.itemCount ?: 0, "")
        adapter?.data?.forEach { it.isSelected = false }
        // Animates the visibility changes made above.
        binding?.root?.let { TransitionManager.beginDelayedTransition(it) }
        loadData()
    }

    /**
     * Reloads all facial data from the server, then copies the matching profile's sound mode and
     * features into the current profile object in place.
     */
    private fun refresh() {
        showLoading()
        viewModel.loadFacialData({
            hideLoading()
            val temp = it.profiles.find { it.id == viewModel.currentProfile()?.id }
            val features = temp?.features
            // If the profile is missing from the server data or has no features, the local copy
            // stays as it is; in every success case the screen still leaves edit mode.
            if (temp != null && features != null) {
                viewModel.currentProfile()?.sound_mode = temp.sound_mode
                // clear followed by addAll keeps the same collection instance that the current
                // profile already holds.
                viewModel.currentProfile()?.features?.clear()
                viewModel.currentProfile()?.features?.addAll(features)
                loadData()
                refreshGreetingMode()
            }
            checkBtnEnable()
            toEdit(false)
        }, {
            showErrorHud(context, it)
            hideLoading()
        })
    }

    private fun refreshGreetingMode() {
        // Maps sound_mode to a label: 1 ring, 2 detection, 3 mix. Any other value, including null,
        // shows the none title.
        binding?.greetingModeTv?.text = when (viewModel.currentProfile()?.sound_mode) {
            1 -> getString(R.string.facial_recognition_pg_mode_ring_title)
            2 -> getString(R.string.facial_recognition_pg_mode_detection_title)
            3 -> getString(R.string.facial_recognition_pg_mode_mix_title)
            else -> getString(R.string.facial_recognition_pg_mode_none_title)
        }
    }

    /**
     * Sends the switch state as the new sound mode. Success stores it through toInt; failure flips
     * the switch back to its previous state.
     */
    private fun toggle(compat: SwitchCompat) {
        showLoading()
        viewModel.updateSoundMode(viewModel.currentProfile()?.id ?: "", compat.isChecked, {
            viewModel.currentProfile()?.sound_mode = compat.isChecked.toInt()
            hideLoading()
        }, {
            hideLoading()
            showErrorHud(context, it)
            compat.isChecked = compat.isChecked.not()
        })
    }

    private fun loadData() {
        // A missing profile or feature list passes null to the adapter.
        adapter?.setNewData(viewModel.currentProfile()?.featuresList()?.let { fixData(it) })
    }

    private fun toEventListEvent(event: ToEventListEvent) {
        // With no profile id, the event list is filtered by device only. Otherwise a second
        // PLACEHOLDER filter narrows it to this profile, using an empty name if the profile name
        // is null.
        if (event.profileId == null) {
            val eventFilter: List<EventFilter> = listOf(EventFilter(EventFilter.Type.DEVICE, event.name, event.sn))
            eventsViewModel.updateFilters(eventFilter)
        } else {
            val eventFilter = listOf(
                EventFilter(EventFilter.Type.DEVICE, event.name, event.sn),
                EventFilter(EventFilter.Type.PLACEHOLDER, event.profileName ?: "", event.sn, event.profileId)
            )
            eventsViewModel.updateFilters(eventFilter)
        }
        // The filters are written to the view model before this transaction runs; from_facial is
        // passed as true to EventListFragment.
        parentFragmentManager.commit {
            setCustomAnimations(CommonR.anim.slide_right_in,
                CommonR.anim.slide_fragment_left_out,
                CommonR.anim.slide_fragment_left_in,
                CommonR.anim.slide_right_out)
            replace(R.id.contentFrame, EventListFragment::class.java, BundleFactory.bundleOf("from_facial" to true), EventListFragment::class.java.simpleName)
            setReorderingAllowed(true)
            // 添加到回退栈，点击返回按钮要回退到此Fragment
            //设置回退栈里面此Fragment的名称为EventListFragment
            addToBackStack(EventListFragment::class.java.simpleName)
        }
    }

    companion object {
        const val TAG = "FaceRecordDesFragment"
    }
}
