package com.syvivo.bluetooth.library.for_.for_;

/**
 * Receives the link's BleGattProfile (code 0) once its services are discovered.
 */
public interface if_ {

    void do__3(int code, Object profile);
}
