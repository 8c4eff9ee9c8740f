/*
 * Runs the pairing step that shows a QR code built by the shared view model, next to a looping
 * help video. The view model generates the code when the view is created and publishes it through
 * qrBitmap, which updates the image on screen. A tap on the image opens it full screen. Device
 * binding is detected through the process-wide StoreViewModelHolder.boundDeviceInfo: it is cleared
 * first, then observed, and each non-null value triggers a status query. That query replaces this
 * screen with Y0310Camera51Fragment, with a flag set by the outcome. System back is swallowed for
 * as long as the view exists.
 */
package com.belvivik.android.store.devices.onboarding.y0310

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
import app.ui.binding.Pair5Binding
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

/**
 * Shows the pairing QR code and a looping instruction video. The user leaves through continue or
 * cancel, or automatically once boundDeviceInfo delivers a non-null value.
 */
class Pair5Fragment : BaseFragment() {

    companion object {
        /**
         * Creates a new instance of this fragment using the provided parameters.
         */
        fun newInstance(wifiName: String, wifiPassword: String): Pair5Fragment {
            val fragment = Pair5Fragment()
            val args = Bundle()

            // These keys must match the ones read in onCreate.
            args.putString("wifiName", wifiName)
            args.putString("wifiPassword", wifiPassword)

            fragment.arguments = args
            return fragment
        }
    }

    private val pairViewModel: Y0310CameraViewModel by activityViewModels()

    private var wifiName: String? = null
    private var wifiPassword: String? = null

    private var _binding: Pair5Binding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            wifiName = it.getString("wifiName")
            wifiPassword = it.getString("wifiPassword")
        }
        // Applied once at creation and undone by the reset in onDestroyView.
        WindowDimmer.setLevel(requireActivity(), 0.8F)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = Pair5Binding.inflate(inflater, container, false)

        // A QR code is requested every time the view is created. The bitmap arrives asynchronously
        // through the qrBitmap observer set in initDataObserves.
        pairViewModel.createQR(requireContext())
        return binding.root
    }

    override fun onDestroyView() {
        // These two steps must run before _binding is cleared, because stopPlayback goes through
        // the binding getter, which throws once it is null.
        WindowDimmer.reset(requireActivity())
        binding.videoView.stopPlayback()
        _binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        binding.headBar.backButton.visibility = View.GONE

        setTitle(getString(StringResources.y0310_title_5))

        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun initDataObserves() {
        // LiveData hands its current value to a new observer right away. Clearing the value first
        // keeps device info from an earlier pairing from triggering navigation the moment this
        // screen opens.
        StoreViewModelHolder.boundDeviceInfo.value = null
        StoreViewModelHolder.boundDeviceInfo.observe(viewLifecycleOwner) {
            // Null values are ignored, including the null set just above.
            it ?: return@observe
            queryBoundStatus()
        }

        // Whenever createQR publishes a bitmap, the visible QR image is replaced with it.
        pairViewModel.qrBitmap.observe(viewLifecycleOwner) { bitmap ->
            binding.qrCodeTv.setImageBitmap(bitmap)
        }
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0310CameraActivity).actionForCancel()
        }
        // Registered against viewLifecycleOwner, so the callback is removed when the view is
        // destroyed and back works again on later screens.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            BackPressBlocker()
        )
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

    override fun loadDatas() {
        playVideo()
    }


    private fun goHelpDialog(){
        // Returns early when the fragment is detached, before requireContext could throw.
        context?: return
        val helpDialog = MaterialDialog(requireContext(), BottomSheet(LayoutMode.WRAP_CONTENT)).customView(LayoutResources.bottom_sheet_common_hint)
        val rootView = helpDialog.view
        val hintRv = rootView.findViewById<HintRecyclerView>(ViewIds.hintRv)
        val finishBtn = rootView.findViewById<MaterialButton>(ViewIds.finishBtn)
        // The three hint lines appear in the order they are listed here.
        hintRv.setDate(listOf(resources.getString(StringResources.y0510_step_5_1),resources.getString(StringResources.y0510_step_5_2),resources.getString(StringResources.y0510_step_5_3)))
        finishBtn.setOnClickListener {
            helpDialog.dismiss() // Closes the dialog
        }
        helpDialog.show() // Displays the dialog
    }

    /**
     * Continuing manually passes false, which matches the outcome of a failed binding check.
     */
    private fun goNext() {
        FragmentNavigator.replaceFragment(
            fragmentManager = parentFragmentManager,
            fragment = Y0310Camera51Fragment.newInstance(false),
            containerId = ViewIds.contentFrame
        )
    }

    private fun queryBoundStatus() {
        // The first lambda leads to showWifiBoundStatus(true), and the trailing lambda leads to
        // showWifiBoundStatus(false).
        pairViewModel.deviceBoundStatus({ showWifiBoundStatus(true) }) {
            showWifiBoundStatus(false)
        }
    }

    /**
     * Both outcomes navigate to the same fragment; only the flag passed to it differs.
     */
    private fun showWifiBoundStatus(isWifiBound: Boolean) {
        FragmentNavigator.replaceFragment(
            fragmentManager = parentFragmentManager,
            fragment = Y0310Camera51Fragment.newInstance(isWifiBound),
            containerId = ViewIds.contentFrame
        )
    }

    private fun playVideo() {

        // A system property of that name overrides the default video address.
        val uri: Uri =
            Uri.parse(System.getProperty("onboarding.y0310.video.url", "https://account.example/resources/scan_qr_code_y0310.mp4"))
        binding.videoView.setVideoURI(uri)
        binding.videoView.start()

        // Listen for the completion of the video playback
        binding.videoView.setOnCompletionListener { // Restart the video playback when it completes
            // Restarting on each completion keeps the video looping until stopPlayback runs in
            // onDestroyView.
            binding.videoView.start()
        }
    }

    private fun showQRCodeDialog() {
        // Does nothing while no QR bitmap has been produced yet.
        val bitmap = pairViewModel.qrBitmap.value ?: return
        val qrCodeDialog =
            Dialog(requireActivity(), StyleResources.AppThemeFullScreen)

        // Create an ImageView instance
        val myImageView = ImageView(context)
        // WRAP_CONTENT keeps the bitmap at its own size instead of stretching it to the
        // full-screen dialog.
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        myImageView.layoutParams = layoutParams

        // Set the image for the ImageView or perform other customization as needed
        myImageView.setImageBitmap(bitmap)

        // Set the click listener directly on the ImageView
        myImageView.setOnClickListener { qrCodeDialog.dismiss() }

        // Set the ImageView as the content view of the dialog
        qrCodeDialog.setContentView(myImageView)

        // Show the dialog
        qrCodeDialog.show()
    }

    /**
     * Passing true enables the callback from the start, so every back press reaches the empty
     * handler and is consumed.
     */
    class BackPressBlocker: OnBackPressedCallback(true) {

        override fun handleOnBackPressed() {
            // Back navigation is disabled on this step.
        }
    }
}
