package com.syvivo.bluetooth.library.for_.for_;

/**
 * Result of a notification subscription: 0 on success, -1 otherwise.
 */
public interface char_ {

    void do__3(int code);
}
