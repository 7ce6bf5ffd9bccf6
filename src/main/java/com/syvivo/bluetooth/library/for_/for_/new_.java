package com.syvivo.bluetooth.library.for_.for_;

/**
 * Result of a characteristic read: code 0 with the byte[] value, or -1 with null.
 */
public interface new_ {

    void do__3(int code, Object value);
}
