/*
 * Lets the signed-in user change their display name. The field starts with the cached User's name,
 * a tip counts down the characters left as the user types, and the save button runs save(). save()
 * rejects blank input with a toast and leaves without a request when the name is unchanged.
 * Otherwise it sends the name to AccountApi.updateProfile, and only after that succeeds is the
 * cached User updated and the screen popped. The view binding exists only between onCreateView and
 * onDestroyView.
 */
package com.belvivik.android.store.account.profile

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.ModifyUsernameBinding
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.User
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.AccountApi
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.onTextChanged
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ModifyUsernameFragment : BaseFragment() {

    private var _binding: ModifyUsernameBinding? = null
    /**
     * Non-null access to _binding. The !! throws if it is read before onCreateView or after
     * onDestroyView, so nothing that can outlive the view should use it.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = ModifyUsernameBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.account_name_title))
        // For example, a 5-character name such as "alice" puts 15 into the account_name_limit
        // format string.
        binding.usernameEt.onTextChanged { newUsername ->
            // Shows how many of the 20 allowed characters are left
            binding.inputTipTv.text = String.format(
                getString(StringResources.account_name_limit),
                20 - newUsername.length
            )
        }
        binding.usernameEt.setText(User.getCurrent()?.username)
        binding.saveBtn.setOnClickListener {
            save()
        }
    }

    private fun save() {
        val username = binding.usernameEt.text?.toString()
        // isNullOrBlank treats all-whitespace input such as "   " as empty. A name that is not
        // blank is sent exactly as typed, with no trimming.
        if (username.isNullOrBlank()) {
            showToast(context, getString(StringResources.update_device_name_tips))
            return
        }
        // Comparing against the cached name avoids a network call when nothing changed; the user
        // is simply sent back.
        if (username == User.getCurrent()?.username) {
            this.popBackStackIfAdded()
            return
        }
        val disposable = AccountApi.updateProfile(
            mapOf(
                "name" to username
            )
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .extractData()
            .subscribe({
                // Updating the cached User keeps the profile screen in step, because
                // ProfileFragment reads the name from User.getCurrent() when its view is built
                // again after this pop.
                User.getCurrent()?.username = username
                this.popBackStackIfAdded()
            }, {
                showErrorToast(context, it)
            })
        disposable.addToComposite(mDisposables)
    }
}
