/*
 * Shows the second of six pairing steps in PairActivity's content frame. Its next button replaces
 * it with InputWifiNameFragment, its help button opens a bottom sheet with this step's help text,
 * and its head-bar cancel hands over to PairActivity.actionForCancel. Unlike step one, it keeps no
 * state beyond its view binding, which is valid only between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310

import ad.FragmentNavigator
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.R
import com.belvivik.android.store.appmodule.activity.BaseFragment
import mc.Pair2Binding

class Pair2Fragment : BaseFragment() {
    private var _binding: Pair2Binding? = null
    private val binding get() = _binding!!

    companion object {
        fun newInstance() : Pair2Fragment = Pair2Fragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = Pair2Binding.inflate(inflater, container, false)

        setupView()
        setupListener()

        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    private fun setupView() {
        val rootView = binding.root
        // The cast requires the host to be PairActivity; any other host throws on cancel.
        setupHeadBarWhite(rootView, "Step 2 of 6", cancel = getString(R.string.dialog_action_cancel), onCancel = { _, _ ->
            (activity as PairActivity).actionForCancel()
        })
    }

    private fun setupListener() {
        binding.nextButton.setOnClickListener {
            goNext()
        }
        binding.helpButton.setOnClickListener {
            goHelpDialog()
        }
    }

    private fun goNext() {
        // Swaps in the Wi-Fi name step in the same content frame.
        FragmentNavigator.replace(parentFragmentManager, InputWifiNameFragment.newInstance(), R.id.contentFrame)
    }

    private fun goHelpDialog() {
        // Returns without showing anything when the fragment is not attached to a context.
        val theme = context ?: return
        val dialog = MaterialDialog(theme, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(R.layout.bottom_sheet_onboard_default)
        val contentView = dialog.view
        val subTitle = contentView.findViewById<TextView>(R.id.subTitle)
        // The sheet layout's subtitle is forced to black before its text is set to the step-two
        // help string.
        subTitle.setTextColor(Color.BLACK)

        val noBtn = contentView.findViewById<MaterialButton>(R.id.noBtn)

        subTitle.text = this.getText(R.string.y0310_step_2_help)

        noBtn.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }
}
