/*
 * Routes incoming characteristic values to the connection according to the characteristic UUID.
 */
package com.renmeza.qcylibrary.headset;

import com.syvivo.bluetooth.library.connect.response.NotifyListener;

import java.util.UUID;

class NotifyCallback implements NotifyListener {
    final HeadsetConnection connection;

    NotifyCallback(HeadsetConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onResponse(int code) {
    }

    @Override
    public void onNotify(UUID service, UUID character, byte[] value) {
        // With no listener set, values are dropped entirely, so the stored battery fields are not
        // updated either.
        if (this.connection.listener == null) {
            return;
        }


        // Status values go to handleBattery and data values to handleData; values from any other
        // characteristic are ignored.
        if (character.equals(UUID.fromString(HeadsetConnection.STATUS_CHARACTERISTIC_UUID))) {
            this.connection.handleBattery(value);
        } else if (character.equals(UUID.fromString(HeadsetConnection.DATA_CHARACTERISTIC_UUID))) {
            this.connection.handleData(value);
        }

    }
}
