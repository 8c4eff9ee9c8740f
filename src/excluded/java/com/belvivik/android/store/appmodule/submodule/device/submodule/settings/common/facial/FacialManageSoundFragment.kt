/*
 * Shows whether a face profile, or in sentry mode the sentry slot, has a sound, lets the user play
 * it, and offers three ways to replace it. The sentryMode flag picks which view-model field,
 * storage folder, fetch call and navigation route every method uses. Playing fetches the file
 * through the device's p2p object, observes the result on the main thread and hands the returned
 * file name to a MediaPlayer, which onDestroyView releases. Changing the sound opens a dialog
 * whose choice either asks for microphone permission or moves to a record, text-to-sound or
 * download screen.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.facial

import android.Manifest
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.wuuklib.util.UtilFile
import databinding.FacialSoundBinding
import helper.DialogHelper
import helper.FragmentNavigator
import helper.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import pub.devrel.easypermissions.EasyPermissions
import repository.DeviceRepository
import res.R
import rx.RxUtils

/**
 * The default false gives Kotlin a no-argument constructor for when the framework recreates the
 * fragment; the real value then comes back from saved state in onCreate.
 */
class FacialManageSoundFragment(
    private var sentryMode: Boolean = false
) : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved value overrides the constructor value, and if the key is absent getBoolean
        // returns the current sentryMode, leaving it unchanged.
        savedInstanceState?.let { sentryMode = it.getBoolean("sentryMode", sentryMode) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("sentryMode", sentryMode)
    }

    /**
     * The view model is scoped to the host activity, so the device and profile data set there are
     * read here.
     */
    private val viewModel by activityViewModels<FacialViewModel>()

    /**
     * This is null outside the view's lifetime, so every use goes through a safe call.
     */
    private var binding: FacialSoundBinding? = null

    /**
     * This is set true after any startPlaying call, even when preparation threw, so stopPlaying
     * still releases that player.
     */
    private var isPlaying: Boolean = false

    private var player: MediaPlayer? = null

    private var permissionLauncher : ActivityResultLauncher<String>? = null

    /**
     * A sound counts as present only when the relevant flag equals 1; missing data (null) shows
     * the no-sound text and hides the play icon.
     */
    override fun initViews() {
        ToolbarHelper.setTitle(this, getString(if(sentryMode) R.string.facial_recognition_sentry_mode else R.string.facial_recognition_sound))
        binding?.statusText?.let {
            it.text = getString(
                if (sentryMode) {
                    if (viewModel.allFacialData()?.has_sentry_sound == 1) R.string.facial_recognition_play_current_sound else R.string.facial_recognition_no_sound
                } else {
                    if (viewModel.faceProfile()?.sound == 1) R.string.facial_recognition_play_current_sound else R.string.facial_recognition_no_sound
                }
            )
        }
        binding?.playIcon?.visibility =
            if (sentryMode) {
                if (viewModel.allFacialData()?.has_sentry_sound == 1) View.VISIBLE else View.GONE
            } else {
                if (viewModel.faceProfile()?.sound == 1) View.VISIBLE else View.GONE
            }
    }

    override fun initListeners() {
        // Once the permission is granted the user goes straight to the recording screen; a denial
        // leaves the user here.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()){
            if (it) {
                toNext(FacialRecordSoundFragment(sentryMode))
            }
        }

        binding?.playButton?.setOnClickListener {
            // These guards repeat the initViews test, so a tap does nothing when the UI shows no
            // sound.
            if (sentryMode && viewModel.allFacialData()?.has_sentry_sound != 1) return@setOnClickListener
            if (!sentryMode && viewModel.faceProfile()?.sound != 1) return@setOnClickListener
            playSound()
        }
        binding?.changeButton?.setOnClickListener {
            showChangeSoundDialog()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Passing false for attachToParent is required because the fragment manager adds the
        // returned root to the container itself.
        binding = FacialSoundBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    private fun playSound() {
        // The sentry sound uses a fixed file name, while a face sound is named by its profile id;
        // for example, id 42 gives the faceSound folder plus "/42.ogg".
        val faceId: String = if (sentryMode) "sentryMode" else viewModel.faceProfile()?.id ?: ""
        val path: String =
            UtilFile.getFileTypePath(type = if (sentryMode) "sentrySound" else "faceSound") + "/" + faceId + ".ogg"
        // This throws if the view model has no device, its sn is null, or the repository lookup
        // yields null.
        val device = viewModel.device() ?.sn ?.let { DeviceRepository.getDevice(it) } ?: throw IllegalArgumentException("device is null")

        // The sentry sound is fetched by path alone, while a face sound also sends its id. Both
        // results are observed on the main thread because startPlaying and showError run there,
        // and each subscription goes into mDisposables.
        if (sentryMode) {
            RxUtils.applyProgress(
                device.p2p.fetchSoundByPath(path)
                    .observeOn(AndroidSchedulers.mainThread()),
                requireContext()
            )
                .subscribe(
                    { fileName -> startPlaying(fileName) },
                    { e -> showError(requireContext(), e) }
                )
                .addTo(this.mDisposables)
        } else {
            RxUtils.applyProgress(
                device.p2p.fetchSound(faceId, path)
                    .observeOn(AndroidSchedulers.mainThread()),
                requireContext()
            )
                .subscribe(
                    { fileName -> startPlaying(fileName) },
                    { e -> showError(requireContext(), e) }
                )
                .addTo(this.mDisposables)
        }
    }

    private fun showChangeSoundDialog() {
        // The view is inflated with no parent, because the dialog supplies the container.
        val view = View.inflate(context, R.layout.view_dialog_change_sound, null)
        // The dialog cannot be cancelled, so only the Cancel or OK buttons close it.
        val dialog = DialogHelper.createDialog(requireContext(), contentView = view, cancelable = false, noVerticalPadding = true)

        val recordCheckbox  = view.findViewById<ImageView>(R.id.recordCheckbox)
        val textToSoundCheckbox  = view.findViewById<ImageView>(R.id.textToSoundCheckbox)
        val downloadSoundCheckbox  = view.findViewById<ImageView>(R.id.downloadSoundCheckbox)
        val okBtn = view.findViewById<Button>(R.id.okBtn)

        view.findViewById<Button>(R.id.cancelBtn)?.setOnClickListener {
            dialog.dismiss()
        }

        // OK stays disabled until one of the three item rows is tapped.
        okBtn ?.isEnabled = false
        okBtn ?.setOnClickListener {
            dialog.dismiss()
            // The item listeners below keep exactly one checkbox selected, so at most one branch
            // runs.
            when {
                recordCheckbox.isSelected -> {
                    // Without RECORD_AUDIO the app asks through the launcher, and its callback
                    // goes on to the recording screen once the permission is granted.
                    if (context != null && !EasyPermissions.hasPermissions(
                            requireContext(),
                            Manifest.permission.RECORD_AUDIO
                        )
                    ) {
                        permissionLauncher?.launch(Manifest.permission.RECORD_AUDIO)
                    } else {
                        toNext(FacialRecordSoundFragment(sentryMode))
                    }
                }

                textToSoundCheckbox.isSelected -> {
                    toNext(FacialTextToSoundFragment(sentryMode))
                }

                downloadSoundCheckbox.isSelected -> {
                    toNext(FacialDownloadSoundFragment(sentryMode))
                }
            }
        }

        // Each row selects its own checkbox, clears the other two and enables OK.
        view.findViewById<View>(R.id.recordItem) ?.setOnClickListener {
            okBtn ?.isEnabled = true
            recordCheckbox.isSelected = true
            textToSoundCheckbox.isSelected = false
            downloadSoundCheckbox.isSelected = false
        }

        view.findViewById<View>(R.id.textToSoundItem) ?.setOnClickListener {
            okBtn ?.isEnabled = true
            recordCheckbox.isSelected = false
            textToSoundCheckbox.isSelected = true
            downloadSoundCheckbox.isSelected = false
        }

        view.findViewById<View>(R.id.downloadSoundItem) ?.setOnClickListener {
            okBtn ?.isEnabled = true
            recordCheckbox.isSelected = false
            textToSoundCheckbox.isSelected = false
            downloadSoundCheckbox.isSelected = true
        }
    }

    /**
     * Any earlier playback is released first, so at most one MediaPlayer is held; prepare runs
     * synchronously before start.
     */
    private fun startPlaying(fileName : String) {
        if (isPlaying) {
            stopPlaying()
        }
        player = MediaPlayer().apply {
            try {
                setDataSource(fileName)
                prepare()
                start()
            } catch (e: java.lang.Exception) {
                com.blankj.utilcode.util.p_2.s(e)
            }
        }
        isPlaying = true
    }

    /**
     * release frees the player's resources, and the safe call makes this a no-op when nothing was
     * played.
     */
    private fun stopPlaying() {
        player?.release()
        player = null
        isPlaying = false
    }

    /**
     * In sentry mode the new screen replaces content_frame through the parent fragment manager;
     * otherwise it goes through toNextFragment from BaseFragment.
     */
    private fun toNext(newFragment : BaseFragment) {
        if (sentryMode) {
            FragmentNavigator.navigate(parentFragmentManager, newFragment, R.id.content_frame)
        } else {
            toNextFragment(newFragment)
        }
    }

    /**
     * Playback stops before the binding is dropped, so no player outlives the view.
     */
    override fun onDestroyView() {
        stopPlaying()
        binding = null
        super.onDestroyView()
    }

}
