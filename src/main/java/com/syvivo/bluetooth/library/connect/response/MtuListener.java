package com.syvivo.bluetooth.library.connect.response;

import com.syvivo.bluetooth.library.for_.for_.do__2;

/**
 * Descriptive form of the MTU result: it arrives as onMtuResult.
 */
public interface MtuListener extends do__2 {

    void onMtuResult(int code, Object mtu);

    @Override
    default void do__3(int code, Object mtu) {
        onMtuResult(code, mtu);
    }
}
