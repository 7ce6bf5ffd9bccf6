package com.syvivo.bluetooth.library.connect.response;

/**
 * Result of an MTU request: code 0 with the Integer MTU, or -1 with null.
 */
public interface MtuListener {

    void onMtuResult(int code, Object mtu);
}
