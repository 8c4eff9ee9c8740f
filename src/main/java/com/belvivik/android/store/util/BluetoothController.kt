/*
 * Keeps one BLE link in process-wide state. init starts a filtered scan, and the scan callback
 * connects to the first match. Service discovery then picks out the write and notify
 * characteristics, and turning on notifications marks the link ready. gatt and writeCharacteristic
 * hold the live link until stop clears them. The listener fields are set by schedule and onReceive
 * and read from the GATT callbacks, so set them before init. Calls to send made before discovery
 * finishes do nothing.
 */
package com.belvivik.android.store.util

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import java.util.UUID

/**
 * The Bluetooth LE link to a doorbell in pairing mode: scans for the device's text service,
 * connects, and then exchanges JSON text (the app writes, the device notifies). The ready and
 * message callbacks run on the main thread. The onboarding screens call it under several names.
 */
@SuppressLint("MissingPermission")
object BluetoothController {
    /**
     * Each UUID can be overridden by a system property of the same name; otherwise the literal
     * default is used.
     */
    private val SERVICE: UUID = UUID.fromString(System.getProperty("ble.service.uuid", "6e400001-b5a3-f393-e0a9-e50e24dcca9e"))
    private val WRITE: UUID = UUID.fromString(System.getProperty("ble.write.uuid", "6e400002-b5a3-f393-e0a9-e50e24dcca9e"))
    private val NOTIFY: UUID = UUID.fromString(System.getProperty("ble.notify.uuid", "6e400003-b5a3-f393-e0a9-e50e24dcca9e"))
    /**
     * This is the descriptor on the notify characteristic that is written with
     * ENABLE_NOTIFICATION_VALUE to start notifications.
     */
    private val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    /**
     * Returns the object itself, so instance.send and send are the same call.
     */
    val instance: BluetoothController
        get() = this

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the application context. It stays null until the first init, and stopScan relies on
     * that.
     */
    private var context: Context? = null
    private var gatt: BluetoothGatt? = null
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    private var readyListener: (() -> Unit)? = null
    private var messageListener: ((String) -> Unit)? = null

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Only the first result is used. Results arriving after connectGatt has set gatt are
            // ignored.
            if (gatt != null) return
            stopScan()
            gatt = result.device.connectGatt(context, false, gattCallback)
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // Other states are ignored. After a drop, gatt stays set until stop.
            if (newState == BluetoothProfile.STATE_CONNECTED) gatt.discoverServices()
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // Without the service nothing more happens, and the ready callback is never posted.
            val service = gatt.getService(SERVICE) ?: return
            // This may be null, and send then drops every message.
            writeCharacteristic = service.getCharacteristic(WRITE)
            service.getCharacteristic(NOTIFY)?.let { notify ->
                gatt.setCharacteristicNotification(notify, true)
                notify.getDescriptor(CCCD)?.let {
                    it.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    // If the descriptor write was queued, readiness waits for onDescriptorWrite.
                    // With no notify characteristic, no descriptor or a refused write, ready is
                    // posted right away.
                    if (gatt.writeDescriptor(it)) return
                }
            }
            mainHandler.post { readyListener?.invoke() }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            // status is not checked, so any completed write to this descriptor counts as ready.
            if (descriptor.uuid == CCCD) mainHandler.post { readyListener?.invoke() }
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // Each notification becomes one message on its own. A null value is dropped.
            val text = characteristic.value?.toString(Charsets.UTF_8) ?: return
            mainHandler.post { messageListener?.invoke(text) }
        }
    }

    /** Starts scanning for the device; the link is made with the first one found. */
    fun init(context: Context) {
        stop()
        this.context = context.applicationContext
        // Without an adapter or LE scanner, nothing starts and no callback fires.
        val scanner = BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner ?: return
        val filter = ScanFilter.Builder().setServiceUuid(ParcelUuid(SERVICE)).build()
        scanner.startScan(listOf(filter), ScanSettings.Builder().build(), scanCallback)
    }

    /** Runs [block] once the link is up and can carry messages. */
    fun schedule(block: () -> Unit) {
        // Only one listener is kept, and a later call replaces it. It fires on the next ready
        // signal only, not for a link that is already up.
        readyListener = block
    }

    fun send(message: String) {
        val characteristic = writeCharacteristic ?: return
        // The whole message is sent as UTF-8 in a single characteristic write.
        characteristic.value = message.toByteArray(Charsets.UTF_8)
        gatt?.writeCharacteristic(characteristic)
    }

    fun onReceive(block: (String) -> Unit) {
        messageListener = block
    }

    fun stop() {
        stopScan()
        gatt?.disconnect()
        gatt?.close()
        gatt = null
        // The listeners are kept, so a later init reuses them.
        writeCharacteristic = null
    }

    private fun stopScan() {
        // A null context means init never ran, so there is no scan to stop.
        if (context != null) BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner?.stopScan(scanCallback)
    }

    /**
     * These aliases forward unchanged to the methods above.
     */
    fun initialize(context: Context) = init(context)
    fun whenReady(block: () -> Unit) = schedule(block)
    fun setOnConnectedListener(block: () -> Unit) = schedule(block)
    fun sendCommand(message: String) = send(message)
    fun onMessage(block: (String) -> Unit) = onReceive(block)
    fun setOnMessageListener(block: (String) -> Unit) = onReceive(block)
    fun disconnect() = stop()
}
