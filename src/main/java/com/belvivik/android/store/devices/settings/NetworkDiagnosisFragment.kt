/*
 * Runs a step-by-step network diagnosis for one device, found by the serial in the KEY_ID
 * argument, and shows per-step results and help hints. Assigning the delegated state property
 * starts each step: the observer calls checkServer, checkP2P or a signal check. Each check's
 * callback marks its task, adds hint strings to infoList, records codes in diagnosisLog and
 * assigns the next state, and every path ends in DONE. A failed device connection first pings the
 * P2P servers and, for one error code, runs a UDP check before finishing. Subscriptions go into
 * mDisposables and their results are handled on the main thread.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.NetworkDiagnosisBinding
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.JsonObject
import com.belvivik.android.store.AnimationResIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.account.help.ContactUsFragment
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.Configuration
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Signal
import com.belvivik.android.store.model.User
import com.belvivik.android.store.network.http.service.UploadService
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.UDPChecker
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.WKP2PConnection
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.NetworkInterface

/**
 * 网络诊断
 */
class NetworkDiagnosisFragment : BaseFragment() {
    /**
     * KEY_ID carries the device serial used for the device lookup and for the bundle passed to
     * SignalHistoryFragment.
     */
    companion object {
        /**
         * device id key
         */
        const val KEY_ID = "device_id"
    }

    /**
     * ViewBinding
     */
    private var _binding: NetworkDiagnosisBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    internal val binding
        get() = _binding!!

    /**
     *
     * server ping result
     */
    internal val serverResult = mutableMapOf<String, String>()

    /**
     * state
     */
    private var state by NetworkDiagnosisStateObserver(State.NEW, this)

    /**
     * device
     */
    internal val device
        get() = arguments?.getString(KEY_ID)?.let(DeviceManager::findDeviceBySn)!!

    /**
     * 所有任务
     */
    internal val taskList by lazy {
        // Built once on first use. The device it reads is looked up again from the arguments on
        // each access and throws if that lookup yields null. The listed types get a third signal
        // task with a help button. It must exist whenever CHECK_SIGNAL runs, because the signal
        // checks write taskList[2], and checkP2P moves to CHECK_SIGNAL only for these same types.
        when (device.type) {
            DeviceType.W0001, DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0210, DeviceType.Y0310, DeviceType.Y0510, DeviceType.B0110, DeviceType.Y0110, DeviceType.Y0910 -> listOf(
                NetworkDiagnosisTask(getString(StringResources.device_settings_network_diagnosis_wuuk_server)),
                NetworkDiagnosisTask(getString(StringResources.device_settings_network_diagnosis_device_connection)),
                NetworkDiagnosisTask(getString(StringResources.device_settings_network_diagnosis_device_signal), showHelp = true)
            )

            else -> listOf(
                NetworkDiagnosisTask(getString(StringResources.device_settings_network_diagnosis_wuuk_server)),
                NetworkDiagnosisTask(getString(StringResources.device_settings_network_diagnosis_device_connection))
            )
        }
    }

    /**
     * 获取所有 IP 地址
     */
    internal fun getAllNetworkInterfaces(): List<Map<String, String>> {
        // Each map holds interfaceName and displayName, plus an ipAddress entry only when the
        // interface has at least one address; the DONE report sends the whole list as text.
        val resultList = mutableListOf<Map<String, String>>()

        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val interfaceInfo = mutableMapOf<String, String>()

                val networkInterface = interfaces.nextElement()
                interfaceInfo["interfaceName"] = networkInterface.name
                interfaceInfo["displayName"] = networkInterface.displayName

                val addresses = networkInterface.inetAddresses
                while (addresses.hasMoreElements()) {
                    val address = addresses.nextElement()
                    interfaceInfo["ipAddress"] =
                        address.hostAddress ?: "" // IP 地址（Key: ipAddress, Value: 地址）
                }

                resultList.add(interfaceInfo)
            }
        } catch (e: Exception) {
            // A failure is only printed, and the interfaces gathered before it are still returned.
            e.printStackTrace()
        }

        return resultList
    }


    /**
     * task item
     */
    internal val taskAdapter by lazy {
        NetworkDiagnosisTaskAdapter().apply {
            // Only the help button reacts. The dialog text depends on device type: B0210 and the
            // Y0910/Y0310/Y0510 group get their own messages, and every other type gets the
            // general one.
            setOnItemChildClickListener { _, view, _ ->
                if (view.id == ViewIds.help_btn) {
                    val messageRes = when (device.type) {
                        DeviceType.B0210 -> StringResources.dialog_network_diagnosis_message_b210
                        DeviceType.Y0910, DeviceType.Y0310, DeviceType.Y0510 -> StringResources.dialog_network_diagnosis_message_y310
                        else -> StringResources.dialog_network_diagnosis_message
                    }
                    val message = getString(messageRes)
                    DialogUtils.showDialog(requireContext(), message = message, positiveText = getString(StringResources.dialog_action_ok))
                }
            }
        }
    }

    /**
     * 诊断信息列表
     */
    internal val infoList = mutableListOf<String>()

    /**
     * info item
     */
    internal val infoAdapter by lazy {
        NetworkDiagnosisInfoAdapter().apply {
            setOnItemChildClickListener { _, view, _ ->
                if (view.id == ViewIds.text_tv) {
                    // Adds ContactUsFragment on top of this one rather than replacing it, so this
                    // fragment's view and results stay underneath while the contact page is open.
                    parentFragmentManager.beginTransaction().run {
                        setCustomAnimations(
                            AnimationResIds.slide_right_in,
                            AnimationResIds.slide_fragment_left_out,
                            AnimationResIds.slide_fragment_left_in,
                            AnimationResIds.slide_right_out
                        )
                        add(
                            ViewIds.content_frame,
                            ContactUsFragment::class.java,
                            null,
                            ContactUsFragment::class.java.simpleName
                        )
                        setReorderingAllowed(true)
                        addToBackStack(ContactUsFragment::class.java.simpleName)
                        commit()
                    }
                }
            }
        }
    }

    /**
     * Created once per fragment. The checks add keys for the server, device_connection and signal
     * steps, and 0 marks success for the first two. A later run rewrites the same keys, because
     * JsonObject.addProperty replaces an existing member.
     */
    internal val diagnosisLog by lazy {
        JsonObject().apply {
            addProperty("sn", device.sn)
            // An empty email is logged when there is no current user or the user has no email.
            addProperty("email", User.current?.email.orEmpty())
        }
    }

    /**
     * Used only on the failure path of checkP2P, so the DONE report can include server
     * reachability. The callback runs once per call: after the ping list succeeds or fails, or
     * immediately when there is no server list.
     */
    private fun serversPing(callback: () -> Unit) {
        val ips = Configuration.current.p2pServersFor(device.did)

        // A null server list skips pinging and leaves serverResult untouched.
        ips ?: return callback()

        // Each server address is checked through P2PServerCheckMapper, and toList waits for every
        // check to finish before emitting them together as one list.
        val disposable = Observable.fromIterable(ips).flatMap { P2PServerCheckMapper(it) }.toList().subscribeOn(Schedulers.io()) // 放在 IO 线程运行
            .observeOn(AndroidSchedulers.mainThread()) // 在主线程处理结果
            .subscribe({ result ->
                val map = hashMapOf<String, Boolean>()
                // Pairs are keyed by their first value; a repeated key keeps the last Boolean.
                result.forEach {
                    map.put(it.first, it.second)
                }
                // Stored as JSON text under the single key "result"; on error this map keeps
                // whatever it already held.
                serverResult["result"] = GsonUtils.toJson(map)
                LogUtils.i("ping服务器完成:${result}")
                callback()
            }, { e ->
                LogUtils.i("ping服务器报错:${e}")
                callback()
            })

        addToComposite(disposable, mDisposables)
    }

    /**
     * On success only task 0 is marked and the run moves to CHECK_P2P. On failure every task is
     * failed, since the later steps never run, one server hint is added and the run ends at DONE.
     */
    internal fun checkServer() {
        val disposable = UploadService.fetchData().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                diagnosisLog.addProperty("wuuk_server", 0)
                taskList[0].state = NetworkDiagnosisTask.State.SUCCESS
                state = State.CHECK_P2P
            }, {
                taskList.forEach {
                    it.state = NetworkDiagnosisTask.State.FAILED
                }
                infoList.add(getString(StringResources.device_settings_network_diagnosis_server))
                state = State.DONE
            })
        addToComposite(disposable, mDisposables)
    }

    internal fun checkP2P() {
        val disposable = WKP2PConnection.testConnection(device.connectParams)
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                diagnosisLog.addProperty("device_connection", 0)
                taskList[1].state = NetworkDiagnosisTask.State.SUCCESS
                // Every listed type goes on to the signal check; any other type has only two tasks
                // and finishes here.
                state = when (device.type) {
                    DeviceType.Y0910, DeviceType.Y0310, DeviceType.Y0510 -> State.CHECK_SIGNAL
                    DeviceType.Y0110 -> State.CHECK_SIGNAL
                    DeviceType.B0210 -> State.CHECK_SIGNAL
                    DeviceType.B0110 -> State.CHECK_SIGNAL
                    DeviceType.W0001 -> State.CHECK_SIGNAL
                    DeviceType.Y0410, DeviceType.Y0210 -> State.CHECK_SIGNAL
                    else -> State.DONE
                }
            }, {
                // The servers are pinged first so serverResult is filled before DONE sends the
                // report. Inside this callback, it still refers to the connection error from the
                // outer error handler.
                serversPing {
                    // A P2PException with code -3 is handed to checkUDP, which finishes the run
                    // itself. Any other error is logged with its code, or with -3000 when it is
                    // not a P2PException.
                    if (it is P2PException && it.code == -3) {
                        checkUDP()
                        return@serversPing
                    }
                    diagnosisLog.addProperty(
                        "device_connection",
                        if (it is P2PException) it.code else -3000
                    )

                    // drop(1) fails the connection task and the signal task when one exists,
                    // leaving the server task at SUCCESS.
                    taskList.drop(1).forEach { task ->
                        task.state = NetworkDiagnosisTask.State.FAILED
                    }
                    // Hints must be in place before DONE, because the observer reads infoList at
                    // that moment to choose the result text.
                    connectionHintText()
                    state = State.DONE
                }

            })
        addToComposite(disposable, mDisposables)
    }

    /**
     * Reads the signal from getDeviceInfo and shows it offset by 100, so a signal of -60 displays
     * "40". Values below -50 flag the task as an error and add the weak-signal hint; -50 itself
     * passes.
     */
    internal fun checkSignaB0110() {
        val disposable: Disposable = device.p2p.getDeviceInfo()
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                diagnosisLog.addProperty("signal", it.signal)
                taskList[2].state = NetworkDiagnosisTask.State.SUCCESS
                taskList[2].statusText = (it.signal + 100).toString()
                if (it.signal < -50) {
                    taskList[2].isError = true
                    infoList.add(getString(StringResources.device_settings_network_diagnosis_signal_w0001))
                }
                state = State.DONE
                // The signal history link is revealed whether the read succeeds or fails.
                showHistorySignalBtn()
            }, {
                // Only the signal task is failed here; the earlier tasks keep SUCCESS.
                taskList.drop(2).forEach { task ->
                    task.state = NetworkDiagnosisTask.State.FAILED
                }
                infoList.add(getString(StringResources.device_settings_network_diagnosis_y0410_title))
                infoList.add(getString(StringResources.device_settings_network_diagnosis_y0410_help_0))
                infoList.add(getString(StringResources.device_settings_network_diagnosis_y0410_help_1))
                infoList.add(getString(StringResources.device_settings_network_diagnosis_y0410_help_2))
                state = State.DONE
                showHistorySignalBtn()
            })
        addToComposite(disposable, mDisposables)
    }

    /**
     * Uses the same reading, the same +100 display and the same -50 threshold as checkSignaB0110;
     * only the failure hints differ by device type.
     */
    internal fun checkSignal() {
        val disposable: Disposable = device.p2p.getDeviceInfo()
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                diagnosisLog.addProperty("signal", it.signal)
                taskList[2].state = NetworkDiagnosisTask.State.SUCCESS
                taskList[2].statusText = (it.signal + 100).toString()
                if (it.signal < -50) {
                    taskList[2].isError = true
                    infoList.add(getString(StringResources.device_settings_network_diagnosis_signal_w0001))
                }
                state = State.DONE
                showHistorySignalBtn()
            }, {
                taskList.drop(2).forEach { task ->
                    task.state = NetworkDiagnosisTask.State.FAILED
                }
                // On failure the listed Y types get the Y0410 hint group, W0001 gets its own four
                // lines, and any other type adds no hint.
                when (device.type) {
                    DeviceType.Y0910, DeviceType.Y0310, DeviceType.Y0410, DeviceType.Y0210 -> {
                        infoList.add(getString(StringResources.device_settings_network_diagnosis_y0410_title))
                        infoList.add(getString(StringResources.device_settings_network_diagnosis_y0410_help_0))
                        infoList.add(getString(StringResources.device_settings_network_diagnosis_y0410_help_1))
                        infoList.add(getString(StringResources.device_settings_network_diagnosis_y0410_help_2))
                    }

                    DeviceType.W0001 -> {
                        infoList.add(getString(StringResources.device_settings_network_diagnosis_w0001_title))
                        infoList.add(getString(StringResources.device_settings_network_diagnosis_w0001_help_0))
                        infoList.add(getString(StringResources.device_settings_network_diagnosis_w0001_help_1))
                        infoList.add(getString(StringResources.device_settings_network_diagnosis_w0001_help_2))
                    }

                    else -> {}
                }
                state = State.DONE
                showHistorySignalBtn()
            })
        addToComposite(disposable, mDisposables)
    }

    /**
     * Reads through getSignal, which tells wireless from wired. No weakness threshold is applied,
     * and no path here reveals the signal history link.
     */
    internal fun checkSignalB0210() {

        val disposable = device.p2p.getSignal()
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                // A wireless reply carries the signal; a wired link (code 82) has none. Any other
                // code arrives as an error and gives the failure hints.
                if (it.type == Signal.Type.WIRELESS) {
                    diagnosisLog.addProperty("signal", it.value)
                    taskList[2].state = NetworkDiagnosisTask.State.SUCCESS
                    // For example, a wireless value of -45 shows "55".
                    taskList[2].statusText = (it.value + 100).toString()
                    state = State.DONE
                } else {
                    // 以太网
                    diagnosisLog.addProperty("signal", "wired")
                    taskList[2].state = NetworkDiagnosisTask.State.SUCCESS
                    taskList[2].statusText = "wired"
                    state = State.DONE
                }
            }, {
                taskList.drop(2).forEach { task ->
                    task.state = NetworkDiagnosisTask.State.FAILED
                }
                infoList.add(getString(StringResources.device_settings_network_diagnosis_y0410_title))
                infoList.add(getString(StringResources.device_settings_network_diagnosis_y0410_help_0))
                infoList.add(getString(StringResources.device_settings_network_diagnosis_y0410_help_1))
                infoList.add(getString(StringResources.device_settings_network_diagnosis_y0410_help_2))

                state = State.DONE
            })

        addToComposite(disposable, mDisposables)
    }

    /**
     * Uses a -70 threshold: a value of -75 displays "25", flags the task and adds one hint, while
     * -70 passes. Failure adds the Y0510 hint group.
     */
    internal fun checkSignalY0310() {
        val disposable: Disposable = device.p2p.getSignal()
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                diagnosisLog.addProperty("signal", it.value)
                taskList[2].state = NetworkDiagnosisTask.State.SUCCESS
                taskList[2].statusText = (it.value + 100).toString()
                if (it.value < -70) {
                    taskList[2].isError = true
                    infoList.add(getString(StringResources.device_settings_network_diagnosis_p2p_y0310_help_3))
                }
                state = State.DONE
                showHistorySignalBtn()
            }, {
                taskList.drop(2).forEach { task ->
                    task.state = NetworkDiagnosisTask.State.FAILED
                }
                infoList.add(getString(StringResources.device_settings_network_diagnosis_y0510_title))
                infoList.add(getString(StringResources.device_settings_network_diagnosis_y0510_help_0))
                infoList.add(getString(StringResources.device_settings_network_diagnosis_y0510_help_1))
                infoList.add(getString(StringResources.device_settings_network_diagnosis_y0510_help_2))

                state = State.DONE
                showHistorySignalBtn()

            })
        addToComposite(disposable, mDisposables)
    }

    /**
     * Both outcomes end the run as a connection failure. Only the logged code differs: -3 when the
     * UDP check succeeds and -2000 when it errors.
     */
    private fun checkUDP() {
        val disposable: Disposable = UDPChecker().start()
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                diagnosisLog.addProperty("device_connection", -3)
                taskList.drop(1).forEach { task ->
                    task.state = NetworkDiagnosisTask.State.FAILED
                }
                connectionHintText()
                state = State.DONE
            }, {
                diagnosisLog.addProperty("device_connection", -2000)
                taskList.drop(1).forEach { task ->
                    task.state = NetworkDiagnosisTask.State.FAILED
                }
                connectionHintText()
                state = State.DONE
            })
        addToComposite(disposable, mDisposables)
    }

    /**
     * Appends a title followed by help lines. DONE later shows the title as the result text and
     * lists the rest: three lines for W0001 and four for every other type.
     */
    private fun connectionHintText() {
        when(device.type){
            DeviceType.W0001 -> {
                infoList.add(getString(StringResources.device_settings_network_diagnosis_p2p_w0001_title))
                infoList.add(getString(StringResources.device_settings_network_diagnosis_p2p_w0001_help_0))
                infoList.add(getString(StringResources.device_settings_network_diagnosis_p2p_w0001_help_1))
                infoList.add(getString(StringResources.device_settings_network_diagnosis_p2p_w0001_help_2))
            }
            else -> {
                infoList.add(getString(StringResources.device_settings_network_diagnosis_p2p_b0210_title))
                infoList.add(getString(StringResources.device_settings_network_diagnosis_p2p_b0210_help_0))
                infoList.add(getString(StringResources.device_settings_network_diagnosis_p2p_b0210_help_1))
                infoList.add(getString(StringResources.device_settings_network_diagnosis_p2p_b0210_help_2))
                infoList.add(getString(StringResources.device_settings_network_diagnosis_p2p_b0210_help_3))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Creates the binding that onDestroyView clears again.
        _binding = NetworkDiagnosisBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.device_settings_network_diagnosis_title))
        // The adapters are lazy, so this first access creates them along with their click
        // listeners.
        binding.listRv.layoutManager = LinearLayoutManager(context)
        binding.listRv.adapter = taskAdapter
        binding.infoListRv.layoutManager = LinearLayoutManager(context)
        binding.infoListRv.adapter = infoAdapter

        // One button both starts and resets the run: NEW starts the server check and DONE goes
        // back to NEW. Taps during the checks are ignored, and the observer also disables the
        // button then.
        binding.startBtn.setOnClickListener {
            when (state) {
                State.NEW -> state = State.CHECK_SERVER
                State.DONE -> state = State.NEW
                else -> return@setOnClickListener
            }
        }
        binding.signalHistoryTv.setOnClickListener {

            // Replaces this fragment with SignalHistoryFragment for the same serial. Coming back
            // through the back stack recreates this view, and onViewCreated then sets state to
            // NEW, which clears the previous results.
            parentFragmentManager.beginTransaction().run {
                setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                replace(
                    ViewIds.content_frame,
                    SignalHistoryFragment::class.java,
                    bundleOf(NetworkDiagnosisFragment.KEY_ID to device.sn),
                    SignalHistoryFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(SignalHistoryFragment::class.java.simpleName)
                commit()
            }

        }

        // Assigned last, after the listeners and adapters exist, so the observer's NEW branch can
        // set the button text and empty lists. The delegate fires even though the value is already
        // NEW.
        state = State.NEW
    }

    /**
     * Called by every signal check except checkSignalB0210.
     */
    private fun showHistorySignalBtn(){
        binding.signalHistoryTv.visibility = View.VISIBLE
    }

    /**
     * Declared in run order. Every path ends in DONE, and the start button acts only in NEW and
     * DONE.
     */
    enum class State {
        NEW,

        /**
         * 检测网络连接
         */
        CHECK_SERVER,

        /**
         * 检测设备连接
         */
        CHECK_P2P,

        /**
         * 检测 WIFI 信号
         */
        CHECK_SIGNAL,
        DONE;
    }
}
