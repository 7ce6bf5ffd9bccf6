package com.syvivo.bluetooth.library.connect.response;

/**
 * Result of a characteristic read: code 0 with the byte[] value, or -1 with null.
 */
public interface ReadListener {

    void onReadResult(int code, Object value);
}
