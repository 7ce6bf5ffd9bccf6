package com.syvivo.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;

/**
 * One device a search found, with its signal strength and raw advertising record.
 */
public class SearchResult {
    private final BluetoothDevice device;
    private final int rssi;
    public byte[] scanRecord;

    public SearchResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }
}
