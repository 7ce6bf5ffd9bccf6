/*
 * Adapts the platform LE scan callback: each device, RSSI and raw scan record it reports is
 * wrapped in a SearchResult and passed to the owning scanner.
 */
package com.syvivo.bluetooth.library.search.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.syvivo.bluetooth.library.search.SearchResult;

class LeScanAdapter implements BluetoothAdapter.LeScanCallback {

    final BleScanner scanner;

    LeScanAdapter(BleScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        scanner.notifyDeviceFound(new SearchResult(device, rssi, scanRecord));
    }
}
