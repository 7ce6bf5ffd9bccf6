/*
 * Static access to the default Bluetooth adapter and to receiver registration through one stored
 * context.
 */
package com.syvivo.bluetooth.library.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * The adapter and the application context the scanners share; BleClient sets the context.
 */
public class BluetoothCore {
    /**
     * Null until setContext runs; registerReceiver and unregisterReceiver then throw
     * NullPointerException.
     */
    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
