/*
 * Lets the user name a chosen ringtone file before it is uploaded to a device. loadDatas prefills
 * the name field from the file name. A text listener toggles a hint while the name exceeds 32
 * UTF-8 bytes, and saveName enforces the same limit before it replaces this screen with
 * ReplaceRingtoneFragment. The device id, connection parameters, name and file path travel on in
 * the argument bundle, and the transaction goes on the back stack so Back returns here.
 */
package com.belvivik.android.store.devices.settings.b0110

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.onTextChanged
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.p2p.P2PConnectParams
import app.ui.binding.FragmentFaceUpdateNameBinding

class NameRingtoneFragment : BaseFragment() {

    /**
     * Read from arguments on every access rather than cached; null when no path was passed, which
     * leaves the name field empty in loadDatas.
     */
    private val filePath: String?
        get() = arguments?.getString(EXTRA_RINGTONE_PATH)

    /**
     * Lazy with !!, so a missing argument throws only when first read, which here happens in
     * saveName while the next bundle is built.
     */
    private val deviceId by lazy { arguments?.getString(EXTRA_DEVICE_ID)!! }
    private val connectParams by lazy { arguments?.getParcelable<P2PConnectParams>(EXTRA_CONNECT_PARAMS)!! }

    /**
     * Null between onDestroyView and the next onCreateView, hence the ?. chains in the listeners.
     */
    private var binding: FragmentFaceUpdateNameBinding? = null

    private fun initListener() {
        binding?.saveBtn?.setOnClickListener {
            saveName()
        }
        // Show the hint while the UTF-8 encoded name is longer than 32 bytes
        binding?.nameEt?.onTextChanged {
            val length = it.toByteArray().size
            if (length > 32) {
                binding?.hintTv?.visibility = View.VISIBLE
            } else {
                binding?.hintTv?.visibility = View.GONE
            }
        }
    }

    private fun initView() {
        setNavigationBarTitle(getString(R.string.replace_ringtone_title))
        binding?.saveBtn?.text = getString(R.string.add_reply_next)
    }

    private fun saveName() {
        val name = binding?.nameEt?.text.toString()
        // Counts bytes, not characters: 11 characters of three UTF-8 bytes each make 33 and are
        // rejected with a toast, while 32 ASCII letters pass.
        val length = name.toByteArray().size
        if (length > 32) {
            val str = getString(R.string.facial_recognition_tips7)
            toast(str)
            return
        }

        activity?.let { KeyboardUtils.hideSoftInput(it) }
        parentFragmentManager.commit {
            setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_fragment_left_out,
                R.anim.slide_fragment_left_in,
                R.anim.slide_right_out,
            )
            // The device id and connection parameters reuse this class's keys, whose strings match
            // ReplaceRingtoneFragment's; the path must use that class's key because its string
            // differs from this class's.
            replace(
                R.id.content_frame,
                ReplaceRingtoneFragment::class.java,
                bundleOf(
                    EXTRA_DEVICE_ID to deviceId,
                    EXTRA_CONNECT_PARAMS to connectParams,
                    ReplaceRingtoneFragment.EXTRA_RINGTONE_NAME to name,
                    ReplaceRingtoneFragment.EXTRA_RINGTONE_PATH to filePath
                ),
                ReplaceRingtoneFragment::class.java.simpleName
            )
            setReorderingAllowed(true)
            // Back from the upload screen pops this entry and returns to the name field.
            addToBackStack(ReplaceRingtoneFragment::class.java.simpleName)
        }
    }

    override fun loadDatas() {
        val path = filePath
        if (path != null) {
            // Keeps the text before the first dot: a path ending in "door.bell.mp3" prefills
            // "door"; the !! throws if no file name comes back.
            val name = FileUtils.getFileName(path)!!
            val split = name.split(".")[0]
            binding?.nameEt?.setText(split)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentFaceUpdateNameBinding.inflate(inflater, container, false)
        return binding!!.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    companion object {
        const val EXTRA_DEVICE_ID = "device_id"
        const val EXTRA_CONNECT_PARAMS = "connect_params"
        const val EXTRA_RINGTONE_PATH = "file_path"
    }
}
