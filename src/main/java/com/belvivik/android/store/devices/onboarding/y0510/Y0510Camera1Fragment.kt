/*
 * Runs the first step of the Y0510 camera onboarding flow. The Continue button moves on only once
 * the activity-scoped Y0510CameraViewModel holds a token: it reuses an existing tokenInfo, or
 * requests one while a loading indicator is shown. On success the content frame switches to
 * Y0510Camera2Fragment. On failure a dialog offers a route back to MainActivity, and the activity
 * then finishes after a short delay. The handler used for that delay exists from onCreateView
 * until onDestroy, and the help link opens a bottom sheet of hint strings.
 */
package com.belvivik.android.store.devices.onboarding.y0510

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.widget.HintRecyclerView
import app.ui.binding.PairBinding

class Y0510Camera1Fragment:BaseFragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView, so the fragment does not
     * keep its view after that view is destroyed.
     */
    private var _binding: PairBinding? = null
    /**
     * Throws a NullPointerException if used outside that window, for example from a callback that
     * arrives after onDestroyView.
     */
    private val binding: PairBinding get() = _binding!!

    /**
     * Shared with the host activity, so a token created here is still there after this fragment is
     * replaced by the next step.
     */
    private val pairViewModel: Y0510CameraViewModel by activityViewModels()

    companion object {
        fun newInstance(): Y0510Camera1Fragment {
            return Y0510Camera1Fragment()
        }
    }

    /**
     * Posts onto the main looper, and is used only by finishSelf to delay finishing the activity.
     */
    private var handler: Handler? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View  {
        _binding = PairBinding.inflate(inflater, container, false)
        handler = Handler(Looper.getMainLooper())
        return binding.root
    }

    override fun onDestroy() {
        // Passing null removes every pending callback and message, so a delayed finish cannot run
        // after the fragment is destroyed.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun initListeners() {
        // Assumes the host is Y0510CameraActivity; any other host makes this cast throw
        // ClassCastException.
        setActionListener { (activity as Y0510CameraActivity).actionForCancel() }

        binding.continueButton.setOnClickListener {
            // Reuse the existing token, otherwise request one before moving on
            if (pairViewModel.tokenInfo != null) {
                goNext()
            } else {
                // Calls clearDisposables on the view model before the token request is started.
                pairViewModel.clearDisposables()
                showLoading()
                // The first lambda runs on success, the second on failure and the third is empty;
                // the loading indicator shown above is hidden in both the success and failure
                // paths.
                pairViewModel.createToken(
                    {
                        goNext()
                        hideLoading()
                    },
                    {
                        actionForNoToken()
                        hideLoading()
                    },
                    {
                    })
            }
        }

        binding.bottomContent.setOnClickListener {
            goHelpDialog()
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0510_title_1))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    private fun actionForNoToken() {
        // Returns without showing anything if the fragment is no longer attached, such as when the
        // failure callback arrives after the user has left.
        val context = context ?: return
        val message = getString(StringResources.something_wrong)
        val positive = getString(StringResources.dialog_action_ok)
        val onPositive: (MaterialDialog) -> Unit = { gotoDashboard() }
        val otherButtonsViewVisibility = false
        val titleGone = false

        // The dialog has a single positive button, and tapping it goes to the dashboard and then
        // finishes this flow.
        DialogUtils.createDialog(context, message = message, positiveText = positive, onPositive = onPositive)

    }

    private fun finishSelf() {
        val delayMills = 200L
        // If onDestroy has already cleared the handler, this call is skipped and the activity is
        // not finished from here.
        handler?.postDelayed({
            activity?.finish()
        }, delayMills)
    }

    private fun goHelpDialog() {
        val context = context ?: return
        val bottomSheetDialog = context.let {
            MaterialDialog(it, BottomSheet(LayoutMode.WRAP_CONTENT))
                .customView(LayoutResources.bottom_sheet_common_hint)
        }
        val bottomSheetView = bottomSheetDialog.view
        val hintRv = bottomSheetView.findViewById<HintRecyclerView>(ViewIds.hintRv)
        val finishBtn = bottomSheetView.findViewById<MaterialButton>(ViewIds.finishBtn)
        // Fills the shared hint layout with this step's two hint strings.
        hintRv.setDate(listOf(resources.getString(StringResources.y0510_step_1_2), resources.getString(StringResources.y0510_step_1_3)))
        finishBtn.setOnClickListener { bottomSheetDialog.dismiss() }
        bottomSheetDialog.show()
    }

    private fun goNext() {
        // Replaces rather than adds, so this step's view is torn down when step 2 appears in
        // contentFrame.
        FragmentNavigator.replaceFragment(parentFragmentManager, Y0510Camera2Fragment.newInstance(), ViewIds.contentFrame)
    }

    private fun gotoDashboard() {
        val context = context
        MainActivity.start(context)
        finishSelf()
    }

}
