/*
 * Receives bytes read from a characteristic, tagged with device address and characteristic UUID.
 */
package com.renmeza.qcylibrary.callback;

public interface DataListener {
    void onData(String address, String characteristicUuid, byte[] data);
}
