/*
 * Performs BLE scanning through the platform LeScan API, with one shared callback that feeds
 * results back through notifyDeviceFound.
 */
package com.syvivo.bluetooth.library.search.ble;

import android.bluetooth.BluetoothAdapter;

import com.syvivo.bluetooth.library.utils.BluetoothCore;
import com.syvivo.bluetooth.library.utils.BluetoothLog;
import com.syvivo.bluetooth.library.search.BaseScanner;
import com.syvivo.bluetooth.library.search.listener.SearchListener;

public class BleScanner extends BaseScanner {

    private final BluetoothAdapter.LeScanCallback leScanCallback = new LeScanAdapter(this);

    BleScanner() {
        adapter = BluetoothCore.getAdapter();
    }

    public static BleScanner getInstance() {
        return BleHolder.instance;
    }

    @Override
    protected void stopSearch() {
        adapter.stopLeScan(leScanCallback);
        // The LE scan is stopped before the base class handles the stop.
        super.stopSearch();
    }

    @Override
    public void startSearch(SearchListener listener) {
        super.startSearch(listener);
        adapter.startLeScan(leScanCallback);
    }

    @Override
    public void cancelSearch() {
        // A failure to stop the scan is only logged, so super.cancelSearch still runs.
        try {
            adapter.stopLeScan(leScanCallback);
        } catch (Exception e) {
            BluetoothLog.log(e);
        }
        super.cancelSearch();
    }
}
