package com.syvivo.bluetooth.library.connect.response;

/**
 * Result of a notification subscription: 0 on success, -1 otherwise.
 */
public interface ConnectStateListener {

    void onConnectState(int code);
}
