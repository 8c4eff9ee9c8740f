/*
 * Edits the display name of the face profile that the activity-scoped FacialViewModel reports as
 * current. The binding exists only between onCreateView and onDestroyView, and onViewCreated fills
 * the field before it attaches listeners. The name is checked against a 32-byte limit twice: live
 * as the user types, to show a warning, and again on save. A successful save writes the new name
 * into the cached profile and then navigates back.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.facial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.other.util.TitleUtils
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.wuuklib.util.setTextChangeListener
import dialog.FragmentNavigator
import databinding.EditRingNameBinding
import resources.R

class FaceUpdateNameFragment : BaseFragment() {
    companion object {
        const val TAG = "FaceRecordDesFragment"
    }

    private var binding: EditRingNameBinding? = null

    /**
     * Scoped to the host activity, so currentProfile() returns the same profile state that other
     * fragments of that activity read.
     */
    private val viewModel by activityViewModels<FacialViewModel>()

    private fun initView() {

        //标题栏显示
        TitleUtils.setTitle(this, getString(R.string.facial_recognition_name))

        binding?.nameEdit?.setText(viewModel.currentProfile()?.name)

    }

    private fun initListener() {
        binding?.saveButton?.setOnClickListener {
            saveName()
        }
        // Show the warning while the name exceeds 32 bytes
        binding?.nameEdit?.setTextChangeListener {
            // Counts bytes in UTF-8, not characters: 11 CJK characters at 3 bytes each give 33
            // bytes and show the warning, while 32 ASCII letters do not.
            if (it.toByteArray().size >32) {
                binding?.warningView?.visibility = View.VISIBLE
            } else {
                binding?.warningView?.visibility = View.GONE
            }
        }
    }

    private fun saveName() {
        val profile=viewModel.currentProfile()
        // Without a profile id the save is dropped silently, before any loading indicator appears.
        val id=profile?.id?:return
        val name= binding?.nameEdit?.text.toString()
        if(name.toByteArray().size>32){
            toast(getString(R.string.facial_recognition_tips7))
            return
        }
        showLoading()
        viewModel.updateFaceName(id,name,{
            hideLoading()
            // Updates the cached profile so that screens reading currentProfile() see the new name
            // without reloading it.
            viewModel.currentProfile()?.name=name
            FragmentNavigator.goBack(this)
        },{
            showError(context,it)
            hideLoading()
        })

    }



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater,container,savedInstanceState)

        binding = EditRingNameBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped here so that later listener callbacks using binding?. do nothing instead of
        // touching a destroyed view.
        binding = null
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }
}
