/*
 * Shows a chart of a device's signal history. Once the view is created, the fragment sets the
 * title and requests the history for the device's serial number on an IO thread. On the way back
 * to the main thread it turns the returned list into chart points and hands them to the chart view
 * under a loading HUD. Any failure in that chain shows an error dialog whose action pops the
 * fragment off the back stack, and the subscription is added to mDisposables from BaseFragment.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.FragmentSignalHistoryBinding
import com.blankj.utilcode.util.TimeUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.HistorySignalBean
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.widget.SignalChartView
import com.belvivik.android.store.widget.showP2PErrorWithHelp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SignalHistoryFragment : BaseFragment() {
    private var _binding: FragmentSignalHistoryBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, since _binding is set and cleared there;
     * any other access throws.
     */
    private val binding get() = _binding!!
    private val device: Device by lazy {
        // Resolved once, on first use, from the serial number stored under KEY_ID; a missing
        // argument or an unknown serial throws NullPointerException.
        arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentSignalHistoryBinding.inflate(inflater, container, false)
        return binding.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.device_settings_network_diagnosis_signal))
        loadData()
    }

    private fun loadData() {
        DeviceApi.getDeviceSignalHistory(device.sn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .map { toChartData(it) }
            .showLoadingHUD(this.requireContext())
            .subscribe({
                binding.stView.dataList = it
            }, {
                // The dialog is skipped when the fragment is no longer attached, as context is
                // then null.
                context?.showP2PErrorWithHelp(device.type) {
                    popBackStackIfAdded()
                }
            }).addToComposite(mDisposables)
    }

    private fun toChartData(data: List<HistorySignalBean>): List<SignalChartView.ChartPoint> {
        // Each point carries its index in the returned list, its adjusted signal and the day
        // formatted as MM/dd; for example a reading of -70 that comes third in the list gives
        // index 2 and value 30.
        return data.mapIndexed { index, historySignalBean ->
            // A signal of 0 means no reading; others are shifted by 100
            val signalValue = if (historySignalBean.signal == 0) 0 else historySignalBean.signal + 100
            // A null from TimeUtils.date2String throws inside map. That fails the whole stream and shows the
            // error dialog rather than a partial list.
            val format = TimeUtils.date2String(TimeUtils.string2Date(historySignalBean.time), "MM/dd")!!
            SignalChartView.ChartPoint(index, signalValue, format)
        }.toList()
    }


    companion object {
        /**
         * Argument key for the device serial number that device reads.
         */
        const val KEY_ID = "device_id"
    }
}
