/*
 * Lets the user pick one of three sensitivity levels for one device and sends the choice to the
 * device. onCreate reads the setting kind and the current value from the fragment arguments, and
 * the device is looked up by serial on first use. onViewCreated binds the list and checks the
 * current level. A tap on a different row updates the shared sensitivity field, moves the check
 * mark and calls save, which picks the device call by kind and tracks the request in mDisposables.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.FragmentSensitivitySettingBinding
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.ListItem
import com.belvivik.android.store.model.Sensitivity
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.AdapterUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.properties.Delegates

class SensitivitySettingFragment : BaseFragment() {

    companion object {
        const val EXTRA_DEVICE_ID = "device_id"
        const val EXTRA_TYPE = "type"
        const val EXTRA_VALUE = "value"
    }

    /**
     * Set only between onCreateView and onDestroyView; reading binding outside that window throws
     * a NullPointerException.
     */
    private var _binding: FragmentSensitivitySettingBinding? = null
    private val binding get() = _binding!!

    /**
     * Resolved on first use from the serial in the arguments; throws if the argument is missing or
     * DeviceManager finds no device.
     */
    private val device: Device by lazy {
        arguments?.getString(EXTRA_DEVICE_ID)?.let {
            DeviceManager.findDeviceBySn(it)
        }!!
    }

    /**
     * Assigned in onCreate; reading it earlier throws IllegalStateException.
     */
    private var type by Delegates.notNull<Sensitivity.Kind>()
    /**
     * Shared by the click handler, save and onViewCreated; while it is null no row is checked and
     * save sends nothing.
     */
    private var sensitivity: Sensitivity? = null

    /**
     * Built once per fragment instance, so it outlives view recreation; rows are LOW, MEDIUM and
     * HIGH at positions 0, 1 and 2.
     */
    private val adapter by lazy {
        SensitivityAdapter().apply {
            setOnItemClickListener { _, _, position ->
                // Ignore taps on the already selected level
                val currentSensitivity = data.indexOfFirst { it.isChecked }
                if (currentSensitivity == position) return@setOnItemClickListener

                // For example, with MEDIUM checked (index 1), a tap on position 2 stores HIGH,
                // moves the check and saves; a second tap on position 2 is then dropped by the
                // check above.
                getItem(position)?.data?.let {
                    sensitivity = it
                    AdapterUtils.selectItem(this, it)
                    save()
                }
            }

            setNewData(
                listOf(
                    ListItem(Sensitivity.LOW),
                    ListItem(Sensitivity.MEDIUM),
                    ListItem(Sensitivity.HIGH)
                )
            )
        }
    }

    private fun save() {
        sensitivity?.let {
            // The number sent to the device depends on both the level and the kind.
            val value = it.valueFor(type)

            when (type) {
                // Each branch shows the loading HUD while its request runs, reports a failure as
                // an error toast and adds the subscription to mDisposables; success does nothing
                // further.
                Sensitivity.Kind.MOTION ->
                    device.p2p.setPIRSensibility(value, 0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .showLoadingHUD(requireContext())
                        .subscribe(
                            {},
                            { e ->
                                showErrorToast(context, e)
                            })
                        .addToComposite(mDisposables)

                Sensitivity.Kind.HUMAN ->
                    device.p2p.setHumanSensibility(value)
                        .observeOn(AndroidSchedulers.mainThread())
                        .showLoadingHUD(requireContext())
                        .subscribe(
                            {},
                            { e ->
                                showErrorToast(context, e)
                            })
                        .addToComposite(mDisposables)

                Sensitivity.Kind.FACE ->
                    device.p2p.setFaceSensibility(value)
                        .observeOn(AndroidSchedulers.mainThread())
                        .showLoadingHUD(requireContext())
                        .subscribe(
                            {},
                            { e ->
                                showErrorToast(context, e)
                            })
                        .addToComposite(mDisposables)

                Sensitivity.Kind.VOLUME ->
                    device.p2p.setVdThreshold(value)
                        .observeOn(AndroidSchedulers.mainThread())
                        .showLoadingHUD(requireContext())
                        .subscribe(
                            {},
                            { e ->
                                showErrorToast(context, e)
                            })
                        .addToComposite(mDisposables)

                else -> {} // No-op
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the type argument is missing or is not a Sensitivity.Kind name, since valueOf
        // and !! have no fallback.
        type = arguments?.getString(EXTRA_TYPE)?.let { Sensitivity.Kind.valueOf(it) }!!

        // Bundle.getInt returns 0 when the key is absent, so a missing value still reaches
        // fromValue as 0; only a null arguments bundle leaves sensitivity null here.
        sensitivity = arguments?.getInt(EXTRA_VALUE)?.let {
            Sensitivity.fromValue(it, type)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSensitivitySettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment keeps no reference to views after its view is destroyed.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.settings_motion_detection_sensitivity))

        binding.listRv.layoutManager = LinearLayoutManager(context)
        binding.listRv.adapter = adapter

        // Checks the stored level each time the view is created, without calling save.
        sensitivity?.let {
            AdapterUtils.selectItem(adapter, it)
        }
    }
}
