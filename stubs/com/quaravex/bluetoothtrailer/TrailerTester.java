/*
 * Each advertisement gives every registered LE scan callback a fixed signal strength of -60 and an
 * empty scan record, unlike a real device.
 */
package com.quaravex.bluetoothtrailer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth LE trailer tester, a device. It advertises its name and address every
 * 500 ms to the scans that run, offers four primary services in a fixed order, the fourth with one
 * readable characteristic that holds its lights byte, answers reads with its current lights and
 * can drop the link.
 */
public class TrailerTester {
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final BluetoothGattService[] services = new BluetoothGattService[4];
    private final BluetoothGattCharacteristic lights = new BluetoothGattCharacteristic(uuid(0x10),
            BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
    private BluetoothGatt gatt;

    public TrailerTester(String address, String name) {
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        for (int i = 0; i < services.length; i++) {
            services[i] = new BluetoothGattService(uuid(i + 1), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        }
        lights.setValue(new byte[]{0});
        services[3].addCharacteristic(lights);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        handler.post(this::advertise);
    }

    /**
     * The lights as eight '0'/'1' characters, highest bit first.
     */
    public void setLights(String bits) {
        // Parses base 2 and keeps the low eight bits, so "10000001" is 129 and is stored as byte
        // -127.
        lights.setValue(new byte[]{(byte) Integer.parseInt(bits, 2)});
    }

    public void unplug() {
        if (gatt != null && shadowOf(gatt).isConnected()) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
    }

    private void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, new byte[0]);
        }
        handler.postDelayed(this::advertise, 500);
    }

    /**
     * Called inside connectGatt; the link comes up once connectGatt has returned.
     */
    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        for (BluetoothGattService service : services) {
            shadowOf(newGatt).addDiscoverableService(service);
        }
        handler.post(() -> shadowOf(newGatt).notifyConnection(device.getAddress()));
    }

    private static UUID uuid(int n) {
        return new UUID(0x0000000000001000L | ((long) n << 32), 0x800000805f9b34fbL);
    }
}
