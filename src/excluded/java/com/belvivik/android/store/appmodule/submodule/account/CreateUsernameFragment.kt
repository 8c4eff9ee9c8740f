/*
 * Lets a user pick a username. A live counter shows how many of 20 characters remain, and Save
 * sends the name as a profile update. On success the cached current user takes the new name, the
 * main screen is started with this fragment's arguments, and the hosting activity finishes.
 */
package com.belvivik.android.store.appmodule.submodule.account

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import com.belvivik.android.store.base.BaseFragmentNew
import com.belvivik.android.store.model.bean.User
import com.belvivik.android.store.network.http.service.UserService
import com.belvivik.android.store.other.util.TitleUtils
import com.belvivik.android.store.other.util.showHudError
import com.belvivik.android.store.other.util.showHudMessage
import com.belvivik.android.wuuklib.util.setTextChangeListener
import helpers.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import res.R
import rxutils.checkResponse
import rxutils.handleError
import rxutils.withHud

/**
 * Create username by new account
 */
class CreateUsernameFragment : BaseFragmentNew(R.layout.fragment_create_username) {
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TitleUtils.setTitle(this,getString(R.string.sign_up_title))
        val edit_text = view.findViewById<EditText>(R.id.et_username)
        // Counts down from 20 on every change, so 7 typed characters show 13. The value is
        // formatted into the account_name_limit string.
        edit_text.setTextChangeListener { input ->
            view.findViewById<TextView>(R.id.tv_input_tip).text =
                String.format(getString(R.string.account_name_limit), 20 - input.length)
        }
        view.findViewById<Button>(R.id.btn_save).setOnClickListener {
            save()
        }


    }

    private fun save() {
        // Is null when the fragment has no view, and the blank check below treats that like empty
        // input. After that check, name is a non-null String.
        val name = view?.findViewById<EditText>(R.id.et_username)?.text?.toString()
        if (name.isNullOrBlank()) {
            showHudMessage(context, getString(R.string.update_device_name_tips))
            return
        }
        // The subscription joins the fragment's disposables, and errors go to showHudError instead
        // of the success path.
        UserService.updateProfile(mapOf("name" to name))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withHud(requireContext()).checkResponse()
            .handleError()
            .subscribe({
                User.getCurrent()?.username = name
                MainActivity.start(getContext(),arguments)
                activity?.finish()
            }, { e ->
                showHudError(context, e)
            }).addTo(disposables)
    }
}
