/*
 * Reboots a device over P2P and reports whether it comes back. onViewCreated wires the buttons and
 * starts loadData, which sends the reboot command and arms a two-minute timeout together. After
 * the command completes, checkP2P polls the device connection until it succeeds, and updateSuccess
 * then shows step 3. Step 3's visibility is the shared marker of an outcome: the timeout reports
 * failure only while step 3 is still GONE. onDestroyView clears mDisposables and nulls binding, so
 * every view access here goes through safe calls.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.blankj.utilcode.util.BarUtils
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.widget.HintRecyclerView
import com.belvivik.android.store.widget.showP2PErrorWithHelp
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.WKP2PConnection
import app.ui.binding.RebootDeviceBinding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RebootDeviceFragment : BaseFragment() {
    /**
     * Looks up the device by the serial passed under KEY_ID on first use. The !! throws if the
     * argument is missing or no device matches.
     */
    private val device by lazy { arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }!! }
    private var binding: RebootDeviceBinding? = null


    /**
     * Shows a bottom sheet with two reboot help tips. Its finish button closes the sheet and also
     * leaves this screen.
     */
    private fun goHelpStep() {
        val content = context ?: return
        val dialog = MaterialDialog(content, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(R.layout.bottom_sheet_common_hint)
        val view = dialog.view
        val hintRv = view.findViewById<HintRecyclerView>(R.id.hintRv)
        val finishBtn = view.findViewById<MaterialButton>(R.id.finishBtn)
        hintRv.setDate(
            arrayOf(
                resources.getString(R.string.device_settings_reboot_help_tip1),
                resources.getString(R.string.device_settings_reboot_help_tip2)
            ).toList()
        )


        finishBtn.setOnClickListener {
            dialog.dismiss()
            activity?.onBackPressed()
        }

        dialog.show()
    }

    private fun initEvent() {
        binding?.closeBtn?.setOnClickListener { activity?.onBackPressed() }
        binding?.updateBtnStep2?.setOnClickListener { activity?.onBackPressed() }
        binding?.moreBtn?.setOnClickListener { goHelpStep() }
    }

    private fun loadData() {
        binding?.chimeLoading?.playAnimation()
        updateFirmware()
        setUpdateTimeout()
    }

    /**
     * After two minutes, on the main thread, checks whether step 3 is still GONE. If so, neither
     * success nor failure has been shown, and it reports failure with an empty message.
     */
    private fun setUpdateTimeout() {
        Observable.timer(2, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (binding?.step3?.visibility == View.GONE) {
                        updateFailed("")
                    }
                }.addToComposite(mDisposables)
    }


    /**
     * Swaps step 2 for step 3 with the failure image, title and message. It also reveals moreBtn,
     * which opens the help sheet.
     */
    private fun updateFailed(msg: String) {
        binding?.step2?.visibility = View.GONE
        binding?.step3?.visibility = View.VISIBLE
        binding?.chimeLoading?.cancelAnimation()

        binding?.failIV?.setImageResource(R.drawable.svg_ic_setting_reboot_failed)
        binding?.titleStep3TV?.setText(R.string.device_settings_reboot_failed)
        binding?.messageStep3TV?.setText(msg)

        binding?.moreBtn?.visibility = View.VISIBLE
    }

    /**
     * Sends the reboot command. When it completes, connection polling starts. Error code 11 is
     * shown in place as a failure. Any other error opens the P2P error dialog, whose callback pops
     * this fragment.
     */
    private fun updateFirmware() {
        device.p2p.reboot()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    checkP2P()
                }, {
                    binding?.chimeLoading?.cancelAnimation()
                    // error code 11: the device does not support this operation
                    if (it is P2PException && it.code == 11) {
                        updateFailed(getString(R.string.operation_not_supported))
                    } else {
                        context?.showP2PErrorWithHelp(device.type) {
                            popBackStackIfAdded()
                        }
                    }


                }).addToComposite(mDisposables)
    }

    /**
     * Unlike updateFailed, this leaves the step 3 message untouched and hides moreBtn.
     */
    private fun updateSuccess() {
        binding?.step2?.visibility = View.GONE
        binding?.step3?.visibility = View.VISIBLE
        binding?.chimeLoading?.cancelAnimation()

        binding?.failIV?.setImageResource(R.drawable.svg_ic_setting_reboot_success)
        binding?.titleStep3TV?.setText(R.string.device_settings_reboot_success)
        binding?.moreBtn?.visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = RebootDeviceBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposes the timer, reboot and connection-test subscriptions so their callbacks stop
        // after the view is gone.
        mDisposables.clear()
        binding = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.status_bar_placeholder)?.let {
            val lp = it.layoutParams as ConstraintLayout.LayoutParams
            lp.height = BarUtils.getStatusBarHeight()
            it.layoutParams = lp
        }
        initEvent()
        loadData()

    }


    /**
     * Waits 10 s using step 2's handler, then tests the connection on the io scheduler. A failed
     * test calls checkP2P again, so tries repeat about every 10 s plus test time until one
     * succeeds. If binding is null, nothing is posted and polling ends.
     */
    fun checkP2P() {
        binding?.step2?.postDelayed({
            WKP2PConnection.testConnection(device.connectParams)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        updateSuccess()
                    }, {
                        checkP2P()
                    }).addToComposite(mDisposables)
        }, 10 * 1000L)
    }


    companion object {
        /**
         * Argument key whose value is the device serial read by device.
         */
        const val KEY_ID = "device_id"
    }

}
