/*
 * Screen for naming an audio file and installing it as a ringtone on a device. The device serial
 * and source file path arrive as fragment arguments, and loadDatas prefills the name from the file
 * name. Saving checks the name against a 32-byte limit, then runs one Rx chain: convert the audio
 * to a cached opus file, create a ringtone entry through RingtoneApi to get an index, and upload
 * the bytes over the device's p2p link at that index. Success deletes the temp file and navigates
 * back, while failure asks RingtoneApi to delete the entry.
 */
package com.belvivik.android.store.devices.settings.b0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.globalDisposables
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.RingtoneApi
import com.belvivik.android.store.util.UtilFile
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.setTextChangeListener
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.media.AudioUtil
import app.ui.binding.FragmentFaceUpdateNameBinding
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class NameRingtoneFragment: BaseFragment() {
    private var binding: FragmentFaceUpdateNameBinding? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentFaceUpdateNameBinding.inflate(inflater, container, false)
        return binding!!.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    private fun initListener() {
        binding?.saveBtn?.setOnClickListener {
            saveName()
        }
      binding?.let {
          setTextChangeListener(it.nameEt) { text ->
              val length = text.toByteArray().size
              if (length > 32) {
                  binding?.hintTv?.visibility = View.VISIBLE
              } else {
                  binding?.hintTv?.visibility = View.GONE
              }
          }
      }
    }

    private fun saveName() {
        val name = binding?.nameEt?.text.toString()
        val length = name.toByteArray().size
        // Uses the same 32-byte rule as the live hint, so an over-long name is rejected before any
        // conversion or network work starts.
        if (length > 32) {
            toast(getString(StringResources.facial_recognition_tips7))
            return
        }
        activity?.let {
            KeyboardUtils.hideSoftInput(it)
        }
        uploadRing(name)
    }

    private fun uploadRing(newName: String) {
        // Written inside the upload step so the error handler can delete the created entry; it
        // stays 0 if the chain fails before the index arrives.
        var index = 0
        val single = Single.create<String> { emitter ->
            val path = UtilFile.getCacheSubdir(dirName = "ringTemp")
            // The fixed file name means each save overwrites the previous converted file.
            val newPath = "$path/11.opus"
            // Conversion runs inside create, so subscribeOn(Schedulers.io()) keeps it off the main
            // thread.
            AudioUtil.convertToB0210Ringtone(getFilePath(), newPath)
            emitter.onSuccess(newPath)
        }.flatMap { newPath ->
            RingtoneApi.createRingtone(getDevice()!!.sn, newName).checkError().extractData()
                .map { Pair(newPath, it) }
        }.flatMap { // 上传文件
            val data = File(it.first).readBytes()
            index = it.second.index
            // The upload result is mapped back to the temp path so the success handler knows which
            // file to delete.
            getDevice()!!.p2p.uploadRingtone(index, data).map { i ->
                it.first
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                // Removes only the converted copy; the source file at getFilePath() is left in
                // place.
                FileUtils.delete(it)
                navBack()
            }, {
                it.printStackTrace()
                showErrorToast(requireContext(),it)
                // The cleanup is added to globalDisposables rather than mDisposables, so it is not
                // held by this fragment's own composite.
                RingtoneApi.deleteRingtone(getDevice()!!.sn, index)
                    .subscribe().addToComposite(globalDisposables)
            }).addToComposite(mDisposables)
    }

    override fun loadDatas() {
        // Keeps the text before the first dot, so "my.song.mp3" prefills "my".
        var fileName = FileUtils.getFileName(getFilePath())!!
        val split = fileName.split(".")
        fileName = split[0]
        binding?.nameEt?.setText(fileName)
    }

    /**
     * Returns null when the device_id argument is missing or DeviceManager finds no match.
     */
    fun getDevice(): Device? {
        arguments?.getString(KEY_ID)?.let {
            return DeviceManager.findDeviceBySn(it)
        }
        return null
    }

    /**
     * Returns an empty string when the file_path argument is missing.
     */
    private fun getFilePath(): String {
        arguments?.getString(FILE_PATH)?.let {
           return it
        }
        return ""
    }

    private fun initView() {
        setNavigationBarTitle(getString(StringResources.ringtone_setting_add_ringtone))
    }

    /**
     * Argument keys a caller sets in the bundle before showing this fragment.
     */
    companion object {
        const val KEY_ID = "device_id"
        const val FILE_PATH = "file_path"
    }
}
