/*
 * Shows a confirmation dialog for an incoming device share and sends the user's answer to the
 * server. showDialog inflates a custom view, formats the share's email into the tips text, and
 * wires the deny and accept buttons to respond. respond closes the dialog and calls
 * DeviceApi.respondToShare with the share's sn and the answer. On success after an accept, it
 * publishes that sn through StoreViewModelHolder.addedDeviceSn, and failures show an error toast.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.DeviceShare
import com.belvivik.android.store.model.globalDisposables
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.showErrorToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The constructor is public, but the companion's show builds an instance and displays it in one
 * step.
 */
class DeviceShareDialog(
        val context: Context,
        val share: DeviceShare) {

    companion object {
        fun show(context: Context, share: DeviceShare) {
            DeviceShareDialog(context, share).showDialog()
        }
    }

    /**
     * Null until showDialog assigns it; respond reads it to close the dialog once a button is
     * pressed.
     */
    private var materialDialog: MaterialDialog? = null

    private fun showDialog() {
        materialDialog = DialogUtils.createDialog(
                context,
                customView = View.inflate(context, LayoutResources.view_dialog_share_device, null).apply {
                    val digestTv = findViewById<TextView>(ViewIds.messageTv)
                    val digest = context.getString(StringResources.device_sharing_tips)
                    digestTv.text = String.format(digest, share.email)
                    findViewById<Button>(ViewIds.denyBtn).setOnClickListener { respond(false) }
                    findViewById<Button>(ViewIds.acceptBtn).setOnClickListener { respond(true) }
                }
        )
    }

    private fun respond(accepted: Boolean) {
        materialDialog?.dismiss()
        // The request runs on the io scheduler and its result comes back on the main thread, where
        // the HUD, the toast and the value update run. The subscription goes to globalDisposables,
        // not to this dialog.
        DeviceApi.respondToShare(share.sn, accepted)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .showLoadingHUD(context)
                .checkError()
                .collectError()
                .subscribe({
                    // A denial still reaches the server but changes nothing locally.
                    if (accepted) {
                        StoreViewModelHolder.addedDeviceSn.value = share.sn
                    }
                }, {
                    showErrorToast(context, it)
                }).addToComposite(globalDisposables)
    }
}
