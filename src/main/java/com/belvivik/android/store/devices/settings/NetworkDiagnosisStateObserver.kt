/*
 * Runs the network diagnosis screen as a state machine. Used as the delegate of the fragment's
 * State property, every assignment runs afterChange, which updates the fragment's views and task
 * list, then starts the check belonging to that state. The server, P2P and signal steps mark tasks
 * 0, 1 and 2 as loading and call the fragment's check methods. DONE shows the outcome and reports
 * it. Every state, including unlisted ones, ends by pushing both lists to their adapters. Because
 * it reads fragment.binding, the state may only change while the fragment's view exists.
 */
package com.belvivik.android.store.devices.settings

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.GsonUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.util.SentryReporter
import com.belvivik.android.store.util.TrackManager
import com.belvivik.p2p.P2PConnectionManager
import com.belvivik.p2p.WKP2PConnection
import java.io.File
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class NetworkDiagnosisStateObserver(
    initialValue: NetworkDiagnosisFragment.State,
    private val fragment: NetworkDiagnosisFragment,
) : ObservableProperty<NetworkDiagnosisFragment.State>(initialValue) {
    /**
     * ObservableProperty calls this even when newValue equals oldValue, so reassigning the same
     * state reruns its step.
     */
    override fun afterChange(
        property: KProperty<*>,
        oldValue: NetworkDiagnosisFragment.State,
        newValue: NetworkDiagnosisFragment.State,
    ) {
        when (newValue) {
            NetworkDiagnosisFragment.State.NEW -> {
                fragment.binding.startBtn.text = fragment.getString(StringResources.button_start_testing)
                fragment.binding.titleTv.text = null
                // Resets every task and drops old info, so a new run starts from a clean list.
                fragment.taskList.forEach { it.state = NetworkDiagnosisTask.State.PENDING }
                fragment.infoList.clear()
            }
            NetworkDiagnosisFragment.State.CHECK_SERVER -> {
                fragment.binding.iv.playAnimation()
                fragment.binding.startBtn.isEnabled = false
                fragment.binding.startBtn.text = fragment.getString(StringResources.button_checking)
                // taskList must hold at least three entries, since indices 0 to 2 are used for the
                // server, P2P and signal rows.
                fragment.taskList[0].state = NetworkDiagnosisTask.State.LOADING
                fragment.checkServer()
            }
            NetworkDiagnosisFragment.State.CHECK_P2P -> {
                fragment.taskList[1].state = NetworkDiagnosisTask.State.LOADING
                fragment.checkP2P()
            }
            NetworkDiagnosisFragment.State.CHECK_SIGNAL -> {
                fragment.taskList[2].state = NetworkDiagnosisTask.State.LOADING
                when (fragment.device.type) {
                    // These four types share one signal check. B0210 and B0110 have their own, and
                    // every other type uses the generic check.
                    DeviceType.Y0910, DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110 -> fragment.checkSignalY0310()
                    DeviceType.B0210 -> fragment.checkSignalB0210()
                    DeviceType.B0110 -> fragment.checkSignaB0110()
                    else -> fragment.checkSignal()
                }
            }
            NetworkDiagnosisFragment.State.DONE -> {
                fragment.binding.iv.pauseAnimation()
                fragment.binding.iv.progress = 0f
                fragment.binding.startBtn.isEnabled = true
                fragment.binding.startBtn.text = fragment.getString(StringResources.button_action_finish)
                // An empty infoList means no issue was recorded, so the success message is shown.
                // Otherwise the first info line becomes the title and is removed, so infoAdapter
                // does not show it a second time.
                if (fragment.infoList.isEmpty()) {
                    fragment.binding.titleTv.gravity = Gravity.CENTER
                    fragment.binding.titleTv.setTextColor(Color.parseColor("#20B9C1"))
                    fragment.binding.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                    fragment.binding.titleTv.text = fragment.getString(StringResources.device_settings_network_diagnosis_success)
                } else {
                    fragment.binding.titleTv.gravity = Gravity.START
                    fragment.binding.titleTv.setTextColor(Color.parseColor("#111111"))
                    fragment.binding.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    fragment.binding.titleTv.text = fragment.infoList[0]
                    fragment.infoList.removeAt(0)
                }

                TrackManager.track("network_diagnosis", fragment.diagnosisLog)

                // Report the diagnosis result together with the P2P log file
                val networkInfo = WKP2PConnection.getNetworkInfo(fragment.device.initString)
                // Anything that is not mobile data is labelled "wifi", including having no
                // connection.
                val networkType = if (NetworkUtils.isMobileData()) "cellular" else "wifi"
                val carrier = NetworkUtils.getNetworkOperatorName()
                SentryReporter.capture(
                    "NetworkDiagnosis",
                    tags = mapOf(
                        "network_type" to networkType,
                        "carrier" to carrier,
                    ),
                    breadcrumbs = mapOf(
                        "diagnosis_log" to fragment.diagnosisLog.toString(),
                        "p2p_network_info" to (GsonUtils.toJson(networkInfo) ?: ""),
                        "p2p_server_info" to fragment.serverResult.toString(),
                        "network_interfaces" to fragment.getAllNetworkInterfaces().toString(),
                    ),
                    attachments = listOf(File(P2PConnectionManager.getLogPath())),
                )
                // Cleared after the report so the next run does not carry these server results
                // over. diagnosisLog is not cleared here.
                fragment.serverResult.clear()
            }
            else -> {}
        }
        // Runs after every branch, so both lists are re-rendered on each state change.
        fragment.taskAdapter.setNewData(fragment.taskList)
        fragment.infoAdapter.setNewData(fragment.infoList)
    }
}
