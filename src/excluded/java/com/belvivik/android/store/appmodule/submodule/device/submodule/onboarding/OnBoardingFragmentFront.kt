/*
 * Shows the device types from the activity-scoped OnBoardingViewModel as a vertical RecyclerView
 * list, and opening an item replaces contentFrame with an OnBoardingFragment for that type.
 * onCreateView inflates the binding, then builds the adapter, then attaches the click listener to
 * it. Three private helpers ask the view model whether a camera or chime is registered. They show
 * a loading state while waiting, then start a pairing activity or show a dialog depending on the
 * answer.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0110.B0110ChimeActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0210.ChimePairActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0210.Y0210CameraActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0410.CameraPairActivity
import databinding.OnBoardingBinding
import dialog.FragmentNavigator
import res.R

class OnBoardingFragmentFront : BaseFragment() {
    /**
     * Scoped to the host activity, so it is the same view model instance that other fragments of
     * that activity get through activityViewModels.
     */
    private val onBoardingViewModel by activityViewModels<OnBoardingViewModel>()
    /**
     * Null until onCreateView runs. The non-null assertion on return relies on inflate having just
     * assigned it.
     */
    private var binding: OnBoardingBinding? = null
    private var deviceTypeAdapter: OnBoardingAdapterFront? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = OnBoardingBinding.inflate(inflater, container, false)
        // setupView must run first: setupListener registers on deviceTypeAdapter, and while the
        // adapter is still null the safe call skips registration with no error.
        setupView()
        setupListener()
        return binding!!.root
    }

    override fun initViews() {
        setTitle(getString(R.string.pair_list_title))
    }
    private fun setupListener() {
        // Every device type opens the onboarding page for that type
        deviceTypeAdapter?.setOnItemClickListener { adapter, _, position ->
            val item: DeviceType = adapter.getItem(position) as DeviceType
            // With showLoading set to true, the navigator shows the loading state while the
            // fragment for item.type() is shown in R.id.contentFrame of the parent fragment
            // manager.
            FragmentNavigator.showFragment(
                parentFragmentManager,
                OnBoardingFragment.newInstance(item.type()),
                R.id.contentFrame,
                showLoading = true
            )
        }
    }

    private fun setupView() {
        binding?.root?.setBackgroundColor(Color.parseColor(""))
        // The list comes from the view model's deviceTypes when this view is created.
        deviceTypeAdapter = OnBoardingAdapterFront(onBoardingViewModel.deviceTypes)
        binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        binding?.recyclerView?.adapter = deviceTypeAdapter
    }

    /**
     * A failed check only clears the loading state and opens nothing. The other two helpers behave
     * the same way on failure.
     */
    private fun checkGoCameraPair() {
        showLoading()
        onBoardingViewModel.checkCameraPair(
            onSuccess = { registered ->
                hideLoading()
                if (!registered) {
                    // When no camera is registered, the tips dialog is shown first, and
                    // ChimePairActivity starts only from its callback.
                    showTipsDialog { ChimePairActivity.start(context) }
                } else {
                    CameraPairActivity.start(context)
                }
            },
            onFailed = {
                hideLoading()
            }
        )
    }

    /**
     * Runs the same camera check as checkGoCameraPair, but a registered result leads to
     * Y0210CameraActivity instead of CameraPairActivity.
     */
    private fun checkGoCameraPair2() {
        showLoading()
        onBoardingViewModel.checkCameraPair(
            onSuccess = { registered ->
                hideLoading()
                if (!registered) {
                    showTipsDialog { ChimePairActivity.start(context) }
                } else {
                    Y0210CameraActivity.start(context)
                }
            },
            onFailed = {
                hideLoading()
            }
        )
    }

    private fun checkGoCameraPair3() {
        showLoading()
        onBoardingViewModel.checkChimePair(
            onSuccess = { registered ->
                hideLoading()
                if (!registered) {
                    // When no chime is registered, only the hint message is shown. Its callback is
                    // empty, so no activity starts.
                    showDialogMessage(getString(R.string.pair_list_hint3)) {
                    }
                } else {
                    B0110ChimeActivity.start(context)
                }
            },
            onFailed = {
                hideLoading()
            }
        )
    }

    private fun showTipsDialog(callBack : () -> Unit = {}) {
        // When the fragment has no context, for example after it is detached, neither the dialog
        // nor the callback runs.
        context?.let {
            val tipsDialog = TipsDialog(it)
            tipsDialog.show()
            tipsDialog.setCallback {
                callBack.invoke()
            }
        }
    }

    companion object
}
