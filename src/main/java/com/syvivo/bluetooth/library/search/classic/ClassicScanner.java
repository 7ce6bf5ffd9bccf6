/*
 * Performs classic Bluetooth discovery. Found devices come in through a broadcast receiver for
 * ACTION_FOUND, which is registered on start and removed on stop or cancel.
 */
package com.syvivo.bluetooth.library.search.classic;

import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;

import com.syvivo.bluetooth.library.utils.BluetoothCore;
import com.syvivo.bluetooth.library.search.BaseScanner;
import com.syvivo.bluetooth.library.search.listener.SearchListener;

public class ClassicScanner extends BaseScanner {

    private DiscoveryReceiver discoveryReceiver;

    ClassicScanner() {
        adapter = BluetoothCore.getAdapter();
    }

    public static ClassicScanner getInstance() {
        return ClassicHolder.instance;
    }

    private void registerReceiver() {
        // The null check keeps repeated starts from registering a second receiver.
        if (discoveryReceiver == null) {
            discoveryReceiver = new DiscoveryReceiver(this, null);
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            BluetoothCore.registerReceiver(discoveryReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (discoveryReceiver != null) {
            BluetoothCore.unregisterReceiver(discoveryReceiver);
            // Clearing the field lets the next registerReceiver create and register a fresh
            // receiver.
            discoveryReceiver = null;
        }
    }

    @Override
    protected void stopSearch() {
        unregisterReceiver();
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        super.stopSearch();
    }

    @Override
    public void startSearch(SearchListener listener) {
        super.startSearch(listener);
        registerReceiver();
        // Any discovery already running is cancelled first, so startDiscovery begins a new one.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        adapter.startDiscovery();
    }

    @Override
    public void cancelSearch() {
        // Stop and cancel both unregister the receiver and cancel discovery; they differ only in
        // which base method runs.
        unregisterReceiver();
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        super.cancelSearch();
    }
}
