/*
 * Reacts to each assignment of a NetworkDiagnosisFragment State by updating the fragment's views
 * and tasks and starting the check that belongs to the new state. As an ObservableProperty
 * delegate it runs afterChange on every set, even when the value is unchanged. The fragment's
 * check callbacks therefore drive the sequence NEW, CHECK_SERVER, CHECK_P2P, CHECK_SIGNAL, DONE
 * just by assigning the next state. It reads and changes the fragment's taskList, infoList,
 * serverResult and diagnosisLog, then pushes both lists into their adapters.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.j_2
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.other.util.TrackManager
import com.belvivik.p2p.WKP2PConnection
import report.ErrorReporter
import resources.StringRes
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * 状态观察者
 */
internal class StateObserver(initialValue: NetworkDiagnosisFragment.State, private val fragment: NetworkDiagnosisFragment) : ObservableProperty<NetworkDiagnosisFragment.State>(initialValue) {
    /**
     * Runs after the new value is stored, so a state that a started check assigns later from its
     * callback re-enters this method with the next value.
     */
    override fun afterChange(
        property: KProperty<*>,
        oldValue: NetworkDiagnosisFragment.State,
        newValue: NetworkDiagnosisFragment.State
    ) {
        when (newValue) {
            NetworkDiagnosisFragment.State.NEW -> {
                fragment.binding.startBtn.text = fragment.getString(StringRes.button_start_testing)
                fragment.binding.resultTv.text = null
                // Only the task states are reset here; clearing infoList makes sure hints from the
                // previous run don't decide the next DONE result.
                fragment.taskList.forEach { it.state = NetworkDiagnosisTask.State.PENDING }
                fragment.infoList.clear()
            }

            NetworkDiagnosisFragment.State.CHECK_SERVER -> {
                // The button stays disabled through every check state until DONE re-enables it, so
                // a run cannot be restarted midway.
                fragment.binding.startBtn.isEnabled = false
                fragment.binding.startBtn.text = fragment.getString(StringRes.button_checking)
                // Index 0 is the server task; checkServer assigns CHECK_P2P or DONE from its
                // callback.
                fragment.taskList[0].state = NetworkDiagnosisTask.State.LOADING
                fragment.checkServer()
            }

            NetworkDiagnosisFragment.State.CHECK_P2P -> {
                // Index 1 is the device connection task; checkP2P decides whether a signal step
                // follows.
                fragment.taskList[1].state = NetworkDiagnosisTask.State.LOADING
                fragment.checkP2P()
            }

            NetworkDiagnosisFragment.State.CHECK_SIGNAL -> {
                fragment.taskList[2].state = NetworkDiagnosisTask.State.LOADING
                // Y0910, Y0310, Y0510 and Y0110 read the signal through checkSignalY0310 and B0210
                // through checkSignalB0210; B0110, W0001, Y0410, Y0210 and any other type use
                // checks that read getDeviceInfo.
                when (fragment.device.type) {
                    DeviceType.Y0910, DeviceType.Y0310, DeviceType.Y0510 -> fragment.checkSignalY0310()
                    DeviceType.Y0110 -> fragment.checkSignalY0310()
                    DeviceType.B0210 -> fragment.checkSignalB0210()
                    DeviceType.B0110 -> fragment.checkSignaB0110()
                    DeviceType.W0001 -> fragment.checkSignal()
                    DeviceType.Y0410, DeviceType.Y0210 -> fragment.checkSignal()
                    else -> fragment.checkSignal()
                }
                fragment.taskAdapter.setNewData(fragment.taskList)
                fragment.infoAdapter.setNewData(fragment.infoList)

                // Returns after refreshing the adapters itself, skipping the shared refresh at the
                // end of the method.
                return
            }

            NetworkDiagnosisFragment.State.DONE -> {
                fragment.binding.startBtn.isEnabled = true
                fragment.binding.startBtn.text = fragment.getString(StringRes.button_action_finish)
                // With no hints the run counts as a success. Otherwise the first hint becomes the
                // result text and is removed, so the info list shows only the rest. For example, a
                // failed W0001 connection adds four strings: the title goes to resultTv and three
                // stay listed.
                if (fragment.infoList.isEmpty()){
                    fragment.binding.resultTv.gravity = Gravity.CENTER
                    fragment.binding.resultTv.setTextColor(Color.parseColor("#20B9C1"))
                    fragment.binding.resultTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
                    fragment.binding.resultTv.text = fragment.getString(StringRes.device_settings_network_diagnosis_success)
                }else{
                    fragment.binding.resultTv.gravity = Gravity.START
                    fragment.binding.resultTv.setTextColor(Color.parseColor("#111111"))
                    fragment.binding.resultTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                    fragment.binding.resultTv.text = fragment.infoList[0]
                    fragment.infoList.removeAt(0)
                }

                // The log is tracked on every finish, whatever the outcome.
                TrackManager.instance.track("network_diagnosis", fragment.diagnosisLog)

                // A report is sent only when getNetworkInfo returns non-null for the device's
                // initString; it bundles the diagnosis log, the server ping results and the local
                // interface list.
                WKP2PConnection.getNetworkInfo(fragment.device.initString)?.let {
                    ErrorReporter.report("NetworkDiagnosis",
                        tags = mapOf(
                            "network_type" to if (NetworkUtils.f()) "cellular" else "wifi",
                            "carrier" to NetworkUtils.b()
                        ),
                        extra = mapOf(
                            "diagnosis_log" to fragment.diagnosisLog.toString(),
                            "p2p_network_info" to j_2.g(it),
                            "p2p_server_info" to fragment.serverResult.toString(),
                            "network_interfaces" to fragment.getAllNetworkInterfaces().toString()
                        ))
                }
                // Cleared after reporting so this run's ping results don't show up in the next
                // run's report.
                fragment.serverResult.clear()

            }
        }
        // Pushes the updated lists to both adapters for every state except CHECK_SIGNAL, which
        // already did so before returning.
        fragment.taskAdapter.setNewData(fragment.taskList)
        fragment.infoAdapter.setNewData(fragment.infoList)

    }
}
