/*
 * Shows a dialog that cannot be cancelled. Its OK button runs the callback given to setCallBack,
 * then dismisses the dialog.
 */
package com.belvivik.android.store.devices.onboarding

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.belvivik.android.store.StyleResources
import app.ui.binding.NotHaveBsDialogBinding

class ConfirmDialog(context: Context) : Dialog(context, StyleResources.TransparencyDialog) {

    private var binding: NotHaveBsDialogBinding? = null

    /**
     * Must be set before OK is tapped, because reading an unset lateinit makes the click throw.
     */
    private lateinit var callBack: () -> Unit

    fun setCallBack(listener: () -> Unit) {
        this.callBack = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NotHaveBsDialogBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        // Back presses and touches outside do not dismiss it.
        setCancelable(false)
        bindListeners()
    }

    private fun bindListeners() {
        binding?.apply {
            okBtn?.setOnClickListener {
                callBack.invoke()
                dismiss()
            }
        }
    }

}
