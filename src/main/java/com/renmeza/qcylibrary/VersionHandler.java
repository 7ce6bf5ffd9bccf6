/*
 * Parses a version payload into hardware and firmware strings and reports them to the client's
 * listener. When reconnectEnabled is true, the first version packet clears it, so that branch runs
 * once per time the flag is set. Short payloads still reach the listener, as empty strings.
 */
package com.renmeza.qcylibrary;

import com.renmeza.qcylibrary.callback.DataListener;
import com.renmeza.qcylibrary.protocol.VersionPacket;

class VersionHandler implements DataListener {
    final QCYHeadsetClient client;

    VersionHandler(QCYHeadsetClient qcyHeadsetClient) {
        this.client = qcyHeadsetClient;
    }

    @Override
    public void onData(String mac, String tag, byte[] packet) {
        VersionPacket versionPacket = new VersionPacket(packet);
        if (this.client.reconnectEnabled) {
            this.client.reconnectEnabled = false;

            if (packet != null && packet.length >= 3) {
                byte boxVersion = packet[0];
                byte carVersion = packet[1];
                byte headphoneVersion = packet[2];
            }
        }
        if (this.client.listener != null) {
            this.client.listener.onVersionReceive(versionPacket.getHardwareVersion(), versionPacket.getFirmwareVersion());
        }
    }
}
