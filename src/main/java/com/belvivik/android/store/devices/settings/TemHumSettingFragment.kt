/*
 * Shows and edits one device's temperature and humidity alarm. When the view is created, it
 * queries the device over p2p, keeps the returned alarm settings in alarmInfo, and only then fills
 * the switch and the four pickers. Every switch click or picker change goes through toggleAlarm,
 * which checks that each low bound is not above its high bound and sends all five values together.
 * Only after the device confirms are the values written back into alarmInfo and the UI refreshed
 * through updateUI. Temperatures are displayed in the unit saved for the device's serial.
 */
package com.belvivik.android.store.devices.settings

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.commit
import androidx.fragment.app.replace
import com.blankj.utilcode.util.SPStaticUtils
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.AlarmInfo
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import app.ui.binding.TempHumiditySettingBinding
import io.reactivex.android.schedulers.AndroidSchedulers

class TemHumSettingFragment : BaseFragment() {

    /**
     * Looks up the device by the serial passed under KEY_ID; throws on first access if the
     * argument is absent or no device matches.
     */
    private val device by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }!!
    }

    private var _binding: TempHumiditySettingBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding: TempHumiditySettingBinding get() = _binding!!

    /**
     * Null until the query succeeds; the listeners' !! rely on initView running only after this
     * has been assigned.
     */
    private var alarmInfo: AlarmInfo? = null

    private fun getDeviceInfo() {
        device.p2p.deviceManagerQueryInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({ info ->
                alarmInfo = info.alarmInfo
                // Runs only on success, so after a failed query no pickers are filled and no
                // listeners are attached.
                initView()
            }, { err ->
                showErrorToast(context, err)
            }).addToComposite(mDisposables)
    }

    private fun initView() {

        binding.volumeSwitch.setOnClickListener { v ->
            val s = v as SwitchCompat
            // By the time the click listener runs, the switch has already toggled, so isChecked is
            // the requested new state; the four limits are resent unchanged.
            toggleAlarm(s, s.isChecked, alarmInfo!!.lowTemp, alarmInfo!!.highTemp,alarmInfo!!.lowHumidity,alarmInfo!!.highHumidity)
        }

        binding.temperatureSwitch.setOnClickListener {
            val args = bundleOf(KEY_ID to device.sn)
            parentFragmentManager.commit {
                setCustomAnimations(
                    R.anim.slide_right_in, R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in, R.anim.slide_right_out
                )
                // The serial is forwarded so the unit screen edits the same device; the back stack
                // entry lets Back return here, which recreates this view and rereads the unit.
                replace<TemUnitSettingFragment>(R.id.content_frame, TemUnitSettingFragment::class.java.simpleName, args)
                setReorderingAllowed(true)
                addToBackStack(TemUnitSettingFragment::class.java.simpleName)
            }
        }

        // Keyed per serial and defaulting to the Celsius label, so isCelsius is a plain string
        // comparison with that label.
        val unit = SPStaticUtils.getString("temperature_unit_${device.sn}", getString(R.string.celsius_unit))
        binding.unitTip.text = unit

        val isCelsius = unit == getString(R.string.celsius_unit)

        // Gives 61 labels, with -20 at index 0 and 40 at index 60; in Celsius, a value's index is
        // value + 20.
        val temperatureRange = (-20..40 step 1).map { tem ->
            val t = if (isCelsius) {
                tem
            } else {
                TemperatureConverter.toFahrenheit(tem)
            }
            "${t}$unit"
        }
        binding.lowTemp.setData(temperatureRange)
        binding.highTemp.setData(temperatureRange)

        binding.lowTemp.apply {
            val tem = alarmInfo?.lowTemp ?: -20
            val t = if (isCelsius) tem else TemperatureConverter.toFahrenheit(tem)
            // indexOf returns -1 when the stored limit has no matching label, such as a value
            // outside -20..40.
            setSelectedPosition(data.indexOf("$t$unit"))
        }

        binding.highTemp.apply {
            val tem = alarmInfo?.highTemp ?: 40
            val t = if (isCelsius) tem else TemperatureConverter.toFahrenheit(tem)
            setSelectedPosition(data.indexOf("$t$unit"))
        }

        // Alarm limits are stored in Celsius, so Fahrenheit picks are converted back
        binding.lowTemp.setOnSelectedListener { _, position ->
            val tem = binding.lowTemp.data[position].toString().removeSuffix(unit!!).toInt()
            // Parsing strips the unit from the label, so the label "25" followed by the unit
            // yields 25.
            val alarmValue = if (isCelsius) tem else TemperatureConverter.toCelsius(tem)
            // All five values are sent on every change, with the untouched ones taken from the
            // last confirmed alarmInfo.
            toggleAlarm(binding.volumeSwitch, alarmInfo!!.enable, alarmValue, alarmInfo!!.highTemp,alarmInfo!!.lowHumidity,alarmInfo!!.highHumidity)
        }
        binding.highTemp.setOnSelectedListener { _, position ->
            val tem = binding.highTemp.data[position].toString().removeSuffix(unit!!).toInt()
            val alarmValue = if (isCelsius) tem else TemperatureConverter.toCelsius(tem)
            toggleAlarm(binding.volumeSwitch, alarmInfo!!.enable, alarmInfo!!.lowTemp, alarmValue,alarmInfo!!.lowHumidity,alarmInfo!!.highHumidity)
        }

        val humidityUnit = getString(R.string.humidity_unit)
        // Gives 101 labels, so an index equals its value; for example, 35 is at index 35.
        val humidityRange = (0..100 step 1).map { "$it$humidityUnit" }
        binding.lowHum.setData(humidityRange)
        binding.highHum.setData(humidityRange)
        // Without alarmInfo, the pickers select the endpoints 0 and 100.
        binding.lowHum.setSelectedPosition(binding.lowHum.data.indexOf("${alarmInfo?.lowHumidity ?: 0}$humidityUnit"))
        binding.highHum.setSelectedPosition(binding.highHum.data.indexOf("${alarmInfo?.highHumidity ?: 100}$humidityUnit"))
        binding.lowHum.setOnSelectedListener { _, position ->
            toggleAlarm(binding.volumeSwitch, alarmInfo!!.enable, alarmInfo!!.lowTemp, alarmInfo!!.highTemp,
                binding.lowHum.data[position].toString().removeSuffix(humidityUnit).toInt(),alarmInfo!!.highHumidity)
        }
        binding.highHum.setOnSelectedListener { _, position ->
            toggleAlarm(binding.volumeSwitch, alarmInfo!!.enable, alarmInfo!!.lowTemp, alarmInfo!!.highTemp,alarmInfo!!.lowHumidity,
                binding.highHum.data[position].toString().removeSuffix(humidityUnit).toInt())
        }

        updateUI()

    }


    private fun toggleAlarm(s: SwitchCompat, enable: Boolean, lowTem: Int, highTem: Int,lowHum:Int,highHum:Int) {
        // Equal bounds pass; a reversed range shows a toast and sends nothing, leaving alarmInfo
        // unchanged.
        if (lowTem > highTem) {
            Toast.makeText(requireContext(), R.string.common_range_out, Toast.LENGTH_SHORT).show()
            return
        }
        if (lowHum > highHum) {
            Toast.makeText(requireContext(), R.string.common_range_out, Toast.LENGTH_SHORT).show()
            return
        }
        this.device.p2p.alarmSetTemHum(enable, lowTem, highTem, lowHum, highHum)
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                // State changes only after the device acknowledges it; if alarmInfo is null,
                // nothing is recorded.
                alarmInfo?.enable = enable
                alarmInfo?.lowTemp = lowTem
                alarmInfo?.highTemp = highTem
                alarmInfo?.lowHumidity = lowHum
                alarmInfo?.highHumidity = highHum
                updateUI()
            }, { err ->
                showErrorToast(requireContext(), err)
                // Restores the switch to the confirmed state when the device rejects the request,
                // undoing any toggle the click already applied.
                s.isChecked = alarmInfo?.enable ?: false
            }).addToComposite(mDisposables)
    }

    private fun updateUI() {
        // Resyncs the switch from confirmed state, then shows the limit sections only while the
        // alarm is enabled.
        binding.volumeSwitch.isChecked = alarmInfo?.enable ?: false
        binding.temperatureItem.isVisible = binding.volumeSwitch.isChecked
        binding.humidityItem.isVisible = binding.volumeSwitch.isChecked
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned root itself.
        _binding = TempHumiditySettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the fragment from holding the destroyed view hierarchy.
        _binding = null
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(R.string.settings_tem_hum))
        // Queries the device afresh each time the view is created.
        getDeviceInfo()
    }

    companion object {
        /**
         * Argument key that holds the device serial; the same key carries the serial to
         * TemUnitSettingFragment.
         */
        const val KEY_ID = "device_id"
    }

}
