package com.syvivo.bluetooth.library.utils;

import android.util.Log;

/**
 * Logs what the library catches and carries on with.
 */
public class BluetoothLog {

    public static void log(Throwable throwable) {
        Log.e("BluetoothLog", String.valueOf(throwable), throwable);
    }
}
