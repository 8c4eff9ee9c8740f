/*
 * First screen of a camera onboarding flow: it shows a step image, and its continue button moves
 * to the next step once the activity-scoped view model holds a device token. If no token is
 * cached, it shows a loading state and asks the view model to create one. On failure it shows an
 * error dialog whose confirm action opens the dashboard, then finishes the host activity after a
 * short delay. Cancel and help follow the same pattern as the other steps.
 */
package com.belvivik.android.store.devices.onboarding.y0310

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import app.ui.binding.PairBinding
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator

class Y0310Camera1Fragment : BaseFragment() {

    companion object {
        fun newInstance() = Y0310Camera1Fragment()
    }

    /**
     * Holds the view binding only between onCreateView and onDestroyView; it is null outside that
     * window.
     */
    private var _binding: PairBinding? = null
    /**
     * Throws a NullPointerException if read while no view exists, so only use it from
     * view-lifecycle callbacks.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the host activity, so every fragment in that activity shares the token state.
     */
    private val pairViewModel: Y0310CameraViewModel by activityViewModels()
    /**
     * Used only by finishSelf to post the delayed finish on the main thread.
     */
    private var mHandler : Handler? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = PairBinding.inflate(inflater, container, false)
        mHandler = Handler(Looper.getMainLooper())
        return binding.root
    }

    override fun onDestroy() {
        // Drops any pending finish callback so it does not run after the fragment is destroyed.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    private fun finishSelf(){
        // Finishes the host activity 200 ms after the dashboard has been started.
        mHandler?.postDelayed({
            activity?.finish()
        }, 200)
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0310_title_1))

        setActionText(getString(StringResources.dialog_action_cancel))

        binding.image.setImageResource(DrawableIds.ic_on_boarding_camera310_step1)

    }

    override fun initListeners() {
        // Assumes the host is Y0310CameraActivity; any other host makes this cast throw.
        setActionListener {
            (activity as Y0310CameraActivity).actionForCancel()
        }

        binding.continueButton.setOnClickListener {
            // A token already in the shared view model is reused, so no request is made.
            if(pairViewModel.deviceTokenInfo!=null){
                goNext()
            }else{
                // Clears earlier view-model work before the new token request starts.
                pairViewModel.clearDisposables()
                showLoading()
                // The first callback moves to step two and the second shows the error dialog, and
                // each then hides the loading indicator; the third callback does nothing here.
                pairViewModel.createToken(
                    {
                        goNext()
                        hideLoading()
                    },
                    {
                        actionForNoToken()
                        hideLoading()
                    },{}
                )
            }
        }
        binding.bottomContent.setOnClickListener {
            goHelpDialog()
        }
    }

    private fun goHelpDialog(){
        context?.let{
            // Bottom sheet that shows this step's help text in black, with a button that only
            // dismisses it.
            MaterialDialog(it, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
                customView(LayoutResources.bottom_sheet_onboard_default)
                val subTitle = view.findViewById<TextView>(ViewIds.subTitle)
                subTitle.setTextColor(Color.BLACK)
                val no = view.findViewById<MaterialButton>(ViewIds.noBtn)
                subTitle.text = getText(StringResources.y0310_step_1_help)
                no.setOnClickListener {
                    dismiss()
                }
            }
        }

    }

    internal fun goNext(){
        // Swaps step two into contentFrame in place of this fragment.
        FragmentNavigator.replaceFragment(
        parentFragmentManager, Y0310Camera2Fragment.newInstance(), ViewIds.contentFrame)
    }

    internal fun actionForNoToken(){
        context?.let{
            // The dialog shows only a message and an OK button, and pressing OK goes to the
            // dashboard.
            DialogUtils.createDialog(it,null,getString(StringResources.something_wrong),null,
                getString(StringResources.dialog_action_ok),null,{
                    gotoDashboard()
                },null,null,false,false,false)
        }
    }

    private fun gotoDashboard(){
        // Starts the main screen first; finishSelf then closes this flow after its delay.
        MainActivity.start(context)
        finishSelf()
    }
}
