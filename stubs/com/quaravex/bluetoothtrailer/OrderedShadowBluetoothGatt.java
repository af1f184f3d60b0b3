/*
 * Sorts getServices by the order of addDiscoverableService calls; a service never added that way
 * gets index -1 and comes first.
 */
package com.quaravex.bluetoothtrailer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the trailer tester stand-in: Robolectric's gatt keeps the discoverable services in a set,
 * so they come in random order. This shadow gives them in the order the tester added them, as a
 * real device does.
 */
@Implements(BluetoothGatt.class)
public class OrderedShadowBluetoothGatt extends ShadowBluetoothGatt {
    private final List<BluetoothGattService> order = new ArrayList<>();

    @Override
    public void addDiscoverableService(BluetoothGattService service) {
        order.add(service);
        super.addDiscoverableService(service);
    }

    @Implementation
    @Override
    protected List<BluetoothGattService> getServices() {
        List<BluetoothGattService> services = super.getServices();
        services.sort(Comparator.comparingInt(order::indexOf));
        return services;
    }
}
