/*
 * Shows one face profile: its name, a four-column grid of recorded face features, the greeting
 * mode, and links to events, renaming, greetings, sound management and moving features. All data
 * comes from the activity-scoped FacialRecViewModel's faceProfile and device. On every resume
 * after the first, refresh() reloads the facial data and copies the matching profile's features
 * and sound mode back onto faceProfile. Edit mode puts an "add photo" cell first in the grid and
 * lets cells be selected for deletion or moving. onViewCreated must run initView before
 * initListener, because the click listener is attached to the adapter that initView creates.
 */
package com.belvivik.android.store.devices.settings.facial

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.transition.TransitionManager
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.events.EventListFragment
import com.belvivik.android.store.events.EventListViewModel
import com.belvivik.android.store.model.EventFilter
import com.belvivik.android.store.model.FaceProfilesFeature
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showFullScreenImageDialog
import com.belvivik.android.store.util.showErrorToast
import app.ui.binding.FaceProfilesDescBinding
import app.util.toInt
import java.io.File
import com.belvivik.android.store.model.eventbugevent.ToEventListEvent
import pub.devrel.easypermissions.EasyPermissions

class FaceRecordDesFragment : BaseFragment() {

    companion object {
        const val TAG = "FaceRecordDesFragment"
    }

    /**
     * Both view models are scoped to the activity, so faceProfile, device and the event filters
     * are shared with the other fragments that this screen opens inside the same activity.
     */
    private val viewModel: FacialRecViewModel by activityViewModels()
    private val eventsViewModel: EventListViewModel by activityViewModels()

    /**
     * Set to null in onDestroyView, so every later access uses ?. and becomes a no-op once the
     * view is gone.
     */
    private var binding: FaceProfilesDescBinding? = null
    private var adapter: FaceProfilesDesAdapter? = null

    /**
     * The first onResume comes right after onViewCreated has already called loadData. Only later
     * resumes, such as returning from the crop, rename or greeting screens, fetch fresh data.
     */
    private var isFirstResume = true
    /**
     * When true, fixData puts a placeholder at position 0, and item taps toggle selection instead
     * of opening a preview.
     */
    private var isEditing = false
    /**
     * On API 33 (TIRAMISU) and above, reading images needs READ_MEDIA_IMAGES instead of
     * READ_EXTERNAL_STORAGE.
     */
    private val storagePermission: String by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
        else Manifest.permission.READ_EXTERNAL_STORAGE
    }
    /**
     * launcher opens the camera or gallery chooser. permissionLauncher asks for CAMERA.
     * storageLauncher asks for the storage permission and can chain into the camera request.
     */
    private var launcher: ActivityResultLauncher<Intent>? = null
    private var permissionLauncher: ActivityResultLauncher<String>? = null
    private var storageLauncher: ActivityResultLauncher<String>? = null
    /**
     * Content URI of the temp file the camera writes into. It is the fallback when the result
     * Intent carries no data URI, which is usual for ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT.
     */
    private var takePhotoUri: Uri? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FaceProfilesDescBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }


    override fun onResume() {
        super.onResume()
        if (isFirstResume.not()) {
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

    private fun initDataObserve() {

    }


    /**
     * Replaces the whole adapter list with the profile's features after passing them through
     * fixData, so the add cell shows or hides with the current edit state.
     */
    private fun loadData() {
        adapter?.run {
            setNewData(viewModel.faceProfile?.featuresList()?.let { fixData(it) })
        }
    }

    /**
     * Counts the selected cells. With 3 selected the button is enabled and its text is formatted
     * with 3. With none, or with no adapter data, it is disabled and shows 0.
     */
    private fun checkBtnEnable() {
        val list = adapter?.data?.filter { it.isSelected }
        binding?.deleteBtn?.run {
            isEnabled = !(list == null || list.isEmpty())
        }
        binding?.deleteBtn?.run {
            this.text =
                if (list == null) String.format(getString(R.string.facial_recognition_delete), 0)
                else String.format(getString(R.string.facial_recognition_delete), list.size)
        }
    }

    /**
     * Builds a new list rather than inserting into the one passed in, so the profile's own feature
     * list never gets the placeholder.
     */
    private fun fixData(list: List<FaceProfilesFeature>): List<FaceProfilesFeature> {
        val newList = arrayListOf<FaceProfilesFeature>()
        // While editing, the first cell is the "add photo" entry
        if (isEditing) {
            newList.add(FaceProfilesFeature("", ""))
        }
        newList += list
        return newList
    }

    private fun initListener() {
        // it is the CAMERA grant. The chooser still opens if only storage is granted, and
        // showCamera decides which sources to offer.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            val hasStorage = EasyPermissions.hasPermissions(requireContext(), storagePermission)
            if (it || hasStorage) {
                showCamera(it, hasStorage)
            }
        }

        // it is the storage grant. If CAMERA is missing, that request is chained and its own
        // callback opens the chooser. Example: storage denied and camera already granted leads to
        // showCamera(true, false), which offers the camera only.
        storageLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            val hasCamera = EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)
            when {
                hasCamera.not() -> {
                    permissionLauncher?.launch(Manifest.permission.CAMERA)
                }
                else -> {
                    showCamera(hasCamera, it)
                }
            }
        }

        // A gallery pick returns its URI in data, and a camera capture falls back to takePhotoUri.
        // If UriUtils cannot turn the URI into a file, nothing happens. Otherwise FaceCropActivity
        // gets the absolute path, the device sn and the profile id.
        launcher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode == Activity.RESULT_OK) {
                val model: Uri? = it.data?.data ?: takePhotoUri
                val path = UriUtils.uri2File(model)?.absolutePath ?: return@registerForActivityResult
                FaceCropActivity.start(
                    context,
                    path,
                    viewModel.device?.sn,
                    viewModel.faceProfile?.id
                )
            }
        }


        // adapter is created in initView, so this line only takes effect because initView runs
        // first.
        adapter?.setOnItemClickListener { _, view, position ->
            onItemClick(position, view)
        }
        binding?.editBtn?.setOnClickListener {
            toEdit(isEditing.not())
        }
        // Collects the featureIds of the selected cells and opens FaceMoveFragment with them.
        // Nothing happens when no cell is selected.
        binding?.selectAllBtn?.setOnClickListener {
            val list = adapter?.data?.filter { it.isSelected }
            val listString = list?.map { it.featureId }
            if (listString.isNullOrEmpty()) return@setOnClickListener
            val bundle = bundleOf(
                "feature_list" to listString,
                "profile_id" to viewModel.faceProfile?.id,
                "device_id" to viewModel.device?.sn,
            )
            // Each screen replaces contentFrame and is added to the back stack. Popping back
            // resumes this fragment, and that resume triggers refresh().
            parentFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                )
                .replace(
                    R.id.contentFrame,
                    FaceMoveFragment::class.java,
                    bundle,
                    FaceMoveFragment::class.java.simpleName
                )
                .apply {
                    setReorderingAllowed(true)
                    addToBackStack(FaceMoveFragment::class.java.simpleName)
                    commit()
                }
        }
        binding?.updateNameCl?.setOnClickListener {
            parentFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                )
                .replace(
                    R.id.contentFrame,
                    FaceUpdateNameFragment::class.java,
                    null,
                    FaceUpdateNameFragment::class.java.simpleName
                )
                .apply {
                    setReorderingAllowed(true)
                    addToBackStack(FaceUpdateNameFragment::class.java.simpleName)
                    commit()
                }
        }
        // The confirmation dialogs put the OK label in the negative slot, so negativeAction is the
        // one that runs the deletion.
        binding?.navigationBar?.btnRight?.setImageResource(R.drawable.svg_ic_face_dec_delete)
        binding?.navigationBar?.btnRight?.setOnClickListener {
            context?.run {
                DialogUtils.createDialog(
                    this,
                    title = getString(R.string.facial_recognition_tips3),
                    message = getString(R.string.facial_recognition_tips4),
                    negativeText = getString(R.string.dialog_action_ok),
                    positiveText = getString(R.string.dialog_action_cancel),
                    negativeAction = { toDeleteFace() },
                    positiveAction = {}
                )
            }
        }
        // The selection is captured when the button is clicked, and the ids sent to toDeleteDes
        // come from that snapshot.
        binding?.deleteBtn?.setOnClickListener {
            val list = adapter?.data?.filter { it.isSelected }
            if (list.isNullOrEmpty()) return@setOnClickListener
            context?.run {
                DialogUtils.createDialog(
                    this,
                    title = getString(R.string.facial_recognition_tips5),
                    message = getString(R.string.facial_recognition_tips6),
                    negativeText = getString(R.string.dialog_action_ok),
                    positiveText = getString(R.string.dialog_action_cancel),
                    negativeAction = { toDeleteDes(list.map { feature -> feature.featureId }) },
                    positiveAction = {}
                )
            }
        }
        // A missing sn or name is passed as an empty string. A null profile id is kept, and
        // toEventListEvent then applies only the device filter.
        binding?.eventsCl?.setOnClickListener {
            toEventListEvent(
                ToEventListEvent(
                    viewModel.device?.sn ?: "",
                    viewModel.device?.name ?: "",
                    viewModel.faceProfile?.name ?: "",
                    viewModel.faceProfile?.id,
                )
            )
        }
        // Passes the current sound_mode, so the greeting screen opens on the mode this screen is
        // showing.
        binding?.greetingsCl?.setOnClickListener {
            parentFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                )
                .replace(
                    R.id.contentFrame,
                    FaceGreetingFragment::class.java,
                    bundleOf(
                        "device_id" to viewModel.device?.sn,
                        "profile_id" to viewModel.faceProfile?.id,
                        "sound_mode" to viewModel.faceProfile?.sound_mode,
                    ),
                    FaceGreetingFragment::class.java.simpleName
                )
                .apply {
                    setReorderingAllowed(true)
                    addToBackStack(FaceGreetingFragment::class.java.simpleName)
                    commit()
                }
        }
        // Fills the greeting label once during setup. refresh() calls it again after new data
        // arrives.
        refreshGreetingMode()
        binding?.manageSoundCl?.setOnClickListener {
            toNextFragment(FacialManageSoundFragment(false))
        }
    }

    /**
     * Uses device!!, so viewModel.device must be set before this view is created or this throws.
     * The adapter starts empty until loadData fills it.
     */
    private fun initView() {
        setNavigationBarTitle(getString(R.string.facial_recognition_profile))
        binding?.nameSv?.text = viewModel.faceProfile?.name
        binding?.deleteBtn?.text = String.format(getString(R.string.facial_recognition_delete), 0)
        adapter = FaceProfilesDesAdapter(
            arrayListOf(), this, viewModel.device!!.sn,
            viewModel.device!!.type, viewModel.device!!.connectParams
        )
        binding?.rv?.layoutManager = GridLayoutManager(context, 4)
        binding?.rv?.adapter = adapter
    }

    /**
     * While editing, position 0 is the add cell and every other position toggles selection.
     * Outside edit mode a tap opens a full-screen preview.
     */
    private fun onItemClick(position: Int, view: View) {
        val item = adapter?.getItem(position) ?: return
        if (isEditing) {
            if (position == 0) {
                val hasCamera = EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)
                when {
                    // Storage is checked before camera. If both are missing, the storage request
                    // runs first, its callback asks for the camera, and the camera callback opens
                    // the chooser with whatever was granted.
                    EasyPermissions.hasPermissions(requireContext(), storagePermission).not() -> {
                        storageLauncher?.launch(storagePermission)
                    }
                    hasCamera.not() -> {
                        permissionLauncher?.launch(Manifest.permission.CAMERA)
                    }
                    else -> {
                        showCamera(hasCamera, true)
                    }
                }
                return
            } else {
                item.isSelected = item.isSelected.not()
                adapter?.notifyItemChanged(position)
                checkBtnEnable()
            }
        } else {
            showLoading()
            // A preview is attempted only when the cover ImageView's tag is a String. Glide loads
            // it, and loading is hidden on either failure or success.
            val tag = view.findViewById<ImageView>(R.id.coverIv).tag as? String
            val target = tag?.let {
                Glide.with(requireContext())
                    .load(it).into(object : CustomTarget<Drawable>() {
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            hideLoading()
                        }

                        override fun onResourceReady(
                            resource: Drawable, transition: Transition<in Drawable>?
                        ) {
                            showFullScreenImageDialog(resource, R.style.AppThemeFullScreen)
                            hideLoading()
                        }

                        // Left empty because the drawable is handed straight to the dialog and
                        // nothing here keeps a reference to it.
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
            }
            // into() returns a target whenever a tag exists, so this branch only covers a missing
            // or non-String tag, which would otherwise leave the spinner showing.
            if (target == null) {
                hideLoading()
            }
        }
    }

    /**
     * Finds this profile by id in the reloaded data. If it is missing or has null features,
     * faceProfile stays unchanged, but toEdit(false) still leaves edit mode and rebuilds the grid.
     */
    private fun refresh() {
        showLoading()
        viewModel.getAllFacialData({
            hideLoading()
            val current = it.profiles.find { d -> d.id == viewModel.faceProfile?.id }
            val features = current?.features
            if (features != null) {
                viewModel.faceProfile?.sound_mode = current.sound_mode
                // The profile takes the device's current features list.
                viewModel.faceProfile?.features = features
                loadData()
                refreshGreetingMode()
            }
            checkBtnEnable()
            toEdit(false)
        }, {
            showErrorToast(context, it)
            hideLoading()
        })
    }

    /**
     * Values 1 to 3 pick one of three titles. Any other value, including null, shows the "none"
     * title.
     */
    private fun refreshGreetingMode() {
        binding?.greetingsSv?.run {
            text =
                when (viewModel.faceProfile?.sound_mode) {
                    1 -> getString(R.string.facial_recognition_pg_mode_ring_title)
                    2 -> getString(R.string.facial_recognition_pg_mode_detection_title)
                    3 -> getString(R.string.facial_recognition_pg_mode_mix_title)
                    else -> getString(R.string.facial_recognition_pg_mode_none_title)
                }
        }
    }

    /**
     * With both permissions granted, the chooser offers gallery picking plus the camera as an
     * extra initial intent. With only one, the chooser offers just that source. A new temp file is
     * created in the app's external Pictures directory on each call, and the FileProvider
     * authority must match the one declared in the manifest.
     */
    private fun showCamera(hasCamera: Boolean, hasStorage: Boolean) {
        if (hasCamera.not() && hasStorage.not()) return
        val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePhotoUri = FileProvider.getUriForFile(
            requireContext(), "${requireContext().packageName}.fileProvider", File.createTempFile(
                "IMG_cache", ".jpg", requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            )
        )
        camera.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri)
        val pick = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        var it = Intent.createChooser(pick, "Select Image")
        it.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera))
        when {
            hasCamera && hasStorage.not() -> {
                it = Intent.createChooser(camera, "Select Image")
            }
            hasCamera.not() && hasStorage -> {
                it = Intent.createChooser(pick, "Select Image")
            }
        }
        launcher?.launch(it)
    }


    /**
     * On success, local state is changed to match. Each selected item is removed from the adapter
     * and its featureId is removed from faceProfile.features. filter makes a copy first, so
     * removing from data while looping is safe.
     */
    internal fun toDeleteDes(ids: List<String>) {
        val profileId = viewModel.faceProfile?.id ?: return
        showLoading()
        viewModel.toDeleteDes(profileId, ids, {
            hideLoading()
            adapter?.data?.filter { it.isSelected }?.forEach {
                adapter?.data?.remove(it)
                viewModel.faceProfile?.let { profile -> profile.features = profile.features - it.featureId }
            }
            adapter?.notifyDataSetChanged()
            checkBtnEnable()
            toEdit(false)
        }, {
            showErrorToast(context, it)
            hideLoading()
        })
    }

    /**
     * On success, this profile is removed from allFacialData by reference identity (!==), so the
     * list on the previous screen no longer holds it. The screen then navigates back.
     */
    internal fun toDeleteFace() {
        val profileId = viewModel.faceProfile?.id ?: return
        val delList = arrayListOf<String>().apply { add(profileId) }
        showLoading()
        viewModel.toDelete(delList, {
            viewModel.allFacialData?.let { data -> data.profiles = data.profiles.filter { it !== viewModel.faceProfile } }
            hideLoading()
            navBack()
        }, {
            showErrorToast(context, it)
            hideLoading()
        })
    }

    /**
     * Sets the flag and shows or hides the edit menu, tinting the edit icon while editing. It then
     * tells the adapter about the mode, clears every selection and resets the delete button to 0.
     * Finally it animates the change and calls loadData, which adds or drops the add cell.
     */
    private fun toEdit(editing: Boolean) {
        isEditing = editing
        when {
            editing -> {
                binding?.editMenuView?.visibility = View.VISIBLE
                binding?.editBtn?.setColorFilter(Color.parseColor("#70BEC2"))
            }
            else -> {
                binding?.editMenuView?.visibility = View.GONE
                binding?.editBtn?.clearColorFilter()
            }
        }
        adapter?.editMode = isEditing
        adapter?.notifyItemRangeChanged(0, adapter?.itemCount ?: 0, "")
        adapter?.data?.forEach { it.isSelected = false }
        checkBtnEnable()
        binding?.root?.let { TransitionManager.beginDelayedTransition(it) }
        loadData()
    }


    /**
     * Filters are set on the shared EventListViewModel before navigating, so EventListFragment
     * opens already filtered. The device filter is always applied, and a second, profile-specific
     * filter is added only when a profile id exists.
     */
    private fun toEventListEvent(params: ToEventListEvent) {
        when {
            params.profileId == null -> {
                eventsViewModel.setFilters(listOf(
                    EventFilter(EventFilter.Type.DEVICE, params.name, params.sn)
                ))
            }
            else -> {
                eventsViewModel.setFilters(listOf(
                    EventFilter(EventFilter.Type.DEVICE, params.name, params.sn),
                    EventFilter(
                        EventFilter.Type.PLACEHOLDER,
                        params.profileName ?: "",
                        params.sn,
                        params.profileId
                    )
                ))
            }
        }

        val bundle = bundleOf("from_facial" to true)
        parentFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_fragment_left_out,
                R.anim.slide_fragment_left_in,
                R.anim.slide_right_out
            )
            .replace(R.id.contentFrame, EventListFragment::class.java, bundle, EventListFragment::class.java.simpleName)
            .apply {
                setReorderingAllowed(true)
                addToBackStack(EventListFragment::class.java.simpleName)
                commit()
            }
    }

    /**
     * Runs after the user has already flipped the switch. On success sound_mode is stored from the
     * new checked state. On failure the switch is flipped back, so it matches the server again.
     */
    private fun toggle(targetView: SwitchCompat) {
        showLoading()
        viewModel.openPersonalized(viewModel.faceProfile?.id ?: "", targetView.isChecked, {
            viewModel.faceProfile?.sound_mode = targetView.isChecked.toInt()
            hideLoading()
        }, {
            hideLoading()
            showErrorToast(context, it)
            targetView.isChecked = targetView.isChecked.not()
        })
    }
}
