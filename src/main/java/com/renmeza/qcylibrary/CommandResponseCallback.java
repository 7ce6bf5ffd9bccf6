/*
 * Forwards each packet handed to onPacket to the client as a write command on that characteristic
 * UUID.
 */
package com.renmeza.qcylibrary;

class CommandResponseCallback implements PacketListener {
    final QCYHeadsetClient client;

    CommandResponseCallback(QCYHeadsetClient client) {
        this.client = client;
    }

    @Override
    public void onPacket(String uuid, byte[] data) {
        client.sendWriteCommand(uuid, data);
    }
}
