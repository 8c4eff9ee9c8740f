/*
 * Shows a QR code produced by the shared Y0910CameraViewModel, loops an instructional video, and
 * leads to Y0910Camera51Fragment. The QR is requested in onCreateView, and the image is filled
 * from qrCodeStatus in initDataObserves. When DeviceBoundStore.boundInfo delivers a non-null
 * value, queryBoundStatus asks the view model for the bound status and navigates with the result.
 * The next button navigates with false instead. Back presses are swallowed while the view exists,
 * so leaving goes through the cancel action on the activity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0910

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
import res.R
import util.FragmentNavigator

class Pair5Fragment : BaseFragment() {
    private var _binding: Pair5Binding? = null
    private val binding: Pair5Binding
        get() = _binding!!
    private var wifiName: String? = null
    /**
     * Read from the same keys newInstance writes; this fragment does not use the values elsewhere.
     */
    private var wifiPassword: String? = null
    private val pairViewModel: Y0910CameraViewModel by activityViewModels()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            wifiName = it.getString("wifiName")
            wifiPassword = it.getString("wifiPassword")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = Pair5Binding.inflate(inflater, container, false)
        // Runs on every view creation, including a return from the back stack, so the QR is
        // requested again each time.
        pairViewModel.createQR(requireContext())
        return binding.root
    }

    override fun initDataObserves() {
        // Clear any previous bound info before observing new results
        DeviceBoundStore.boundInfo.n(null)
        DeviceBoundStore.boundInfo
            .h(viewLifecycleOwner) {
                // A null value, such as the cleared one written just above, does not start a
                // query.
                if (it != null) {
                    queryBoundStatus()
                }
            }
        pairViewModel.qrCodeStatus.h(viewLifecycleOwner) {
            // Each new bitmap replaces the one shown.
            binding.qrImage.setImageBitmap(it)
        }
    }


    override fun initListeners() {
        setActionListener {
            (activity as Y0910CameraActivity).actionForCancel()
        }
        // Bound to viewLifecycleOwner, so the callback is removed with the view. Since it is
        // created enabled, the system back button does nothing on this screen.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            BackPressedCallback()
        )
        binding.nextButton.setOnClickListener {
            goNext()
        }
        binding.qrImage.setOnClickListener {
            showQRCodeDialog()
        }

        binding.helpButton.setOnClickListener {
            goHelpDialog()
        }
    }

    override fun initViews() {
        binding.titleBar.tipView.visibility = View.GONE
        val title = getString(R.string.y0310_title_5)
        setTitle(title)
        val cancelText = getString(R.string.dialog_action_cancel)
        setActionText(cancelText)
    }

    override fun loadDatas() {
        playVideo()
    }


    private fun goNext() {
        FragmentNavigator.navigate(
            parentFragmentManager,
            Y0910Camera51Fragment.newInstance(
                false
            ),
            containerViewId = R.id.contentFrame
        )
    }


    override fun onDestroyView() {
        // Playback is stopped before the binding is nulled, because the getter throws once
        // _binding is null.
        binding.videoView.stopPlayback()
        _binding = null
        super.onDestroyView()
    }

    /**
     * Created enabled with an empty handler, so it intercepts back presses without acting on them.
     */
    class BackPressedCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Consumes back presses without any action
        }
    }

    private fun showQRCodeDialog() {
        // If no bitmap is available, the tap does nothing.
        val bitmap = pairViewModel.qrCodeStatus.e() ?: return
        val dialog =
            Dialog(requireActivity(), R.style.AppThemeFullScreen)
        val imageView = ImageView(context)
        imageView.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        imageView.setImageBitmap(bitmap)
        imageView.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setContentView(imageView)
        dialog.show()
    }

    private fun queryBoundStatus() {
        // The first lambda maps to true and the second to false. Both lead to the same screen with
        // a different flag.
        pairViewModel.fetchBoundInfo({
            showWifiBoundStatus(true)
        }, {
            showWifiBoundStatus(false)
        })
    }

    private fun showWifiBoundStatus(isBound: Boolean) {
        // Uses the same manager and container as goNext, so both paths replace content in
        // contentFrame the same way.
        FragmentNavigator.navigate(
            childFragmentManager = parentFragmentManager,
            fragment = Y0910Camera51Fragment.newInstance(isBound = isBound),
            containerViewId = R.id.contentFrame
        )
    }

    private fun playVideo() {
        val videoUri =
            Uri.parse("https://account.vendor.example/resources/scan_qr_code_y0910.mp4")
        // Started from loadDatas. The completion listener restarts playback, so the video loops
        // until onDestroyView stops it.
        binding.videoView.setVideoURI(videoUri)
        binding.videoView.start()
        binding.videoView.setOnCompletionListener {
            binding.videoView.start()
        }
    }

    private fun goHelpDialog() {
        // Shows no sheet when the fragment is detached.
        val context = context ?: return
        val dialog =
            MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
                .customView(R.layout.bottom_sheet_common_hint)

        val rootView = dialog.view
        val hintRv = rootView.findViewById<HintRecyclerView>(R.id.hintRv)
        val finishBtn = rootView.findViewById<MaterialButton>(R.id.finishBtn)

        val tips = arrayOf(
            resources.getString(R.string.y0510_step_5_1),
            resources.getString(R.string.y0510_step_5_2),
            resources.getString(R.string.y0510_step_5_3)
        )
        // The hint list shows the three step strings in this order, and finishBtn closes the
        // sheet.
        hintRv.setDate(tips.asList())

        finishBtn.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }


    companion object {
        fun newInstance(wifiName: String, wifiPassword: String): Pair5Fragment {
            return Pair5Fragment().apply {
                arguments = Bundle().apply {
                    putString("wifiName", wifiName)
                    // Both keys must match those read in onCreate.
                    putString("wifiPassword", wifiPassword)
                }
            }
        }
    }
}
