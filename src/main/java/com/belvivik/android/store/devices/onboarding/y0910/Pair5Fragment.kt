/*
 * Shows the pairing QR step: it plays a looping instruction video, displays a QR bitmap produced
 * by the shared Y0910CameraViewModel, and waits for either a Continue tap or a bound-device event.
 * The network name and password arrive in the arguments. The QR image is requested in onCreateView
 * and delivered later through the qrBitmap LiveData. When StoreViewModelHolder reports a bound
 * device, checkDeviceBound decides the outcome and the result is passed to Y0910Camera51Fragment,
 * while Continue opens the same fragment with false. Back presses and the header back button are
 * disabled while the view exists, and window brightness is raised in onCreate and reset in
 * onDestroyView.
 */
package com.belvivik.android.store.devices.onboarding.y0910

import android.app.Dialog
import android.graphics.Bitmap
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

class Pair5Fragment : BaseFragment() {
    private var _binding: Pair5Binding? = null
    private val binding get() = _binding!!

    private var wifiName: String? = null
    private var wifiPassword: String? = null

    private val pairViewModel: Y0910CameraViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            wifiName = it.getString(KEY_SSID)
            wifiPassword = it.getString(KEY_PASS)
        }

        // 加大亮度
        WindowDimmer.setWindowBrightness(requireActivity(), 0.8f)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = Pair5Binding.inflate(inflater, container, false)
        // The bitmap is not returned here; it arrives later through qrBitmap, which is observed in
        // initDataObserves.
        pairViewModel.createQR(requireContext())
        return binding.root
    }

    override fun onDestroyView() {
        // 恢复窗口亮度
        WindowDimmer.resetWindowBrightness(requireActivity())
        // Playback is stopped while the binding is still set, since the binding is cleared on the
        // next line.
        binding.videoView.stopPlayback()
        _binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        binding.headBar.backButton.visibility = View.GONE

        setTitle(getString(StringResources.y0310_title_5))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun initListeners() {
        //关闭或取消
        setActionListener {
            ((activity) as Y0910CameraActivity).actionForCancel()
        }

        // 实现fragment内部的自定义的back键行为
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackPressBlocker())

        // 下一步
        binding.continueBtn.setOnClickListener {
            goNext()
        }

        //显示qr code
        binding.qrCodeTv.setOnClickListener{
            showQRCodeDialog()
        }

        //help
        binding.moreBtn.setOnClickListener{
            goHelpDialog()
        }
    }


    private fun goHelpDialog(){
        // Returns without a dialog when the fragment is no longer attached.
        val c = this.context ?: return

        val help = MaterialDialog(c, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(LayoutResources.bottom_sheet_common_hint)

        val hintRv = help.view.findViewById<HintRecyclerView>(ViewIds.hintRv)
        val finishBtn = help.view.findViewById<MaterialButton>(ViewIds.finishBtn)
        val pairDurationHint = arrayOf(
            resources.getString(StringResources.y0510_step_5_1),
            resources.getString(StringResources.y0510_step_5_2),
            resources.getString(StringResources.y0510_step_5_3)
        )
        // The three step strings are shown in the listed order.
        hintRv.setDate(pairDurationHint.toList())
        finishBtn.setOnClickListener { help.dismiss() }

        help.show()
    }

    //跳转绑定中fragment
    private fun goNext() {
        FragmentNavigator.replaceFragment(parentFragmentManager, Y0910Camera51Fragment.newInstance(false), ViewIds.contentFrame)
    }


    override fun initDataObserves() {
        // Clearing the value first means the observer's immediate first delivery is null and
        // ignored, so a device left over from an earlier pairing cannot trigger a query as soon as
        // this page opens.
        StoreViewModelHolder.getBoundDeviceInfo().value = null
        StoreViewModelHolder.getBoundDeviceInfo().observe(
            viewLifecycleOwner
        ) {
            if (it != null) {
                queryBoundStatus()
            }
        }

        pairViewModel.qrBitmap.observe(viewLifecycleOwner) { bitmap: Bitmap? ->
            binding.qrCodeTv.setImageBitmap(bitmap)
        }

    }

    override fun loadDatas() {
        playVideo()
    }

    private fun playVideo() {
        // The video location can be overridden with a system property; otherwise the built-in
        // address is used.
        val uri: Uri = Uri.parse(System.getProperty("onboarding.y0910.video.url", "https://account.example/resources/scan_qr_code_y0910.mp4"))
        binding.videoView.setVideoURI(uri)
        binding.videoView.start()

        // Restarting on completion makes the video loop for as long as the page is shown.
        binding.videoView.setOnCompletionListener {
            binding.videoView.start()
        }
    }

    //现实qr code
    private fun showQRCodeDialog() {
        // Tapping the QR before the view model has produced a bitmap does nothing.
        val bitmap = pairViewModel.qrBitmap.value ?: return

        val dialog: Dialog =
            Dialog(requireActivity(), StyleResources.AppThemeFullScreen)

        val imageView = ImageView(context)
        imageView.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        imageView.setImageBitmap(bitmap)
        // The full-screen dialog has no other close control; a tap on the image dismisses it.
        imageView.setOnClickListener {
            dialog.dismiss()
        }

        dialog.setContentView(imageView)
        dialog.show()
    }

    /**
     * 查询设备绑定状态
     */
    private fun queryBoundStatus() {
        // The first callback leads to a success result and the second to a failure; which one runs
        // is decided inside checkDeviceBound.
        pairViewModel.checkDeviceBound({
            showWifiBoundStatus(true)
        }, {
            showWifiBoundStatus(false)
        })
    }
    // 显示绑定状态
    private fun showWifiBoundStatus(succeed: Boolean) {
        // Replacing this page triggers its onDestroyView, which restores brightness and stops the
        // video.
        FragmentNavigator.replaceFragment(parentFragmentManager, Y0910Camera51Fragment.newInstance(succeed), ViewIds.contentFrame)
    }

    companion object {
        private const val KEY_SSID = "wifiName"
        private const val KEY_PASS = "wifiPassword"

        fun newInstance(wifiName: String, wifiPassword: String) =
            Pair5Fragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_SSID, wifiName)
                    putString(KEY_PASS, wifiPassword)
                }
            }
    }
}
