/*
 * Runs the first screen of a step-by-step flow hosted by Y0310CameraActivity. It sets the title
 * and a cancel action, and opens a help bottom sheet. On continue it makes sure the
 * activity-scoped Y0310CameraViewModel holds a device token, fetching one if needed, and then
 * swaps this screen for Y0310Camera2Fragment. If the fetch fails, a dialog that cannot be
 * dismissed sends the user to MainActivity and finishes the activity after a short delay. The view
 * binding exists only between onCreateView and onDestroyView, while the handler lives until
 * onDestroy.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import databinding.Y0310Camera1Binding
import res.R
import util.DialogHelper
import util.FragmentNavigator

class Y0310Camera1Fragment: BaseFragment() {
    companion object {
        fun create(): Y0310Camera1Fragment {
            return Y0310Camera1Fragment()
        }
    }

    private var _binding: Y0310Camera1Binding? = null
    /**
     * Throws if it is read before onCreateView or after onDestroyView, so listeners must only
     * touch it while the view exists.
     */
    private val binding: Y0310Camera1Binding
        get() = _binding!!

    private var handler: Handler? = null
    /**
     * Scoped to the hosting activity, so a token fetched here stays visible to later steps hosted
     * by the same activity.
     */
    private val pairViewModel: Y0310CameraViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = Y0310Camera1Binding.inflate(inflater,container,false)
        // Main-looper handler whose only use is the delayed finish in finishSelf.
        handler = Handler(Looper.getMainLooper())
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Dropping every pending message cancels a finish that finishSelf posted, if the fragment
        // is destroyed within its 200 ms delay.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        super.onDestroy()
    }

    override fun initViews() {
        this.setTitle(getString(R.string.y0310_title_1))

        this.setActionText(getString(R.string.dialog_action_cancel))
    }

    override fun initListeners() {
        // The host must be Y0310CameraActivity, or this cast throws.
        this.setActionListener {
            (activity as Y0310CameraActivity).actionForCancel()
        }
        binding.nextBtn.setOnClickListener{ // 繼續
            // A cached token skips the network call and the loading indicator.
            if (pairViewModel.deviceTokenInfo!=null) {
                goNext()
            }else {
                pairViewModel.clearDisposables()
                showLoading()
                // Both callbacks hide the loading indicator: success moves to the next step, and
                // failure shows the error dialog.
                pairViewModel.fetchDeviceToken(success = {
                    goNext()
                    hideLoading()
                },failure = {
                    this.actionForNoToken()
                    hideLoading()
                }){}
            }
        }
        binding.helpBtn.setOnClickListener{ // help
            this.goHelpDialog()
        }
    }

    internal fun actionForNoToken() {
        // Returns without a dialog if the fragment is no longer attached. The dialog cannot be
        // cancelled, so OK is the only way out.
        DialogHelper.showDialog(context?: return,
            message = this@Y0310Camera1Fragment.getString(R.string.something_wrong),
            positiveText = this@Y0310Camera1Fragment.getString(R.string.dialog_action_ok),
            onPositive = {
                gotoDashboard()
            },
            cancelable = false,
            cancelOnTouchOutside = false)
    }

    private fun goHelpDialog() {
        val dialog = MaterialDialog(context?: return,BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(R.layout.bottom_sheet_onboard_default)

        val layout = dialog.view

        val textView = layout.findViewById<TextView>(R.id.subTitle)
        textView.setTextColor(Color.BLACK);
        val button = layout.findViewById<MaterialButton>(R.id.noBtn)
        // getText keeps any styling in the resource, which getString would drop.
        textView.text = getText(R.string.y0310_step_1_help)
        button.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    internal fun goNext() {
        FragmentNavigator.replace(parentFragmentManager,Y0310Camera2Fragment.create(),R.id.contentFrame)
    }

    private fun gotoDashboard() {
        MainActivity.launch(this.context)
        this.finishSelf()
    }

    private fun finishSelf() {
        // If onDestroy has already cleared the handler, nothing is posted and the activity is not
        // finished here.
        handler?.postDelayed({
            activity?.finish()
        }, 200)
    }
}
