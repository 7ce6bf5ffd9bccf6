/*
 * Takes a characteristic's UUID and property bits once, from Android's object, and keeps them in
 * immutable fields for later lookups and printing.
 */
package com.syvivo.bluetooth.library.model;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * A discovered characteristic: its UUID (getUuid) and its property bits (getProperty, 0x10 = notify).
 */
public class BleGattCharacter {
    private final UUID uuid;
    private final int property;

    /**
     * The constructor is package-private, so instances are made only inside this model package.
     */
    BleGattCharacter(BluetoothGattCharacteristic characteristic) {
        this.uuid = characteristic.getUuid();
        this.property = characteristic.getProperties();
    }

    public int getProperty() {
        return property;
    }

    public UUID getUuid() {
        return uuid;
    }

    @Override
    public String toString() {
        // The property is printed in hex; for example, a notify-only characteristic shows
        // property=0x10.
        return "Character{" + uuid + ", property=0x" + Integer.toHexString(property) + "}";
    }
}
