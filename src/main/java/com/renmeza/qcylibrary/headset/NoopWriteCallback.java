package com.renmeza.qcylibrary.headset;

import com.syvivo.bluetooth.library.for_.for_.char_;

/**
 * Subscription result callback that ignores the result code.
 */
class NoopWriteCallback implements char_ {
    final HeadsetConnection connection;

    NoopWriteCallback(HeadsetConnection connection) {
        this.connection = connection;
    }

    @Override
    public void do__3(int code) {
    }
}
