/*
 * Runs one onboarding screen: it asks the activity-scoped view model to build a QR code bitmap,
 * shows that bitmap, and loops a remote instructional video. Wi-Fi credentials arrive as arguments
 * written by newInstance and are read back in onCreate under the same keys. Once DeviceBoundStore
 * publishes a non-null bound value, the view model's verifyBinding runs, and either of its
 * callbacks replaces this screen with Y0510Camera55Fragment, passing the outcome as a flag. The
 * next button skips that check and moves on with false. The view binding exists only from
 * onCreateView to onDestroyView.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0510

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.net.Uri
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.widget.HintRecyclerView
import databinding.FragmentCamera5Binding
import dialog.FragmentNavigator
import res.R

class Y0510Camera5Fragment : BaseFragment() {
    private var _binding: FragmentCamera5Binding? = null
    /**
     * Throws if read outside the window between onCreateView and onDestroyView, because _binding
     * is null then.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so every fragment in the same activity that requests this type gets
     * this same instance and its QR bitmap.
     */
    private val pairViewModel: Y0510CameraViewModel by activityViewModels()

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private val WIFI_NAME = "wifiName"
    private val WIFI_PASSWORD = "wifiPassword"
    private var wifiName: String? = null
    private var wifiPassword: String? = null

    companion object {
        fun newInstance(
            wifiName: String,
            wifiPassword: String
        ): Y0510Camera5Fragment {
            val fragment = Y0510Camera5Fragment()
            val args = Bundle()
            // The keys are read through the new instance because they are instance properties, not
            // companion constants.
            args.putString(fragment.WIFI_NAME, wifiName)
            args.putString(fragment.WIFI_PASSWORD, wifiPassword)
            fragment.arguments = args
            return fragment
        }
    }

    private fun goHelpDialog() {
        val context = context ?: return
        val dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(R.layout.bottom_sheet_common_hint)
        val dialogView = dialog.view
        val hintRv = dialogView.findViewById<HintRecyclerView>(R.id.hintRv)
        val finishBtn = dialogView.findViewById<MaterialButton>(R.id.finishBtn)

        val data = arrayListOf(
            resources.getString(R.string.y0510_step_5_1),
            resources.getString(R.string.y0510_step_5_2),
            resources.getString(R.string.y0510_step_5_3)
        )

        hintRv.setDate(data)

        finishBtn.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    private fun goNext() {
        FragmentNavigator.navigate(
            parentFragmentManager,
            Y0510Camera55Fragment.newInstance(false),
            R.id.contentFrame
        )
    }

    private fun queryBoundStatus() {
        // The first callback handles success and the second handles failure, so both outcomes
        // navigate away from this screen.
        pairViewModel.verifyBinding(
            { showWifiBoundStatus(true) },
            { showWifiBoundStatus(false) }
        )
    }

    private fun playVideo() {
        val uri: Uri =
            Uri.parse("https://media.example/resources/scan_qr_code_y0510.mp4")
        binding.videoView.setVideoURI(uri)
        binding.videoView.start()
        // Restart on completion so the video loops
        binding.videoView.setOnCompletionListener {
            binding.videoView.start()
        }
    }

    private fun showQRCodeDialog() {
        // Nothing opens while the QR LiveData still holds null, for example when the image is
        // tapped before a bitmap has been posted.
        val bitmap = pairViewModel.getQrCodeBitmap().value ?: return
        // A full-screen dialog whose only view is the bitmap; tapping the image closes it.
        val dialog = Dialog(requireActivity(), R.style.AppThemeFullScreen)
        val imageView = ImageView(context)
        imageView.layoutParams =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        imageView.setImageBitmap(bitmap)
        imageView.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(imageView)
        dialog.show()
    }

    private fun showWifiBoundStatus(isSuccess: Boolean) {
        FragmentNavigator.navigate(
            parentFragmentManager,
            Y0510Camera55Fragment.newInstance(isSuccess),
            R.id.contentFrame
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            wifiName = it.getString(WIFI_NAME)
            wifiPassword = it.getString(WIFI_PASSWORD)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCamera5Binding.inflate(inflater, container, false)
        // The bitmap is requested here, and initDataObserves attaches its observer later. LiveData
        // hands its latest value to a new active observer, so a bitmap posted in between is still
        // shown.
        pairViewModel.createQR(requireContext())
        return binding.root
    }

    override fun initViews() {
        val title: String = getString(R.string.y0510_title_5)
        setTitle(title)
        val cancelText = getString(R.string.dialog_action_cancel)
        setActionText(cancelText)
    }

    override fun initListeners() {
        // Casts the host activity, so this fragment must sit in Y0510CameraActivity or the tap
        // throws ClassCastException.
        setActionListener { (activity as Y0510CameraActivity).actionForCancel() }
        binding.nextBtn.setOnClickListener { goNext() }
        binding.qrCodeIv.setOnClickListener { showQRCodeDialog() }
        binding.helpBtn.setOnClickListener { goHelpDialog() }
    }

    override fun loadDatas() {
        playVideo()
    }

    override fun initDataObserves() {
        // LiveData replays its current value to a new observer, so the value is cleared first.
        // Without this, a value left by an earlier screen would trigger verifyBinding at once. The
        // null posted here is ignored by the check below.
        DeviceBoundStore.boundInfo.value = null
        DeviceBoundStore.boundInfo.observe(viewLifecycleOwner, Observer {
            if (it == null) {
                return@Observer
            }
            queryBoundStatus()
        })

        pairViewModel.getQrCodeBitmap()
            .observe(viewLifecycleOwner) {
                binding.qrCodeIv.setImageBitmap(it)
            }
    }

    override fun onDestroyView() {
        // Stops playback while the binding is still valid, because the completion listener
        // restarts the video through binding, which throws once _binding is null.
        binding.videoView.stopPlayback()
        _binding = null
        super.onDestroyView()
    }
}
