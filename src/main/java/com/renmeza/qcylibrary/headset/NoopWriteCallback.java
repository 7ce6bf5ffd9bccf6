/*
 * Result listener that ignores the code reported for each notify registration it is passed to.
 */
package com.renmeza.qcylibrary.headset;

import com.syvivo.bluetooth.library.connect.response.ConnectStateListener;

class NoopWriteCallback implements ConnectStateListener {
    final HeadsetConnection connection;

    NoopWriteCallback(HeadsetConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onConnectState(int code) {
    }
}
