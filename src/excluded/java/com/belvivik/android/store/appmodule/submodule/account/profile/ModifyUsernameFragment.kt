/*
 * Edits the account's display name through a view binding. The field is prefilled with the cached
 * username, and a counter shows how many of 20 characters are left. Saving sends the name to the
 * server and updates the cached User on success. An unchanged name closes the screen without a
 * request.
 */
package com.belvivik.android.store.appmodule.submodule.account.profile

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.User
import com.belvivik.android.store.network.http.service.UserService
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showTips
import com.belvivik.android.wuuklib.util.setTextChangeListener
import databinding.ModifyUsernameBinding
import dialog.FragmentNavigator2
import dialog.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import res.StringRes
import rxutil.withErrorHandling
import rxutil.withLoading
import rxutil.withResponseCheck

class ModifyUsernameFragment : BaseFragment() {

    /**
     * _binding lives only between onCreateView and onDestroyView, and binding throws if it is read
     * outside that span.
     */
    private var _binding: ModifyUsernameBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = ModifyUsernameBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view hierarchy when the view is destroyed while the
        // fragment itself may remain.
        _binding = null
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ToolbarHelper.setTitle(this, getString(StringRes.account_name_title))

        // Show how many of the 20 allowed characters remain
        binding.usernameEt.setTextChangeListener {
            // For "Anna" the counter reads 16. Nothing here stops it going below zero for longer
            // text.
            binding.limitTv.text = String.format(getString(StringRes.account_name_limit), 20 - it.length)
        }

        binding.usernameEt.setText(User.current?.username)
        binding.saveBtn.setOnClickListener {
            save()
        }
    }

    private fun save() {
        val username = binding.usernameEt.text?.toString()
        if (username.isNullOrBlank()) {
            showTips(context, getString(StringRes.update_device_name_tips))
            return
        }
        if (username == User.current?.username) {
            FragmentNavigator2.popBack(this)
            return
        }

        // Only the "name" key is sent, and the cached username is updated after the server accepts
        // it, not before.
        UserService.updateProfile(mapOf("name" to username))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(requireContext())
            .withResponseCheck()
            .withErrorHandling()
            .subscribe({
                // The cached User is changed in place, so later reads of User.current, such as the
                // prefill above, show the new name.
                User.current?.username = username

                FragmentNavigator2.popBack(this)
            }, {
                showError(context, it)
            })
            .addTo(mDisposables)
    }
}
