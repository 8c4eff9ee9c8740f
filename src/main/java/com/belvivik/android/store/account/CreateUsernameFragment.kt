/*
 * Lets the user pick a display name and, once the server accepts it, opens the main screen and
 * closes the current activity. The view binding lives only between onCreateView and onDestroyView.
 * onViewCreated sets the title, keeps a characters-left tip in sync with the input and wires the
 * save button to save. save sends the name as typed on an IO thread, handles the result on the
 * main thread behind a loading indicator, and adds the subscription to mDisposables.
 */
package com.belvivik.android.store.account

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.CreateUsernameBinding
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.User
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.AccountApi
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.onTextChanged
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CreateUsernameFragment : BaseFragment() {

    private var _binding: CreateUsernameBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so use it only while the view
     * exists.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater,container,savedInstanceState)
        _binding = CreateUsernameBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here stops the fragment from holding the destroyed view hierarchy.
        _binding = null
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.sign_up_title))
        binding.etUsername.onTextChanged {
            // The tip shows 20 minus the current length, e.g. 7 typed characters gives 13; the
            // value is not clamped here, so longer input yields a negative number.
            binding.tvInputTip.text = String.format(getString(StringResources.account_name_limit), 20 - it.length)
        }

        binding.btnSave.setOnClickListener {
            save()
        }

    }

    private fun save(){
        val name = binding.etUsername.text?.toString()
        // Null, empty or whitespace-only input shows a hint toast and makes no request.
        if (name?.isNotBlank() == true){
            AccountApi
                .updateProfile(mapOf("name" to name))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .showLoadingHUD(requireContext())
                .checkError()
                .collectError()
                .subscribe({
                    // The cached current user, if one exists, takes the new name before the main
                    // screen starts and this activity finishes.
                    User.current?.username = name
                    MainActivity.start(context, arguments)
                    activity?.finish()
                },{
                    // Errors that reach here, after checkError and collectError, are shown as a
                    // toast and the user stays on this screen.
                    showErrorToast(context, it)
                }).addToComposite(mDisposables)
        }else{
            showToast(context, getString(StringResources.update_device_name_tips))
        }
    }
}
