package com.syvivo.bluetooth.library.for_.for_;

/**
 * Result of a characteristic write: 0 on success, -1 otherwise.
 */
public interface else_ {

    void do__3(int code);
}
