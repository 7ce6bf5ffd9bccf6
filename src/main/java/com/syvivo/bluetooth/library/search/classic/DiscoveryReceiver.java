/*
 * Turns classic discovery broadcasts into SearchResults for the owning ClassicScanner.
 */
package com.syvivo.bluetooth.library.search.classic;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvivo.bluetooth.library.search.SearchResult;

/**
 * Passes each device that classic discovery finds to the scanner.
 */
class DiscoveryReceiver extends BroadcastReceiver {
    private final ClassicScanner scanner;

    DiscoveryReceiver(ClassicScanner scanner, ClassicPlaceholder marker) {
        this.scanner = scanner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every other broadcast action is ignored.
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The RSSI extra is a short; if the broadcast lacks it, Short.MIN_VALUE (-32768) is
            // reported, widened to int.
            int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
            // Classic discovery gives no advertising bytes, so the record is null. The scanner
            // drops the result if no search is in progress.
            scanner.notifyDeviceFound(new SearchResult(device, rssi, null));
        }
    }
}
