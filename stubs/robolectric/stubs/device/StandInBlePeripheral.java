package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the Bluetooth LE side of a Y0110 doorbell or a BA530/BA540 baby monitor in pairing
 * mode, on Robolectric's Bluetooth shadows (so it runs on the start and test class path only). It
 * advertises the text service 6e400001-… (a scan result of the phone's LE scanner), takes the app's
 * GATT connection with that service (write 6e400002-…, notify 6e400003-…), reads the
 * {"ssid","pwd","code"} the app writes, binds with the code through {@link Pairing} and notifies
 * {"event":"ble_ack"}. Once bound it stops advertising, as a device does.
 */
public final class StandInBlePeripheral {
    private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final Pairing pairing;
    private final int kind;
    private final String sn;
    private ScanResult advert;
    private boolean bound;

    /** kind: the model it stands for (8 Y0110, 10 BA530, 13 BA540 ...). */
    public StandInBlePeripheral(Pairing pairing, int kind) {
        this.pairing = pairing;
        this.kind = kind;
        sn = Pairing.newSn(kind);
    }

    public String sn() {
        return sn;
    }

    /** Pairing mode: advertises the service until the phone scans for it and connects. */
    public void pairingMode() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:" + String.format("%02X", kind));
        shadowOf(device).setGattConnectionInterceptor(gatt -> connected(device, gatt));
        // flags, then the complete list of 128-bit service UUIDs (little-endian)
        ByteBuffer ad = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
        ad.put(new byte[]{2, 0x01, 0x06, 17, 0x07});
        ad.putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        ScanRecord record = ScanRecord.parseFromBytes(ad.array());
        advert = new ScanResult(device, record, -50, SystemClock.elapsedRealtimeNanos());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advert);
    }

    /** The phone connected: serve the service and answer what the phone writes. */
    private void connected(BluetoothDevice device, BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                if (!c.getUuid().equals(WRITE) || bound) return;
                try {
                    bound = pairing.bind(new JSONObject(new String(c.getValue(), StandardCharsets.UTF_8)).getString("code"), sn, kind) != null;
                } catch (JSONException e) {
                    return;
                }
                // bound: it no longer advertises (the shadow scanner has no call to take a result back)
                if (bound) ReflectionHelpers.<Set<ScanResult>>getField(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()), "scanResults").remove(advert);
                byte[] ack = "{\"event\":\"ble_ack\"}".getBytes(StandardCharsets.UTF_8);
                notify.setValue(ack);
                app.onCharacteristicChanged(g, notify, ack);
            }
        });
        new Handler(Looper.getMainLooper()).post(() ->
                shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }
}
