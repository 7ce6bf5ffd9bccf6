package com.syvivo.bluetooth.library.connect.response;

/**
 * Result of a characteristic write: 0 on success, -1 otherwise.
 */
public interface WriteListener {

    void onWriteResult(int code);
}
