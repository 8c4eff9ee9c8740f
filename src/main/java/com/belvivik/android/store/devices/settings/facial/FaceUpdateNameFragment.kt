/*
 * Lets the user rename the face profile held by the activity-scoped FacialRecViewModel. The view
 * fills the text field from the cached profile, and a text watcher shows a hint when the name
 * grows too long. Saving checks the same byte limit, shows a loader and calls updateName. Success
 * writes the new name into the cached profile and leaves the screen; failure shows an error toast.
 */
package com.belvivik.android.store.devices.settings.facial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.onTextChanged
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import app.ui.binding.FragmentFaceUpdateNameBinding

class FaceUpdateNameFragment : BaseFragment() {

    companion object {
        const val TAG = "FaceRecordDesFragment"
    }

    /**
     * Set in onCreateView and cleared in onDestroyView so the fragment holds no view after it is
     * destroyed; every use goes through safe calls.
     */
    private var binding: FragmentFaceUpdateNameBinding? = null
    /**
     * Scoped to the activity, so the faceProfile set by another screen is the one read and changed
     * here.
     */
    private val viewModel: FacialRecViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val _binding = FragmentFaceUpdateNameBinding.inflate(inflater, container, false)
        binding = _binding
        return _binding.rootView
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
        binding?.saveBtn?.setOnClickListener { saveName() }
        // The name may be at most 32 bytes long in UTF-8
        binding?.nameEt?.onTextChanged {
            // The limit counts bytes, not characters: ten three-byte characters (30 bytes) pass,
            // but eleven (33 bytes) show the hint.
            if (it.toByteArray().size > 32) {
                binding?.hintTv?.isVisible = true
            } else {
                binding?.hintTv?.isVisible = false
            }
        }
    }

    private fun initView() {
        setNavigationBarTitle(getString(StringResources.facial_recognition_name))
        binding?.nameEt?.let {
            val faceProfile = viewModel.faceProfile
            it.setText(faceProfile?.name)
        }
    }

    private fun saveName() {
        // Without a cached profile or its id, tapping save does nothing.
        val faceProfile = viewModel.faceProfile ?: return
        val faceProfileId = faceProfile.id ?: return
        val newName = binding?.nameEt?.text.toString()
        // The hint does not stop typing, so the limit is checked again before sending.
        if (newName.toByteArray().size > 32) {
            val message = getString(StringResources.facial_recognition_tips7)
            toast(message)
            return
        }

        showLoading()
        viewModel.updateName(faceProfileId, newName, {
            hideLoading()
            // Updates the shared cached profile so other screens see the new name without
            // reloading it.
            viewModel.faceProfile?.name = newName
            popBackStackIfAdded()
        }, {
            showErrorToast(context, it)
            hideLoading()
        })
    }
}
