/*
 * Runs the first step of chime pairing, sharing ChimePairViewModel with its activity. Loading data
 * requests a pairing token, the title and a cancel action are set, and the continue button is
 * enabled only while the agreement box is checked. Continue moves to ChimePair2Fragment in
 * contentFrame once a token exists, retrying the token request with a loading indicator when none
 * is held yet. The more button opens a bottom sheet with help text.
 */
package com.belvivik.android.store.devices.onboarding.b0210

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
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator
import app.ui.binding.ChimePairBinding

class ChimePair1Fragment : BaseFragment() {
    private var _binding: ChimePairBinding? = null
    private val binding get() = _binding!!

    private val mChimePairViewModel: ChimePairViewModel by activityViewModels()

    private fun goHelpStep2() {
        //show Bottom sheet here
        context?.let {
            // Nothing is shown when the fragment has no context; the sheet inflates the shared
            // onboarding layout and this step sets its subtitle.
            val dialog = MaterialDialog(it, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(viewRes = LayoutResources.bottom_sheet_onboard_default)

            val customView = dialog.getCustomView()
            val subTitle = customView.findViewById<TextView>(ViewIds.subTitle)
            val noBtn = customView.findViewById<MaterialButton>(ViewIds.noBtn)
            subTitle.text = getText(StringResources.chime_step_1_4)

            noBtn.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }
    }


    fun goNext() {
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            ChimePair2Fragment.create,
            ViewIds.contentFrame
        )

    }

    override fun loadDatas() {
        // Started without callbacks, so the outcome is seen only later through tokenInfo when
        // continue is pressed.
        mChimePairViewModel.createToken()

    }

    override fun initViews() {
        this.setTitle(getString(StringResources.chime_title_step_1))

        this.setActionText(getString(StringResources.dialog_action_cancel))

    }

    override fun initListeners() {
        // Casts the host to ChimePairActivity, so hosting this fragment in any other activity
        // throws ClassCastException.
        this.setActionListener {
            (activity as ChimePairActivity).actionForCancel()
        }

        binding.continueButton.setOnClickListener {
            if (mChimePairViewModel.tokenInfo != null) {
                goNext()
                return@setOnClickListener

            } else {

                // Before retrying, the view model's disposables are cleared; the first callback
                // hides loading and goes on, the second only hides loading so the user can press
                // again, and the third shows loading.
                mChimePairViewModel.clearDisposables()

                mChimePairViewModel.createToken({
                    hideLoading()
                    goNext()
                }, {
                    hideLoading()
                }, {
                    showLoading()
                })
            }
        }

        binding.moreButton.setOnClickListener {
            goHelpStep2()
        }

        binding.agreeCheckBox.setOnCheckedChangeListener { _, isChecked ->
            binding.continueButton.isEnabled = isChecked
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = ChimePairBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        const val TAG = "ChimePair1Fragment"

        fun create(): ChimePair1Fragment {
            return ChimePair1Fragment()
        }
    }
}
