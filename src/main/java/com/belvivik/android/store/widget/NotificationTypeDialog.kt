/*
 * Bottom-sheet dialog in which the user picks one or more notification types and one interval for
 * a device, then hands both to selectCallback. onCreate inflates the layout, removes from the grid
 * the type boxes that the device or its type doesn't support, and wires the listeners. Every box
 * change funnels into updateConfirmEnabled, which enables OK only when at least one type and one
 * interval are checked. The four interval boxes are kept mutually exclusive by their own
 * listeners. onConfirmClick maps the checked boxes to integer codes and a period, calls the
 * callback and dismisses.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.GridLayout

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device

/**
 * selectCallback receives the type codes in the fixed order onConfirmClick checks them, plus the
 * period of the chosen interval; it is only called from onConfirmClick.
 */
class NotificationTypeDialog(context: Context, private val device: Device, private val selectCallback: (List<Int>, Int) -> Unit) : BottomSheetDialog(context) {
    private var cancelButton: Button? = null
    private var okButton: Button? = null
    /**
     * The four interval boxes act as a single choice: checking one unchecks the other three, but
     * unchecking one can leave none checked.
     */
    private var option30Min: CheckBox? = null
    private var option1Hour: CheckBox? = null
    private var option4Hour: CheckBox? = null
    private var option6Hour: CheckBox? = null
    /**
     * Type boxes removed from the grid in onCreate stay referenced here and are still read by
     * updateConfirmEnabled and onConfirmClick, but the user can no longer toggle them.
     */
    private var ringCheck: CheckBox? = null
    private var motionCheck: CheckBox? = null
    private var cryCheck: CheckBox? = null // 宝宝哭声
    private var humanCheck: CheckBox? = null // 人体检测
    private var petCheck: CheckBox? = null // 宠物检测
    private var vehicleCheck: CheckBox? = null // 车辆检测
    private var volumeCheck: CheckBox? = null // 音量检测
    private var temperatureCheck: CheckBox? = null // 温度检测
    private var humidityCheck: CheckBox? = null // 湿度检测

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.view_dialog_small_bell)
        cancelButton = this.findViewById(ViewIds.cancelBtn)
        okButton = findViewById(ViewIds.okBtn)
        option30Min = findViewById(ViewIds.rb3)
        option1Hour = findViewById(ViewIds.rb4)
        option4Hour = findViewById(ViewIds.rb5)
        option6Hour = findViewById(ViewIds.rb6)
        ringCheck = findViewById(ViewIds.cb_ring)
        motionCheck = findViewById(ViewIds.cb_motion)
        cryCheck = findViewById(ViewIds.cb_cry)
        humanCheck = findViewById(ViewIds.cb_human)
        petCheck = findViewById(ViewIds.cb_pet)
        vehicleCheck = findViewById(ViewIds.cb_vehicle)
        volumeCheck = findViewById(ViewIds.cb_volume)
        temperatureCheck = findViewById(ViewIds.cb_temperature)
        humidityCheck = findViewById(ViewIds.cb_humidity)
        // Nullable lookup: if the layout has no such grid, none of the removals below happen and
        // every box stays visible.
        val notificationTypeRg = findViewById<GridLayout>(ViewIds.notificationTypeRg)
        val type = device.type
        // Devices whose type can't take calls lose the ring box; motion is then pre-checked,
        // except for the six listed types, which keep the state the layout gives it.
        if (!type.isCallSupported()) {
            // 不支持通话时删除响铃选项，并默认勾选移动侦测
            notificationTypeRg?.removeView(ringCheck)
            // 以下型号不默认勾选移动侦测
            if (type == DeviceType.Y0910 || type == DeviceType.Y0510 || type == DeviceType.Y0310
                    || type == DeviceType.BA530 || type == DeviceType.BA531|| type == DeviceType.BA540) {
            } else {
                // Set before the listeners are attached below, so updateConfirmEnabled does not
                // run here and the OK button keeps its layout state until a box changes.
                motionCheck?.isChecked = true
            }
        }
        if (!type.isCryDetectionSupported()) {
            notificationTypeRg?.removeView(cryCheck)
        }
        if (!type.isHumanDetectionSupported()) {
            notificationTypeRg?.removeView(humanCheck)
        }
        // Unlike the other checks, this one asks the device rather than its type, and one answer
        // removes both the pet and the vehicle box.
        if (!device.isVehiclePetDetectionSupported()) {
            notificationTypeRg?.removeView(petCheck)
            notificationTypeRg?.removeView(vehicleCheck)
        }

        if (!type.isSoundDetectionSupported()) {
            notificationTypeRg?.removeView(volumeCheck)
        }
        if (!type.isTemAndHumSupported()) {
            notificationTypeRg?.removeView(temperatureCheck)
            notificationTypeRg?.removeView(humidityCheck)
        }
        // Listeners are attached after the removals and pre-checking; each type listener only
        // recomputes the OK button state.
        ringCheck?.setOnCheckedChangeListener(this::onRingChanged)
        motionCheck?.setOnCheckedChangeListener(this::onMotionChanged)
        cryCheck?.setOnCheckedChangeListener(this::onCryChanged)
        humanCheck?.setOnCheckedChangeListener(this::onHumanChanged)
        petCheck?.setOnCheckedChangeListener(this::onPetChanged)
        vehicleCheck?.setOnCheckedChangeListener(this::onVehicleChanged)
        volumeCheck?.setOnCheckedChangeListener(this::onVolumeChanged)
        temperatureCheck?.setOnCheckedChangeListener(this::onTemperatureChanged)
        humidityCheck?.setOnCheckedChangeListener(this::onHumidityChanged)

        option30Min?.setOnCheckedChangeListener(this::onOption30MinChanged)
        option1Hour?.setOnCheckedChangeListener(this::onOption1HourChanged)
        option4Hour?.setOnCheckedChangeListener(this::onOption4HourChanged)
        option6Hour?.setOnCheckedChangeListener(this::onOption6HourChanged)
        // 点击事件
        cancelButton?.setOnClickListener(this::onCancelClick)
        okButton?.setOnClickListener(this::onConfirmClick)
    }

    private fun onRingChanged(view: CompoundButton, isChecked: Boolean) {
        updateConfirmEnabled()
    }

    private fun onMotionChanged(view: CompoundButton, isChecked: Boolean) {
        updateConfirmEnabled()
    }

    private fun onCryChanged(view: CompoundButton, isChecked: Boolean) {
        updateConfirmEnabled()
    }

    private fun onHumanChanged(view: CompoundButton, isChecked: Boolean) {
        updateConfirmEnabled()
    }


    private fun onPetChanged(view: CompoundButton, isChecked: Boolean) {
        updateConfirmEnabled()
    }

    private fun onVehicleChanged(view: CompoundButton, isChecked: Boolean) {
        updateConfirmEnabled()
    }

    private fun onVolumeChanged(view: CompoundButton, isChecked: Boolean) {
        updateConfirmEnabled()
    }

    private fun onTemperatureChanged(view: CompoundButton, isChecked: Boolean) {
        updateConfirmEnabled()
    }

    private fun onHumidityChanged(view: CompoundButton, isChecked: Boolean) {
        updateConfirmEnabled()
    }

    /**
     * Unchecking the other three fires their own listeners, which see isChecked false and so only
     * recompute the button, so no cascade follows. E.g. with 4 hours checked, tapping 30 minutes
     * unchecks 4 hours and leaves just 30 minutes.
     */
    private fun onOption30MinChanged(view: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            option1Hour?.isChecked = false
            option4Hour?.isChecked = false
            option6Hour?.isChecked = false
        }
        updateConfirmEnabled()
    }

    private fun onOption1HourChanged(view: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            option30Min?.isChecked = false
            option4Hour?.isChecked = false
            option6Hour?.isChecked = false
        }
        updateConfirmEnabled()
    }

    private fun onOption4HourChanged(view: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            option1Hour?.isChecked = false
            option30Min?.isChecked = false
            option6Hour?.isChecked = false
        }
        updateConfirmEnabled()
    }

    private fun onOption6HourChanged(view: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            option1Hour?.isChecked = false
            option4Hour?.isChecked = false
            option30Min?.isChecked = false
        }
        updateConfirmEnabled()
    }

    /**
     * 更新确定按钮的可用状态，需同时选择了通知类型和时间间隔才可用
     */
    private fun updateConfirmEnabled() {
        val checkList = arrayOf(ringCheck, motionCheck, cryCheck, humanCheck, petCheck, vehicleCheck, volumeCheck, temperatureCheck, humidityCheck)
        val enableTypeCheck = checkList.any { it?.isChecked == true }
        val enableTimeCheck = option30Min?.isChecked == true || option1Hour?.isChecked == true
                || option4Hour?.isChecked == true || option6Hour?.isChecked == true

        // Null-safe, so a layout without the OK button skips the update instead of crashing.
        okButton?.let {
            it.isEnabled = enableTypeCheck && enableTimeCheck
        }
    }

    private fun onCancelClick(v: View) {
        dismiss()
    }

    private fun onConfirmClick(v: View) {
        // Codes are appended in the order of the checks below, not in numeric order: cry adds 7
        // before human adds 5. E.g. motion and human checked gives [2, 5].
        val types: MutableList<Int> = ArrayList()
        if (ringCheck?.isChecked == true) {
            types.add(1)
        }
        if (motionCheck?.isChecked == true) {
            types.add(2)
        }
        if (cryCheck?.isChecked == true) {
            types.add(7)
        }
        if (humanCheck?.isChecked == true) {
            types.add(5)
        }
        if (petCheck?.isChecked == true) {
            types.add(8)
        }
        if (vehicleCheck?.isChecked == true) {
            types.add(9)
        }
        if (volumeCheck?.isChecked == true) {
            types.add(10)
        }
        if (temperatureCheck?.isChecked == true) {
            types.add(11)
        }
        if (humidityCheck?.isChecked == true) {
            types.add(12)
        }
        // -1 marks that no interval is chosen; each checked option overwrites it, so a later match
        // would win, though mutual exclusion normally leaves one. E.g. 1 hour checked gives 3600.
        var period = -1
        if (option30Min?.isChecked == true) {
            period = 1800
        }
        if (option1Hour?.isChecked == true) {
            period = 3600
        }
        if (option4Hour?.isChecked == true) {
            period = 14400
        }
        if (option6Hour?.isChecked == true) {
            period = 21600
        }
        // Repeats the rule of updateConfirmEnabled: a click that reaches here without a type or an
        // interval leaves the dialog open and skips the callback.
        if (types.size == 0 || period == -1) {
            return
        }
        // The dialog is dismissed only after the callback returns.
        selectCallback(types, period)
        dismiss()
    }
}
