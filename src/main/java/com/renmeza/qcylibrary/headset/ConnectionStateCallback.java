package com.renmeza.qcylibrary.headset;

/**
 * Maps link status to the listener's connection states.
 */
class ConnectionStateCallback extends com.syvivo.bluetooth.library.for_.do_.do__2 {
    final HeadsetConnection connection;

    ConnectionStateCallback(HeadsetConnection connection) {
        this.connection = connection;
    }

    @Override
    public void do__4(String address, int status) {
        if (this.connection.listener == null) {
            return;
        }

        // 16 reports 2 (connected) and 32 reports 0 (disconnected), using the stored address
        // rather than the argument; other values are ignored.
        if (status == 16) {
            this.connection.listener.onConnectionStateChange(this.connection.macAddress, 2);
        } else if (status == 32) {
            this.connection.listener.onConnectionStateChange(this.connection.macAddress, 0);
        }
    }
}
