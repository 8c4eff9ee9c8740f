/*
 * Turns text typed into the edit field into a sound for face recognition and uploads it either as
 * the sentry sound or as the current face profile's sound, depending on sentryMode. On save,
 * TtsUtil writes a .wav file into the cache and reports back through its Listener;
 * onChangeComplete then hands that file to the shared FaceProfileViewModel. A loading indicator is
 * shown from save until a success, failure or synthesis-failure callback hides it. The TtsUtil is
 * created in loadDatas and released in onDestroyView, so save only reaches synthesis while that
 * instance exists.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.facial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.blankj.utilcode.util.i_2
import com.blankj.utilcode.util.n_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.other.util.TitleUtils
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.wuuklib.util.UtilFile
import databinding.TextToSoundBinding
import res.StringRes
import tts.TtsUtil

/**
 * Because sentryMode has a default, a fragment recreated by the system gets false here, and
 * onCreate restores the real value from the saved Bundle.
 */
class FacialTextToSoundFragment(var sentryMode: Boolean = false) : BaseFragment(),
    TtsUtil.Listener {
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: TextToSoundBinding? = null
    private var ttsUtil: TtsUtil? = null
    private val viewModel by activityViewModels<FaceProfileViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to the constructor value when the key is absent.
        savedInstanceState?.let { sentryMode = it.getBoolean("sentryMode", sentryMode) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("sentryMode", sentryMode)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = TextToSoundBinding.inflate(inflater, container, false)

        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        // Releases the synthesizer with the view, so a synthesis still running then is not
        // expected to report back.
        ttsUtil?.release()
        super.onDestroyView()
    }

    override fun loadDatas() {
        ttsUtil = TtsUtil().apply {
            init(requireContext())
            // Routes synthesis results to onChangeComplete and onChangeFail.
            listener = this@FacialTextToSoundFragment
        }
    }

    override fun initListeners() {
        binding?.saveButton?.setOnClickListener {
            save()
        }
    }

    override fun initViews() {
        TitleUtils.setTitle(this, getString(StringRes.facial_recognition_text_to_sound))
    }

    private fun save() {
        activity?.let { n_2.c(it) }
        showLoading()
        val text = binding?.editText?.text.toString()
        // A millisecond timestamp names each output file, so repeated saves do not overwrite one
        // another.
        val savePath = UtilFile.getCacheFilePath(requireContext(), "TextToSound") + "/" + System.currentTimeMillis() + ".wav"
        ttsUtil?.synthesize(text, savePath)
    }

    /**
     * path is the synthesized .wav file. Both branches clear loading on success and on failure.
     */
    override fun onChangeComplete(path: String) {
        if (sentryMode) {
            viewModel.setSentrySound(
                path,
                {
                    // Updates the cached data locally so the new sentry sound shows without a
                    // reload.
                    viewModel.allFacialData()?.has_sentry_sound = 1
                    i_2.d(UtilFile.getFileTypePath(dirName = "sentrySound") + "/sentryMode.ogg")
                    navBack()
                    hideLoading()
                },
                {
                    hideLoading()
                    // An Exception whose message is exactly "too large" gets a specific dialog.
                    // Other errors go to showError, but only while the fragment still has a
                    // context.
                    if (it is Exception && it.message == "too large") {
                        showDialogMessage(getString(StringRes.facial_recognition_tips12))
                    }  else {
                        context?.let { context ->
                            showError(context, it)
                        }
                    }
                }
            )
        } else {
            // An empty id is sent when no face profile is selected.
            viewModel.setFaceSound(
                viewModel.currentFaceProfile()?.id ?: "",
                path,
                {
                    viewModel.currentFaceProfile()?.sound = 1
                    // The path is built from the profile id, e.g. id 42 gives faceSound/42.ogg.
                    i_2.d(
                        UtilFile.getFileTypePath(dirName = "faceSound") + "/" + viewModel.currentFaceProfile()?.id + ".ogg"
                    )
                    navBack()
                    hideLoading()
                },
                {
                    hideLoading()
                    if (it is Exception && it.message == "too large") {
                        showDialogMessage(getString(StringRes.facial_recognition_tips12))
                    }  else {
                        context?.let { context ->
                            showError(context, it)
                        }
                    }
                }
            )
        }
    }

    /**
     * Synthesis failure only clears loading and shows no message.
     */
    override fun onChangeFail(path: String) {
        hideLoading()
    }
}
