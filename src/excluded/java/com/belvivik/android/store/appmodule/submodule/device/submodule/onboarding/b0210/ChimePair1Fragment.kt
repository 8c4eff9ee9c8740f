/*
 * Shows the first step of chime pairing: a checkbox that enables Next, a help bottom sheet, and a
 * cancel action passed to the hosting ChimePairActivity. A BLE token is requested from the
 * activity-scoped ChimePairViewModel when data loads, and again on Next if none is held yet. Next
 * moves to ChimePair2Fragment in the content frame only once a token exists. The view binding is
 * valid only between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0210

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
import dialog.AppLogger
import dialog.FragmentNavigator
import databinding.FragmentChimePair1Binding
import res.R

/**
 * First step of the chime pairing flow.
 * Use the [ChimePair1Fragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ChimePair1Fragment : BaseFragment() {

    private var _binding: FragmentChimePair1Binding? = null

    private val binding get() = _binding!!

    /**
     * Shared with the activity, so the token created here is the one later pairing steps read.
     */
    private val mChimePairViewModel : ChimePairViewModel by activityViewModels()

    companion object {
        const val TAG = "ChimePair1Fragment"

        /**
         * @return A new instance of fragment ChimePair1Fragment.
         */
        fun newInstance(): ChimePair1Fragment {
            return ChimePair1Fragment()
        }

    }

    override fun loadDatas() {
        // Only a success callback is passed here, and it just logs the result; the Next handler is
        // the path that also handles failure and loading.
        mChimePairViewModel.createBleToken({
            AppLogger.d(TAG, "-----createToken success $it")
        })
    }

    override fun initViews() {
        setTitle(getString(R.string.chime_title_step_1))
        setActionText(getString(R.string.dialog_action_cancel))
    }

    private fun goHelpStep2() {
        // Returns without showing anything if the fragment is no longer attached; the sheet closes
        // only through noBtn or the bottom sheet's own dismissal.
        val context = context ?: return
        val customDialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(R.layout.bottom_sheet_onboard_default)

        val customView = customDialog.view

        val subTitle: TextView = customView.findViewById(R.id.subTitle)
        val noBtn: MaterialButton = customView.findViewById(R.id.noBtn)
        subTitle.setText(getText(R.string.chime_step_1_4))

        noBtn.setOnClickListener {
            customDialog.dismiss()
        }

        customDialog.show()
    }

    fun goNext() {
        FragmentNavigator.navigate(parentFragmentManager, ChimePair2Fragment.newInstance(), R.id.contentFrame)
    }

    override fun initListeners() {
        setActionListener {
            (activity as ChimePairActivity).actionForCancel()
        }
        binding.nextButton.setOnClickListener {
            // Reuse an existing token, otherwise request a new one first
            if (mChimePairViewModel.tokenInfo() != null) {
                goNext()
            } else {
                // The third callback shows loading and both of the first two hide it, so
                // navigation happens only through the first.
                mChimePairViewModel.prepareToken()
                mChimePairViewModel.createBleToken({
                    hideLoading()
                    goNext()
                }, {
                    hideLoading()
                }, {
                    showLoading()
                })
            }
        }
        binding.helpButton.setOnClickListener {
            goHelpStep2()
        }
        // The checkbox is the only thing here that toggles Next; its starting state comes from the
        // layout.
        binding.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            binding.nextButton.isEnabled = isChecked
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentChimePair1Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment keeps no reference to the destroyed views; reading binding after
        // this throws.
        _binding = null
    }

}
