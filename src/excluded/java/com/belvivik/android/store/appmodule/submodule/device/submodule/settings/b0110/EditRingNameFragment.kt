/*
 * Lets the user name a ringtone file before it is uploaded. loadDatas fills the input from the
 * file_path argument. A text listener shows a tip while the name is over 32 UTF-8 bytes, and the
 * next button checks the same limit again before swapping in RingtoneUploadFragment. The device
 * id, name and path go to that fragment as arguments. The binding exists from onCreateView to
 * onDestroyView, and all uses go through ?., so calls outside that span do nothing.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import app.R
import com.blankj.utilcode.util.i_2
import com.blankj.utilcode.util.n_2
import com.blankj.utilcode.util.p_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.wuuklib.util.setTextChangeListener
import common.R as CommonR
import databinding.EditRingNameBinding

class EditRingNameFragment : BaseFragment() {

    private var binding: EditRingNameBinding? = null

    companion object {
        const val KEY_ID = "device_id"
        const val FILE_PATH = "file_path"
    }

    private fun initListener() {
        binding?.nextButton?.setOnClickListener {
            saveName()
        }
        // show the tip while the UTF-8 name is longer than 32 bytes
        binding?.nameInput?.setTextChangeListener { text ->
            val strLength = text.toByteArray().size
            // This counts bytes, not characters. "abc" is 3 bytes, but a 3-byte character such as
            // a CJK one reaches the limit after 10 (30 bytes), and 11 of them (33) show the tip.
            if (strLength <= 32) {
                binding?.tipView?.visibility = View.GONE
            } else {
                binding?.tipView?.visibility = View.VISIBLE
            }
        }
    }

    private fun initView() {
        ToolbarHelper.setTitle(this,getString(R.string.replace_ringtone_title))
        binding?.nextButton?.text = getString(R.string.add_reply_next)
    }

    private fun saveName() {
        val ringName = binding?.nameInput?.text.toString()
        val strLength = ringName.toByteArray().size
        // The tip only warns while typing. This check is what blocks saving, showing a toast
        // instead of moving on.
        if (strLength > 32) {
            toast(getString(R.string.facial_recognition_tips7))
            return
        }
        activity?.let { n_2.c(it) }
        val args = bundleOf(
            KEY_ID to getDeviceId(),
            "ring_name" to ringName,
            "ring_path" to getFilePath()
        )
        // The four animations cover enter and exit plus the reverse pair used on back.
        // addToBackStack makes back return to this naming screen instead of leaving it.
        parentFragmentManager.beginTransaction().apply {
            setCustomAnimations(
                CommonR.anim.slide_right_in,
                CommonR.anim.slide_fragment_left_out,
                CommonR.anim.slide_fragment_left_in,
                CommonR.anim.slide_right_out
            )
            replace(
                R.id.content_frame,
                RingtoneUploadFragment::class.java, args,
                RingtoneUploadFragment::class.java.simpleName
            )
            setReorderingAllowed(true)
            addToBackStack(RingtoneUploadFragment::class.java.simpleName)
        }.commit()
    }

    override fun loadDatas() {
        getFilePath()?.let { path ->
            p_2.s("路径：$path")
            // Only the text before the first dot of i_2.m(path) is used, so a value of
            // "my.ring.mp3" fills in "my". A value with no dot is used whole.
            val name = i_2.m(path).split(".")
            binding?.nameInput?.setText(name[0])
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = EditRingNameBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is dropped with the view so it is not held past onDestroyView. Later
        // listener calls see null and skip.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    /**
     * Both values come from the arguments set by whoever adds this fragment. A missing file_path
     * means loadDatas leaves the input empty and null is passed on as ring_path.
     */
    private fun getDeviceId(): String? {
        return arguments?.getString(KEY_ID)
    }

    private fun getFilePath(): String? {
        return arguments?.getString(FILE_PATH)
    }

}
