/*
 * Second camera-pairing step, where pressing next either goes straight on to the third step or
 * first fetches a token and waits for the device to connect. The view model is scoped to the host
 * activity, so its token and device fields are shared with the other pairing screens. A loading
 * indicator is shown before the token request and hidden in whichever failure or success callback
 * ends the chain. The help button opens a bottom sheet with a hint, and the action button hands
 * cancelling to the host activity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0410

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showMessage
import databinding.FragmentCameraPair2Binding
import res.R
import navigation.FragmentNavigator

class CameraPair2Fragment : BaseFragment() {
    /**
     * Obtained from the activity's view model store, so every fragment of this activity sees the
     * same instance and its state outlives fragment replacement.
     */
    private val viewModel: CameraPairViewModel by activityViewModels()

    // Requests a token for the device, then binds the camera once it arrives.
    private fun createToken(device: Device?) {
        // The indicator stays up through both the token request and the P2P wait; only the token
        // error callback or bindCamera's callbacks hide it.
        showLoading()
        viewModel.requestToken(device!!.sn, {
            bindCamera(device)
        }, {
            hideLoading()
            showMessage(context, "$it")
        })
    }

    private fun goHelpStep() {
        val ctx = context ?: return

        // WRAP_CONTENT sizes the sheet to the shared onboarding layout, whose subtitle is filled
        // with this step's hint text.
        val bottomDialog = MaterialDialog(ctx, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(R.layout.bottom_sheet_onboard_default)
        val v = bottomDialog.view
        val tv_subtitle: TextView = v.findViewById(R.id.subTitle)
        val tv_continue: MaterialButton = v.findViewById(R.id.noBtn)
        tv_subtitle.text = getText(R.string.camera_step_1_4)
        // The button only dismisses the sheet; nothing else happens on close.
        tv_continue.setOnClickListener { bottomDialog.dismiss() }
        bottomDialog.show()
    }

    private fun goNext() {
        FragmentNavigator.replaceFragment(parentFragmentManager, CameraPair3Fragment.create(), R.id.contentFrame)
    }

    override fun initListeners() {
        // The cast requires the host to be CameraPairActivity; any other host throws
        // ClassCastException when the action is pressed.
        setActionListener {
            (activity as CameraPairActivity).actionForCancel()
        }

        binding.nextBtn.setOnClickListener {
            // Null tokenInfo means no token is held yet, so the first press runs the token and
            // binding chain; once the view model holds a token, later presses skip straight to
            // step three.
            if (viewModel.tokenInfo == null) {
                createToken(viewModel.mBindCamera)
            } else {
                goNext()
            }
        }

        binding.helpBtn.setOnClickListener {
            goHelpStep()
        }
    }

    override fun initViews() {
        setTitle(getString(R.string.camera_title_2))
        setActionText(getString(R.string.dialog_action_cancel))
    }

    private var _binding: FragmentCameraPair2Binding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding: FragmentCameraPair2Binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCameraPair2Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding lets the old view tree be collected while the fragment itself may
        // live on.
        _binding = null
    }

    private fun bindCamera(device: Device) {
        // Success advances to step three; on failure the user stays here and can press next again.
        viewModel.observeP2PStatus(device, {
            hideLoading()
            goNext()
        }, {
            hideLoading()
            showError(context, it)
        })

    }

    companion object {
        @JvmField
        val TAG = "CameraPair1Fragment"

        fun create(): CameraPair2Fragment {
            return CameraPair2Fragment()
        }
    }
}
