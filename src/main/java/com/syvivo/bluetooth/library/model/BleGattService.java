/*
 * Wraps a discovered GATT service. The constructor copies its UUID and builds one BleGattCharacter
 * for each characteristic, in the order the platform service lists them. getCharacters hands that
 * list out and toString prints it.
 */
package com.syvivo.bluetooth.library.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A discovered service with its characteristics (getCharacters).
 */
public class BleGattService {
    final UUID uuid;
    private final List<BleGattCharacter> characters = new ArrayList<>();

    BleGattService(BluetoothGattService service) {
        this.uuid = service.getUuid();
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            characters.add(new BleGattCharacter(characteristic));
        }
    }

    public List<BleGattCharacter> getCharacters() {
        // Returns the field itself, so a caller that changes the list changes this service's list.
        return characters;
    }

    @Override
    public String toString() {
        return "Service{" + uuid + ", " + characters + "}";
    }
}
