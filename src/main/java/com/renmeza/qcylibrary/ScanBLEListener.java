package com.renmeza.qcylibrary;

public interface ScanBLEListener {

    /**
     * called when scan started.
     */
    void onStartScan();


    void onDeviceFound(int status, String address, String name, byte[] scanRecord);

    /**
     * called when scan stopped.
     */
    void onStopSan();
}
