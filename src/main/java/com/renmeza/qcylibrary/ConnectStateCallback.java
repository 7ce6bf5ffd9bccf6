/*
 * Listener the client passes to registerNotify; onConnectState ignores the status it receives, so
 * those events trigger nothing here.
 */
package com.renmeza.qcylibrary;

import com.syvivo.bluetooth.library.connect.response.ConnectStateListener;

class ConnectStateCallback implements ConnectStateListener {
    final QCYHeadsetClient client;

    ConnectStateCallback(QCYHeadsetClient client) {
        this.client = client;
    }

    @Override
    public void onConnectState(int status) {

    }
}
