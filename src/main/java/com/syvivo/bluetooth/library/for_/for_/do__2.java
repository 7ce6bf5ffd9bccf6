package com.syvivo.bluetooth.library.for_.for_;

/**
 * Result of an MTU request: code 0 with the Integer MTU, or -1 with null.
 */
public interface do__2 {

    void do__3(int code, Object mtu);
}
