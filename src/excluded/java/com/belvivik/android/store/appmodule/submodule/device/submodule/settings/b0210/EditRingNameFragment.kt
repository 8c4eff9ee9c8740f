/*
 * A fragment that lets the user name a ringtone file and upload it to a device. The device id and
 * file path arrive as fragment arguments. loadDatas fills the name field from the path, and a text
 * listener shows a warning while the name exceeds 32 bytes. Saving checks the limit again, then
 * hands the name to the shared view model's uploadRingtone, which navigates back on success or
 * shows the error on failure. The binding is set in onCreateView and cleared in onDestroyView, so
 * every access goes through safe calls.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.blankj.utilcode.util.i_2
import com.blankj.utilcode.util.n_2
import com.blankj.utilcode.util.p_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.wuuklib.util.setTextChangeListener
import databinding.EditRingNameBinding
import repository.DeviceRepository
import resources.StringRes

class EditRingNameFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"

        const val FILE_PATH = "file_path"
    }

    /**
     * Scoped to the activity, so this view model instance is shared with other fragments of the
     * same activity.
     */
    private val viewModel: PairedDevicesViewModel by activityViewModels()


    /**
     * Valid only between onCreateView and onDestroyView; callbacks arriving later find null and do
     * nothing.
     */
    private var binding : EditRingNameBinding? = null


    private fun initListener() {
        binding?.apply {
            btnSave.setOnClickListener { saveName() }
            // The ringtone name may take at most 32 bytes
            etRingName.setTextChangeListener { t ->
                if(t.toByteArray().size > 32) {
                    this@EditRingNameFragment.binding?.tvOver?.visibility = View.VISIBLE
                }  else {
                    this@EditRingNameFragment.binding?.tvOver?.visibility = View.GONE
                }
            }
        }
    }

    private fun saveName() {
        val text = binding?.etRingName?.text.toString()
        // The limit counts UTF-8 bytes, not characters: 11 three-byte characters make 33 bytes and
        // are rejected.
        if(text.toByteArray().size > 32) {
            // 铃声名字名字过长
            toast(getString(StringRes.facial_recognition_tips7))
            return
        }
        activity?.run {
            n_2.c(this)
        }
        uploadRing(text)
    }


    private fun uploadRing(name: String) {
        // If no device matches the id in the arguments, nothing is shown and the upload is
        // silently skipped.
        if (getDevice() == null) return
        showLoading()
        viewModel.uploadRingtone(
            getDevice()!!, name, getFilePath(), {
                hideLoading()
                navBack()
            }, { e->
                context?.run {
                    showError(this, e)
                }
                hideLoading()
            }
        )
    }


    override fun loadDatas() {
        // getFilePath never returns null, so this block runs even when the path is empty.
        getFilePath()?.let { path ->
            p_2.s("路径：$path")
            val name = i_2.m(path)
            // Keeps the text before the first dot, so "my.song.mp3" yields "my"; a name without a
            // dot is kept whole.
            val fileName = name.split(".")[0]
            binding?.etRingName?.setText(fileName)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = EditRingNameBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the fragment from holding views after they are destroyed.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }


    private fun getDevice() : Device? {
        arguments?.let {
            it.getString(KEY_ID)?.let { id ->
                return DeviceRepository.findDevice(id)
            }
        }
        return null
    }

    private fun getFilePath() : String {
        // A missing argument gives an empty path instead of null.
        return arguments?.getString(FILE_PATH)?: ""
    }

    private fun initView() {
        ToolbarHelper.setTitle(this, getString(StringRes.ringtone_setting_add_ringtone))
    }

}
