/*
 * Second step of chime setup: it shows instructions, offers a help sheet, and on Next makes sure
 * the shared view model holds a device token and a connection before moving to
 * B0110Chime2Fragment. It reads the device chosen in B0110Chime0Fragment from the activity-scoped
 * B0110ChimeViewModel. If no token info is held, it repeats the same token-then-connect sequence
 * as that screen, and connects only after the token request succeeds. The cancel action is handed
 * to the host activity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.R
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showMessage
import com.belvivik.android.store.other.widget.HintRecyclerView
import databinding.B0110Chime1Binding

class B0110Chime1Fragment:BaseFragment() {
    private var _binding:B0110Chime1Binding?=null
    private val binding get() = _binding!!
    private val viewModel: B0110ChimeViewModel by activityViewModels()
    companion object{
        const val TAG = "CameraPair1Fragment"
        fun newInstance() = B0110Chime1Fragment()
    }

    override fun initViews() {
        setTitle(getString(R.string.b0110_title_1))
        setActionText(getString(R.string.dialog_action_cancel))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = B0110Chime1Binding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun initListeners() {
        setActionListener {
            (activity as B0110ChimeActivity).actionForCancel()
        }

        binding.nextBtn.setOnClickListener {
            // With no token info, the token and connection are requested again before advancing.
            // Otherwise it advances directly without reconnecting.
            if (viewModel.getDeviceTokenInfo()==null){
                createToken(viewModel.getDevice())
            }else{
                goNext()
            }
        }
        binding.helpBtn.setOnClickListener {
            goHelpStep()
        }
    }

    private fun goHelpStep(){
        // Returns without showing anything if the fragment is no longer attached to a context.
        val context = context?:return
        val dia = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(R.layout.bottom_sheet_common_hint)
        dia.apply {
            val hintRv = this.view.findViewById<HintRecyclerView>(R.id.hintRv)
            val finishBtn = this.view.findViewById<MaterialButton>(R.id.finishBtn)

            val resources = this@B0110Chime1Fragment.resources
            // The sheet shows exactly two hint lines in this order; finishBtn only dismisses it.
            val ss = listOf(resources.getString(R.string.b0110_step_1_5),
                resources.getString(R.string.b0110_step_1_6))
            hintRv.setDate(ss)
            finishBtn.setOnClickListener {
                dismiss()
            }
            show()
        }
    }

    private fun goNext(){
        toNextFragment(B0110Chime2Fragment.newInstance())
    }

    private fun createToken(device: Device?){
        showLoading()
        // The device comes from viewModel.getDevice(), so it must have been set by the previous
        // screen; a null device throws at device!!.
        viewModel.createDeviceToken(device!!.sn,
            onSuccess = {
                bindCamera(device)
            },
            onFailed = {
                hideLoading()
                showMessage(context,it.toString())
            }
        )
    }

    private fun bindCamera(device: Device){
        // Unlike the list screen, every successful connection goes to B0110Chime2Fragment
        // regardless of device type.
        viewModel.connectDevice(device, {
            hideLoading()
            goNext()
        },{
            hideLoading()
            showError(context, it)
        })
    }
}
