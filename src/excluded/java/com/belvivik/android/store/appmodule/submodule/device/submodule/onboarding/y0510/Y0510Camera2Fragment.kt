/*
 * Runs the second screen of the Y0510 camera flow, with the same title, cancel action and help
 * sheet pattern as the first screen. Unlike that screen, Next needs no token check and always
 * replaces this fragment with Y0510Camera3Fragment in contentFrame. View binding is valid only
 * between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0510

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.other.widget.HintRecyclerView
import databinding.Y0510Camera2Binding
import helper.FragmentNavigator
import res.IdRes
import res.LayoutRes
import res.StringRes

class Y0510Camera2Fragment : BaseFragment() {

    companion object {
        fun create() = Y0510Camera2Fragment()
    }

    private var _binding: Y0510Camera2Binding? = null
    /**
     * Throws if read outside the onCreateView to onDestroyView window.
     */
    private val binding: Y0510Camera2Binding get() = _binding!!

    override fun initViews() {

        title = getString(StringRes.y0510_title_2)

        actionText = getString(StringRes.dialog_action_cancel)
    }

    override fun initListeners() {
        // Cancel is handed to the host activity, which must be a Y0510CameraActivity or the cast
        // throws.
        setActionListener {
            val activity = activity as Y0510CameraActivity
            activity.actionForCancel()
        }

        binding.nextBtn.setOnClickListener {
            goNext()
        }

        binding.helpBtn.setOnClickListener {
            goHelpDialog()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = Y0510Camera2Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {

        // Cleared so the fragment keeps no view references after its view is gone.
        _binding = null

        super.onDestroyView()
    }

    private fun goHelpDialog() {
        val context = context ?: return
        // Does nothing when detached; otherwise shows the common hint sheet with this screen's two
        // step texts.
        val dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(LayoutRes.bottom_sheet_common_hint)
        val view = dialog.view
        val hintRv = view.findViewById<HintRecyclerView>(IdRes.hintRv)
        val finishBtn = view.findViewById<MaterialButton>(IdRes.finishBtn)

        hintRv.setDate(listOf(
            resources.getString(StringRes.y0510_step_2_2),
            resources.getString(StringRes.y0510_step_2_3)
        ))

        finishBtn.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun goNext() {
        // Replaces, not adds, so only one step fragment occupies contentFrame at a time.
        with(parentFragmentManager) {
            FragmentNavigator.replaceFragment(this, Y0510Camera3Fragment.create(), IdRes.contentFrame)
        }
    }
}
