/*
 * First BA530 onboarding screen: it shows a step image and, on continue, makes sure the
 * activity-shared view model holds a device token before swapping in the step-two fragment. If the
 * token request fails, a non-cancelable message appears whose action opens the dashboard and
 * finishes the activity after a delay. Cancel goes to the host activity and help opens a bottom
 * sheet.
 */
package com.belvivik.android.store.devices.onboarding.ba530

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
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import app.ui.binding.PairBinding

class BA530Camera1Fragment : BaseFragment() {

    /**
     * Scoped to the host activity, so a token fetched here outlives this fragment and is shared
     * with any fragment asking for the same activity-scoped model.
     */
    private val pairViewModel: BA530CameraViewModel by activityViewModels()


    private var _binding: PairBinding? = null

    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private inline val binding get() = _binding!!

    /**
     * Created in onCreateView and cleared in onDestroy; while null, finishSelf posts nothing.
     */
    private var mHandler: Handler? = null

    override fun initViews() {
        setTitle(getString(StringResources.y0310_title_1))
        setActionText(getString(StringResources.dialog_action_cancel))
        binding.image.setImageResource(DrawableIds.ic_on_boarding_ba530_step1)
    }

    override fun initListeners() {
        // Casts the host to BA530CameraActivity, so this throws if the fragment sits in any other
        // activity.
        setActionListener {
            (this.activity as BA530CameraActivity).actionForCancel()
        }
        binding.continueButton.setOnClickListener {
            // A device token is needed before moving on; request one if there is none yet
            if (pairViewModel.deviceTokenInfo != null) {
                goNext()
                return@setOnClickListener
            }

            pairViewModel.clearDisposables()
            showLoading()
            // Three callbacks: success navigates and then hides the spinner, error shows the
            // no-token dialog and then hides it, and the third does nothing.
            pairViewModel.createToken({
                goNext()
                hideLoading()
            }, { _ ->
                actionForNoToken()
                hideLoading()
            }, {
            })
        }
        binding.bottomContent.setOnClickListener {
            goHelpDialog()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = PairBinding.inflate(inflater, container, false)
        mHandler = Handler(Looper.getMainLooper())
        return binding.root
    }

    override fun onDestroy() {
        // Drops any pending delayed finish so it cannot run after destruction.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }


    fun actionForNoToken() {
        // Skipped when detached; otherwise shown with cancelable and cancelOnTouchOutside off,
        // leaving OK, which opens the dashboard, as the exit.
        context?.let {
            DialogUtils.showMessageDialog(it, message = getString(StringResources.something_wrong), actionText = getString(StringResources.dialog_action_ok), action = {
                gotoDashboard()
            }, cancelable = false, cancelOnTouchOutside = false)
        } ?: return

    }

    private fun gotoDashboard() {
        MainActivity.start(context)
        finishSelf()
    }

    fun goNext() {
        FragmentNavigator.replaceFragment(parentFragmentManager, BA530Camera2Fragment.create(), ViewIds.contentFrame)
    }

    /**
     * Finishes the host activity after a short delay.
     */
    private fun finishSelf() {
        // The delay is 200 ms, and the activity is read when the post runs, so a fragment detached
        // by then finishes nothing.
        mHandler?.postDelayed({
            activity?.finish()
        }, 200)
    }

    private fun goHelpDialog() {
        // Without a context nothing shows; otherwise builds a wrap-content bottom sheet from the
        // shared onboarding layout with the step-one help text in black and a no button that
        // dismisses it.
        context?.let {
            BottomSheet(LayoutMode.WRAP_CONTENT).let { layoutMode ->
                MaterialDialog(it, layoutMode).customView(viewRes = LayoutResources.bottom_sheet_onboard_default).let { dialog ->
                    val customView = dialog.view
                    customView.findViewById<TextView>(ViewIds.subTitle).apply {
                        setTextColor(Color.BLACK)
                    }.let { subTitle ->
                        customView.findViewById<MaterialButton>(ViewIds.noBtn).let { noButton ->
                            subTitle.setText(getText(StringResources.y0310_step_1_help))
                            noButton.setOnClickListener {
                                dialog.dismiss()
                            }
                            dialog.show()
                        }
                    }
                }
            }
        }
    }




    companion object {
        fun create(): BA530Camera1Fragment = BA530Camera1Fragment()
    }
}
