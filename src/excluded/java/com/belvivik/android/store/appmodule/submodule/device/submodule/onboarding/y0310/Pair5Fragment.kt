/*
 * Shows a pairing QR code and keeps this onboarding step on screen until a bound result arrives.
 * The view model is asked to build the QR bitmap when the view is created. A looping video plays
 * beside it, and tapping the image opens it full screen. Wi-Fi name and password travel through
 * the arguments set by newInstance and are read back in onCreate. When a non-null bound-info value
 * reaches the listener registered in initDataObserves, the view model is queried and either
 * outcome replaces this screen with Y0310Camera51Fragment, carrying true or false.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.widget.HintRecyclerView
import databinding.Pair5Binding
import dialog.FragmentNavigator
import res.R

class Pair5Fragment : BaseFragment() {

    private var _binding: Pair5Binding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window _binding is null and
     * this getter throws.
     */
    private val binding get() = _binding!!

    /**
     * Filled from arguments in onCreate; both stay null if the fragment was created without
     * newInstance.
     */
    private var wifiName: String? = null
    private var wifiPassword: String? = null

    //pairViewModel
    private val pairViewModel: Y0310CameraViewModel by activityViewModels()


    /**
     * Enabled from construction with an empty handler, so a back press is consumed and does
     * nothing.
     */
    class BackCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {}
    }

    companion object {
        /**
         * These keys must match the ones read in onCreate.
         */
        fun newInstance(wifiName: String, wifiPassword: String): Pair5Fragment {
            return Pair5Fragment().apply {
                // 创建并设置 Bundle
                val bundle = Bundle()
                bundle.putString("wifiName", wifiName)
                bundle.putString("wifiPassword", wifiPassword)
                arguments = bundle
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments both fields keep their null defaults.
        arguments?.let {
            wifiName = it.getString("wifiName")
            wifiPassword = it.getString("wifiPassword")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = Pair5Binding.inflate(inflater, container, false)
        // Runs on every view creation, so returning to this fragment requests the QR again.
        pairViewModel.createQr(requireContext())

        return binding.root
    }

    override fun initViews() {
        // With the back button hidden and BackCallback swallowing back presses, the cancel action
        // and the next button are the only ways out.
        binding.titleBar.backButton.visibility = View.GONE

        setTitle(getString(R.string.y0310_title_5))
        setActionText(getString(R.string.dialog_action_cancel))
    }

    override fun initListeners() {
        // The cast assumes the host is Y0310CameraActivity; any other activity raises
        // ClassCastException here.
        setActionListener {
            (getActivity() as Y0310CameraActivity).actionForCancel()
        }

        //屏蔽返回键
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackCallback())

        //下一步
        binding.nextButton.setOnClickListener {
            goNext()
        }
        //查看二维码图片
        binding.qrImage.setOnClickListener {
            showQRCodeDialog()
        }
        //帮助
        binding.helpButton.setOnClickListener {
            goHelpDialog()
        }
    }

    override fun initDataObserves() {
        //clear boundInfo reference
        DeviceBoundStore.Instance.boundInfo().n(null)
        //添加变更监听器
        DeviceBoundStore.Instance.boundInfo().h(viewLifecycleOwner) { info ->

            if (info != null) {
                // A null value, such as the one set just above, does not start a query.
                queryBoundStatus()
            }

        }
        pairViewModel.run {

            // Each bitmap handed to this lambda replaces the image in qrImage.
            qrBitmap.h(viewLifecycleOwner) { b ->
                binding.qrImage.setImageBitmap(b)
            }
        }
    }

    override fun onDestroyView() {
        // Playback is stopped before the binding is cleared, because the video view cannot be
        // reached after _binding is null.
        binding.videoView.stopPlayback()
        _binding = null
        super.onDestroyView()
    }

    override fun loadDatas() {
        playVideo()
    }

    private fun playVideo() {
        val uri = Uri.parse("https://account.store.example/resources/scan_qr_code_y0310.mp4")

        //use the videoview to set uri and play
        binding.videoView.let { videoView ->
            videoView.setVideoURI(uri)
            videoView.start()

            // Set a completion listener to loop the video
            videoView.setOnCompletionListener {
                // Restarting on completion makes the video loop until stopPlayback in
                // onDestroyView.
                binding.videoView.start()
            }
        }
    }

    private fun showQRCodeDialog() {
        // If no bitmap has been produced yet, tapping the image does nothing.
        val bitmap = pairViewModel.qrBitmap.e() ?: return

        val imageDialog = Dialog(requireActivity(), R.style.AppThemeFullScreen)

        val imageView = ImageView(context)
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        imageView.setLayoutParams(params)
        imageView.setImageBitmap(bitmap)
        // Tapping the full-screen image closes the dialog.
        imageView.setOnClickListener { view: View? ->
            imageDialog.dismiss()
        }
        imageDialog.setContentView(imageView)
        imageDialog.show()
    }

    private fun goNext() {
        // Moves on without a bound result, passing false, the same value as the failure path.
        FragmentNavigator.showFragment(parentFragmentManager, Y0310Camera51Fragment.newInstance(false), R.id.contentFrame)
    }

    //查询二维码是否通过验证
    private fun queryBoundStatus() {

        // The first lambda handles success and the second handles failure; both replace this
        // screen in contentFrame.
        pairViewModel.queryBoundInfo(
            { showWifiBoundStatus(true) },
            { showWifiBoundStatus(false) })

    }

    //根据绑定结果进入下一步
    private fun showWifiBoundStatus(isSuccess: Boolean) {
        FragmentNavigator.showFragment(
            parentFragmentManager, Y0310Camera51Fragment.newInstance(
                isSuccess
            ), R.id.contentFrame
        )
    }

    /*
     * 帮助对话框
     * */
    private fun goHelpDialog() {
        // Returns early when the fragment is detached and has no context.
        val context = context ?: return

        MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT)).show {

            customView(viewRes = R.layout.bottom_sheet_common_hint)

            val rv: HintRecyclerView = view.findViewById(R.id.hintRv)
            val okBtn: MaterialButton = view.findViewById(R.id.finishBtn)

            // hint data
            val hintData = arrayOf(
                getResources().getString(R.string.y0510_step_5_1),
                getResources().getString(R.string.y0510_step_5_2),
                getResources().getString(R.string.y0510_step_5_3)
            )
            // The three step hints are shown in array order.
            rv.setDate(hintData.asList())

            okBtn.setOnClickListener {
                dismiss()
            }
        }

    }
}
