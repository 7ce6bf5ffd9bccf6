package com.syvivo.bluetooth.library.connect.response;

/**
 * Receives the link's BleGattProfile (code 0) once its services are discovered.
 */
public interface ProfileListener {

    void onProfileResult(int code, Object profile);
}
