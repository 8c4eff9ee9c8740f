/*
 * Fetches a device's signal history from DeviceService and plots it in a SimplexTableauView. The
 * device is resolved lazily from the id argument, and loadData turns each record into a data
 * point. Any failure shows the P2P error dialog and then navigates back.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.j0_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.HistorySignalBean
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showP2PErrorDialog
import com.belvivik.android.store.other.widget.SimplexTableauView
import databinding.SignalHistoryBinding
import dialog.addTo
import dialog.navigateBack
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import repository.DeviceRepository
import res.StringRes
import rx.bindContext
import rx.checkResult
import rx.reportError
import rx.unwrapData

class SignalHistoryFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
    }

    /**
     * Throws DeviceNotFoundException when the argument is missing or no device matches; the
     * message carries the id, or "Invalid argument" when the id is absent.
     */
    private val device by lazy {
        arguments?.getString(KEY_ID)
            ?.run { DeviceRepository.findDevice(this) }
            ?: throw DeviceNotFoundException(arguments?.getString(KEY_ID) ?: "Invalid argument")
    }

    private var _binding: SignalHistoryBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * The list index becomes the x position. A nonzero signal is shifted up by 100, so -65 becomes
     * 35, while 0 stays 0 instead of becoming 100. Each label is formatted with the "MM/dd"
     * pattern.
     */
    private fun dataAdapter(list: List<HistorySignalBean>): List<SimplexTableauView.DataPoint> {
        return list.mapIndexed { i, it ->
            SimplexTableauView.DataPoint(
                i,
                if (it.signal == 0) 0 else it.signal + 100,
                j0_2.a(j0_2.g(it.time), "MM/dd")
            )
        }
    }

    /**
     * observeOn comes before map, so dataAdapter runs on the main thread.
     */
    private fun loadData() {
        DeviceService.getSignalHistory(device.sn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkResult()
            .unwrapData()
            .map { dataAdapter(it) }
            .reportError("DeviceGetSnoozeRuleError")
            .bindContext(requireContext())
            .subscribe({
                binding.tableauView.setData(it)
            },{
                context?.let { ctx ->
                    showP2PErrorDialog(ctx) { navigateBack(this) }
                }
            }).addTo(mDisposables)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = SignalHistoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(this, getString(StringRes.device_settings_network_diagnosis_signal))
        loadData()
    }
}
