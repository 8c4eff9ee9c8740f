/*
 * Lets the user type text, turns it into speech with TtsManager and uploads the result as a sound
 * through the activity-shared FacialRecViewModel. The save action starts TtsManager writing a .wav
 * file into the "TextToSound" cache subfolder. TtsManager then calls back into onChangeComplete or
 * onChangeFail. The sentryMode flag decides which upload runs, and it is kept across re-creation
 * through the saved-state bundle. The loading indicator shown on save is hidden only in those
 * callbacks.
 */
package com.belvivik.android.store.devices.settings.facial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.tts.TtsManager
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.UtilFile
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import app.ui.binding.FacialTextToSoundBinding

/**
 * When the system re-creates this fragment it uses the default false value, so the real flag comes
 * back only through the bundle read in onCreate.
 */
class FacialTextToSoundFragment(var sentryMode: Boolean = false) : BaseFragment(),TtsManager.ChangeListener {

    /**
     * The view model is scoped to the host activity, so changes to faceProfile and allFacialData
     * made here are visible to other fragments of that activity.
     */
    private val viewModel: FacialRecViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let { sentryMode = it.getBoolean("sentryMode", sentryMode) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("sentryMode", sentryMode)
    }

    /**
     * The manager is created in loadDatas and released in onDestroyView; while it is null, the
     * safe calls in save do nothing.
     */
    private var ttsUtil: TtsManager?=null

    private var binding: FacialTextToSoundBinding?=null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding=FacialTextToSoundBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        binding=null
        // The speech engine is tied to the view lifecycle, so a new view needs loadDatas to create
        // it again.
        ttsUtil?.release()
        super.onDestroyView()
    }

    override fun initViews() {
        setNavigationBarTitle(getString(StringResources.facial_recognition_text_to_sound))
    }

    override fun initListeners() {
        setActionText(getString(StringResources.button_action_save))
        setActionListener {
            save()
        }
    }

    private fun save(){
        activity?.let {  KeyboardUtils.hideSoftInput(it) }
        // Only onChangeComplete's upload callbacks or onChangeFail hide this again.
        showLoading()
        val text=binding?.textEt?.text.toString()
        // The millisecond timestamp gives each save its own output file name.
        ttsUtil?.speakToFile(text,UtilFile.getCacheSubdir(requireContext(),"TextToSound")+"/${System.currentTimeMillis()}.wav")
    }

    override fun loadDatas() {
        ttsUtil=TtsManager()
        ttsUtil?.init(requireContext())
        ttsUtil?.setListener(this)
    }

    /**
     * Receives the path of the written audio file and uploads it to one of two targets, depending
     * on sentryMode.
     */
    override fun onChangeComplete(path: String) {
        if (sentryMode){
            viewModel.setSentrySound(path,{
                // The cached bean is marked as having a sentry sound, so this screen's data
                // matches the upload without loading it again.
                viewModel.allFacialData?.let { sentryModeBean->
                    sentryModeBean.has_sentry_sound=1
                }
                FileUtils.delete(UtilFile.getCacheSubdir(dirName = "sentrySound")+"/sentryMode.ogg")
                navBack()
                hideLoading()
            },{t->
                hideLoading()
                // An Exception whose message is exactly "too large" gets a dialog; any other
                // throwable becomes a toast, but only while a context is still attached.
                if (t is Exception&&t.message=="too large"){
                    showDialogMessage(getString(StringResources.facial_recognition_tips12))
                }else {
                    context?.let {
                        showErrorToast(it, t)
                    }
                }
            })
        }else{
            // With no face profile, an empty id is sent.
            viewModel.setFaceSound(viewModel.faceProfile?.id?:"",path,{
                viewModel.faceProfile?.sound=1
                // The cached face sound is stored under the profile id, so that exact file is
                // deleted.
                FileUtils.delete(UtilFile.getCacheSubdir(dirName = "faceSound")+"/${viewModel.faceProfile?.id}.ogg")
                navBack()
                hideLoading()
            },{t->
                hideLoading()
                if (t is Exception&&t.message=="too large"){
                    showDialogMessage(getString(StringResources.facial_recognition_tips12))
                }else {
                    context?.let {
                        showErrorToast(it, t)
                    }
                }
            })
        }
    }

    override fun onChangeFail(path: String) {
        // On failure the spinner is dismissed and nothing else is shown.
        hideLoading()
    }

}
