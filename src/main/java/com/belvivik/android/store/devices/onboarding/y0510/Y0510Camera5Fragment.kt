/*
 * Runs one step of camera pairing. On creation it reads the Wi‑Fi name and password from its
 * arguments and dims the window. With the view it asks the activity-shared Y0510CameraViewModel to
 * build a QR bitmap, shows it through an observer, and loops an instruction video. It replaces
 * itself with Y0510Camera55Fragment in one of two ways: when the shared boundDeviceInfo emits a
 * non-null value and the bound-status query returns, or when the user taps continue.
 */
package com.belvivik.android.store.devices.onboarding.y0510

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.activityViewModels
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.StyleResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.WindowDimmer
import com.belvivik.android.store.widget.HintRecyclerView
import app.ui.binding.Pair5Binding

class Y0510Camera5Fragment : BaseFragment() {

    private var _binding: Pair5Binding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, where _binding is null.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the host activity, so other fragments of that activity get the same instance and
     * its qrBitmap.
     */
    private val pairViewModel by activityViewModels<Y0510CameraViewModel>()

    private var wifiName: String? = null
    private var wifiPassword: String? = null

    /**
     * These are instance fields, so newInstance reads them through the new instance it has just
     * created.
     */
    private val WIFI_NAME = "wifiName"
    private val WIFI_PASSWORD = "wifiPassword"

    companion object {
        /**
         * The values go into arguments so the framework can restore them when it recreates the
         * fragment; onCreate reads them back.
         */
        fun newInstance(wifiName: String, wifiPassword: String): Y0510Camera5Fragment {
            val current = Y0510Camera5Fragment()
            val bundle = Bundle()
            bundle.putString(current.WIFI_NAME, wifiName)
            bundle.putString(current.WIFI_PASSWORD, wifiPassword)
            current.arguments = bundle
            return current
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            wifiName = it.getString(WIFI_NAME)
            wifiPassword = it.getString(WIFI_PASSWORD)
        }
        // The dimming stays in effect until onDestroyView calls undim.
        WindowDimmer.dim(requireActivity(), 0.8f)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = Pair5Binding.inflate(inflater, container, false)
        // Runs again on every view creation; the bitmap reaches the screen through the qrBitmap
        // observer in initDataObserves.
        pairViewModel.createQR(requireContext())
        return binding.root
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0510_title_5))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun loadDatas() {
        playVideo()
    }

    override fun initListeners() {
        // The cast throws ClassCastException if the host activity is not a Y0510CameraActivity.
        setActionListener {
            (activity as Y0510CameraActivity).actionForCancel()
        }

        binding.continueBtn.setOnClickListener {
            goNext()
        }

        binding.qrCodeTv.setOnClickListener {
            showQRCodeDialog()
        }

        binding.moreBtn.setOnClickListener {
            goHelpDialog()
        }
    }

    /** 检测设备是否已归属 */
    private fun queryBoundStatus() {
        // Both outcomes navigate on. Success opens the next page with true and an error opens it
        // with false.
        pairViewModel.deviceBoundStatus(onSuccess = {
            showWifiBoundStatus(true)
        }, onError = {
            showWifiBoundStatus(false)
        })
    }

    /** 等待绑定 or 已经绑定 */
    private fun showWifiBoundStatus(boundSuccess: Boolean) {
        val nextFragment = Y0510Camera55Fragment.newInstance(boundSuccess)
        FragmentNavigator.replaceFragment(parentFragmentManager, nextFragment, ViewIds.contentFrame)
    }

    private fun showQRCodeDialog() {
        // Before the bitmap exists the tap does nothing.
        val bitmap = pairViewModel.qrBitmap.value ?: return
        // Shows the QR full screen; tapping the image closes the dialog.
        val dialog = Dialog(requireActivity(), StyleResources.AppThemeFullScreen)
        val imageView = ImageView(context).apply {
            layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            setImageBitmap(bitmap)
            setOnClickListener {
                dialog.dismiss()
            }
        }
        dialog.setContentView(imageView)
        dialog.show()
    }

    override fun initDataObserves() {
        // LiveData delivers its current value as soon as it is observed. Clearing it first means a
        // value left over from earlier does not start a query, because null is ignored below.
        StoreViewModelHolder.boundDeviceInfo.value = null
        StoreViewModelHolder.boundDeviceInfo.observe(viewLifecycleOwner) {
            it ?: return@observe
            queryBoundStatus()
        }

        pairViewModel.qrBitmap.observe(viewLifecycleOwner) {
            binding.qrCodeTv.setImageBitmap(it)
        }
    }

    override fun onDestroyView() {
        WindowDimmer.undim(requireActivity())
        // Playback stops here while the binding still exists; it is released on the next line.
        binding.videoView.stopPlayback()
        _binding = null
        super.onDestroyView()
    }

    /** 下一页 */
    private fun goNext() {
        // Goes to the same screen as a failed bound-status query, passing false.
        val nextFragment = Y0510Camera55Fragment.newInstance(false)
        FragmentNavigator.replaceFragment(parentFragmentManager, nextFragment, ViewIds.contentFrame)
    }

    private fun playVideo() {
        // A system property with this key, when set, replaces the default video address.
        val videoUri = Uri.parse(System.getProperty("onboarding.y0510.video.url", "https://account.vendor.example/resources/scan_qr_code_y0510.mp4"))
        binding.videoView.setVideoURI(videoUri)
        binding.videoView.start()
        // Restarting on completion makes the video loop for as long as the view exists.
        binding.videoView.setOnCompletionListener {
            binding.videoView.start()
        }
    }

    private fun goHelpDialog() {
        // Returns without a dialog if the fragment is no longer attached.
        val context = context ?: return
        val dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
                .customView(LayoutResources.bottom_sheet_common_hint)

        val dialogView = dialog.view
        val hintRecyclerView = dialogView.findViewById<HintRecyclerView>(ViewIds.hintRv)
        val continueButton = dialogView.findViewById<MaterialButton>(ViewIds.finishBtn)

        val hintList = listOf(
                resources.getString(StringResources.y0510_step_5_1),
                resources.getString(StringResources.y0510_step_5_2),
                resources.getString(StringResources.y0510_step_5_3)
        )

        // Fills the bottom sheet with three step hints; its button only dismisses the sheet.
        hintRecyclerView.setDate(hintList)

        continueButton.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }
}
