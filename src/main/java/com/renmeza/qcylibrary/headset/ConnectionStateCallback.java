/*
 * Turns the client's raw connection statuses into BluetoothProfile states for the connection's
 * HeadsetListener.
 */
package com.renmeza.qcylibrary.headset;

import android.bluetooth.BluetoothProfile;

import com.syvivo.bluetooth.library.connect.listener.ConnectionListener;

class ConnectionStateCallback extends ConnectionListener {
    final HeadsetConnection connection;

    ConnectionStateCallback(HeadsetConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onConnectStatusChanged(String address, int status) {
        if (this.connection.listener == null) {
            return;
        }

        // Status 16 reports STATE_CONNECTED and 32 reports STATE_DISCONNECTED; any other status is
        // dropped. The connection's own macAddress is reported, not the address argument.
        if (status == 16) {
            this.connection.listener.onConnectionStateChange(this.connection.macAddress, BluetoothProfile.STATE_CONNECTED);
        } else if (status == 32) {
            this.connection.listener.onConnectionStateChange(this.connection.macAddress, BluetoothProfile.STATE_DISCONNECTED);
        }
    }
}
