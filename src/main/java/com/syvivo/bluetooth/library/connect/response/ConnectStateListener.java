package com.syvivo.bluetooth.library.connect.response;

import com.syvivo.bluetooth.library.for_.for_.char_;

/**
 * Descriptive form of char_: the subscription result arrives as onConnectState.
 */
public interface ConnectStateListener extends char_ {

    void onConnectState(int code);

    @Override
    default void do__3(int code) {
        onConnectState(code);
    }
}
