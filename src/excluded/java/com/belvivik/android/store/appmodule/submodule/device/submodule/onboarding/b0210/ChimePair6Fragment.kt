/*
 * Final onboarding step: shows four hint lines and may start a firmware update. If the shared
 * ChimePairViewModel reports needsUpdate and firmwareInfo() is non-null, UpdateFirmwareActivity is
 * launched and isShowDialog is set. Next then opens CameraPairActivity. Otherwise Next shows a
 * confirm dialog that either restarts onboarding or returns to the dashboard. Every exit launches
 * another activity and finishes the host activity after 200 ms.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.OnBoardingActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0410.CameraPairActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.UpdateFirmwareActivity
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import databinding.Chime5Binding
import helper.DialogHelper
import res.StringRes

class ChimePair6Fragment : BaseFragment() {
    private var _binding: Chime5Binding? = null
    private val binding get() = _binding!!
    /**
     * Set only in initViews once a firmware update is launched and never cleared. It lives on the
     * fragment, so it survives view recreation but not a new instance.
     */
    private var isShowDialog = false
    companion object {
        fun createInstance(): ChimePair6Fragment {
            return ChimePair6Fragment()
        }
    }

    private val mViewModel: ChimePairViewModel by activityViewModels()

    private fun gotoDashboard() {
        MainActivity.launch(context)
        finishSelf()
    }

    private fun showDialog() {
        context?.let { ctx ->
            DialogHelper.showConfirm(
                context = ctx,
                title = getString(StringRes.chime_step_6_6),
                desp = getString(StringRes.chime_step_6_7),
                cancelText = getString(StringRes.dialog_action_ok),
                sureText = getString(StringRes.dialog_action_cancel),
                onCancel = {
                    OnBoardingActivity.launch(context)
                    finishSelf()
                },
                onSure = {
                    gotoDashboard()
                }
            )
        }
    }

    override fun initListeners() {
        setActionListener {
            gotoDashboard()
        }

        binding.btnNext.setOnClickListener {
            // true means a firmware update was started from this screen, so Next continues to
            // camera pairing without asking.
            when(isShowDialog){
                true->{
                    CameraPairActivity.launch(context)
                    finishSelf()
                }
                else->{
                    showDialog()
                }
            }
        }
    }

    override fun initViews() {
        val title = getString(StringRes.chime_title_step_6)
        setTitle(title)
        val string = getString(StringRes.dialog_action_cancel)
        setActionText(string)
        binding.hintList.setDate(
            listOf(
                resources.getString(StringRes.chime_step_6_2),
                resources.getString(StringRes.chime_step_6_3),
                resources.getString(StringRes.chime_step_6_4),
                resources.getString(StringRes.chime_step_6_5)
            )
        )
        // Both checks must pass: needsUpdate alone does not launch anything if firmwareInfo()
        // returns null.
        if (mViewModel.needsUpdate){
            mViewModel.firmwareInfo()?.also {
                isShowDialog = true
                // Skipped when the fragment is detached, but isShowDialog stays true even then.
                context?.let { ctx ->
                    UpdateFirmwareActivity.launch(ctx, mViewModel.firmwareUrl(), false)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = Chime5Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 在 Fragment 视图销毁时，将 binding 置为 null
        _binding = null
    }

    /**
     * Delayed so the launched activity starts before this one closes; does nothing if the view was
     * already destroyed.
     */
    private fun finishSelf() {
        _binding?.root?.postDelayed({
            activity?.finish()
        }, 200)
    }
}
