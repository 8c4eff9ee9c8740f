/*
 * Shows the current sound for either a face profile or sentry mode, plays it back from the device
 * and opens a bottom sheet to replace it. The sentryMode flag is kept across recreation through
 * the saved-instance bundle. At each step it picks which view-model field says a sound exists,
 * which storage subdirectory and id name the local file, which device call fetches it and how the
 * next screen is shown. Playback runs from the device call to the main thread and then to
 * startPlaying, which holds one MediaPlayer that stopPlaying releases.
 */
package com.belvivik.android.store.devices.settings.facial

import android.Manifest
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import app.ui.binding.FragmentFacialManageSoundBinding
import androidx.activity.result.contract.ActivityResultContracts
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.UtilFile
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import io.reactivex.android.schedulers.AndroidSchedulers
import pub.devrel.easypermissions.EasyPermissions

class FacialManageSoundFragment(private var sentryMode: Boolean = false) : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The system recreates a fragment through its no-argument constructor, so sentryMode would
        // fall back to false; the saved value restores it, and the default argument keeps the
        // current value when the key is absent.
        savedInstanceState?.let { sentryMode = it.getBoolean("sentryMode", sentryMode) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("sentryMode", sentryMode)
    }


    /**
     * Scoped to the hosting activity, so it shares the device and facial data with the other
     * fragments of that activity.
     */
    private val viewModel: FacialRecViewModel by activityViewModels()

    /**
     * Tracks whether a player was started, so a new playback releases the old one first.
     */
    private var isPlaying = false
    private var player: MediaPlayer? = null
    /**
     * Set in initListeners; before that it is null and a record tap does not launch the permission
     * request.
     */
    private var permissionLauncher: ActivityResultLauncher<String>? = null

    /**
     * Non-null only between onCreateView and onDestroyView; the ?. calls skip their work outside
     * that span.
     */
    private var binding: FragmentFacialManageSoundBinding? = null

    override fun initViews() {
        setNavigationBarTitle(getString(if(sentryMode) StringResources.facial_recognition_sentry_mode else StringResources.facial_recognition_sound))
        // A stored sound is marked by the value 1: has_sentry_sound in sentry mode,
        // faceProfile.sound otherwise; missing data counts as no sound.
        val noSound = if(sentryMode){
            val hasSound =
                viewModel.allFacialData?.has_sentry_sound == 1
            if (hasSound) StringResources.facial_recognition_play_current_sound else StringResources.facial_recognition_no_sound
        }else{
            if (viewModel.faceProfile?.sound == 1) StringResources.facial_recognition_play_current_sound else StringResources.facial_recognition_no_sound
        }
        binding?.soundTv?.text = getString(noSound)

        // Same test as above, so the play icon shows exactly when the play-current-sound text is
        // used.
        val iconVisible = if(sentryMode){
            viewModel.allFacialData?.has_sentry_sound == 1
        }else{
            viewModel.faceProfile?.sound  == 1
        }
        binding?.soundIv?.isVisible = iconVisible
    }

    override fun initListeners() {
        // On a grant the recording screen opens; on a denial the user stays on this screen.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                toNext(FacialRecordSoundFragment(sentryMode))
            }
        }
        // The row plays only when the same flag as in initViews says a sound exists.
        binding?.noSoundItem?.setOnClickListener {
            if (sentryMode){
                if(viewModel.allFacialData?.has_sentry_sound == 1){
                    playSound()
                }
            }else {
                if(viewModel.faceProfile?.sound == 1){
                    playSound()
                }
            }
        }
        binding?.changeSoundItem?.setOnClickListener {
            showChangeSoundDialog()
        }
    }

    private fun playSound() {
        // Sentry mode uses the fixed name sentryMode and a face uses its profile id, so profile id
        // 42 gives a file named 42.ogg in the faceSound subdirectory.
        val id = if(sentryMode) "sentryMode" else (viewModel.faceProfile?.id ?: "")
        val path =
            "${UtilFile.getFilesSubdir(type = if(sentryMode) "sentrySound" else "faceSound")}/$id.ogg"
        // The device is looked up again by serial through DeviceManager; a missing device or
        // serial throws inside the click listener.
        val device = viewModel.device
            .takeIf { it?.sn != null }
            ?.sn?.let { DeviceManager.findDeviceBySn(it) }
            ?: throw IllegalArgumentException("device is null")

        if(sentryMode){
            // Both device calls emit a string that startPlaying uses as the data source; results
            // are handled on the main thread behind a loading HUD, and errors become a toast.
            device.p2p.downloadProfile(path)
                .observeOn(AndroidSchedulers.mainThread())
                .showLoadingHUD(requireContext())
                .subscribe({ sound -> startPlaying(sound) },
                    { error -> showErrorToast(requireContext(),error) })
                .addToComposite(mDisposables)
        }else{
            // Face mode passes the profile id together with the local path.
            device.p2p.setProfile(id, path)
                .observeOn(AndroidSchedulers.mainThread())
                .showLoadingHUD(requireContext())
                .subscribe({ sound -> startPlaying(sound) },
                    { error -> showErrorToast(requireContext(),error) })
                .addToComposite(mDisposables)
        }

    }


    /**
     * prepare() is synchronous and runs on the calling thread. If setDataSource, prepare or start
     * fails, the error is only logged, yet player stays set and isPlaying becomes true, so the
     * next call or stopPlaying still releases it.
     */
    fun startPlaying(path: String) {
        if (isPlaying) {
            stopPlaying()
        }

        player = MediaPlayer().apply {
            try {
                setDataSource(path)
                prepare()
                start()
            } catch (e: Exception) {
                LogUtils.i(e)
            }
        }
        isPlaying = true
    }

    private fun stopPlaying() {
        // Works without a player because release is reached through ?.; both fields are cleared
        // either way.
        player?.release()
        player = null
        isPlaying = false
    }

    /**
     * Shows a bottom sheet that offers to record a new sound, convert text to a sound or download one.
     * Recording asks for the microphone permission first when it is not granted yet.
     */
    private fun showChangeSoundDialog() {
        // WRAP_CONTENT sizes the sheet to the custom layout; each item lookup uses ?., so a
        // missing view id leaves that item without a listener.
        val dialog = MaterialDialog(requireContext(), BottomSheet(LayoutMode.WRAP_CONTENT)).customView(
            viewRes = LayoutResources.view_dialog_change_sound
        )
        dialog.view.findViewById<View>(ViewIds.cancelBtn)?.apply {
            setOnClickListener { dialog.dismiss() }
        }

        dialog.view.findViewById<View>(ViewIds.recordItem)?.apply {
            setOnClickListener {
                val fragmentContext = this@FacialManageSoundFragment.context
                // With a null context the check is skipped and the recording screen opens
                // directly. The dialog is dismissed in both branches, before any permission answer
                // arrives.
                if (fragmentContext != null && !EasyPermissions.hasPermissions(
                        fragmentContext,
                        Manifest.permission.RECORD_AUDIO
                    )
                ) {
                    permissionLauncher?.launch(Manifest.permission.RECORD_AUDIO)
                } else toNext(FacialRecordSoundFragment(sentryMode))
                dialog.dismiss()
            }
        }

        dialog.view.findViewById<View>(ViewIds.textToSoundItem)?.apply {
            setOnClickListener { toNext(FacialTextToSoundFragment(sentryMode)); dialog.dismiss() }
        }

        dialog.view.findViewById<View>(ViewIds.downloadSoundItem)?.apply {
            setOnClickListener { toNext(FacialDownloadSoundFragment(sentryMode)); dialog.dismiss() }
        }
        dialog.show()
    }

    private fun toNext(fragment: BaseFragment) {
        if(sentryMode){
            // Sentry mode swaps the fragment into content_frame of the parent fragment manager;
            // otherwise the BaseFragment helper toNextFragment handles the move.
            FragmentNavigator.replaceFragment(parentFragmentManager, fragment, ViewIds.content_frame)
        }else {
            toNextFragment(fragment)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = FragmentFacialManageSoundBinding.inflate(inflater, container, false)

        return binding?.rootView!!
    }

    override fun onDestroyView() {
        // Stops playback together with the view, and clears the binding before super runs.
        stopPlaying()
        binding = null
        super.onDestroyView()
    }

}
