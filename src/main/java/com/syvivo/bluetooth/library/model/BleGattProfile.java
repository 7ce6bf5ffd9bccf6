/*
 * Wraps each discovered Android service in a BleGattService once, in the order given. Lookups by
 * UUID are a linear search over that list.
 */
package com.syvivo.bluetooth.library.model;

import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The services a link discovered; getService looks one up by UUID (null when absent).
 */
public class BleGattProfile {
    private final List<BleGattService> services = new ArrayList<>();

    public BleGattProfile(List<BluetoothGattService> services) {
        for (BluetoothGattService service : services) {
            this.services.add(new BleGattService(service));
        }
    }

    public BleGattService getService(UUID uuid) {
        for (BleGattService service : services) {
            // The first match wins, so if the device lists a UUID twice, only its first service is
            // reachable.
            if (service.uuid.equals(uuid)) {
                return service;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // The list's own toString supplies the brackets, giving for example BleGattProfile[...].
        return "BleGattProfile" + services;
    }
}
