/*
 * Adapts PacketListener to the connection's write queue: each packet becomes a WriteTask for the
 * characteristic UUID given with it.
 */
package com.renmeza.qcylibrary.headset;

import com.renmeza.qcylibrary.PacketListener;

class WriteCallbackAdapter implements PacketListener {
    final HeadsetConnection conn;

    WriteCallbackAdapter(HeadsetConnection conn) {
        this.conn = conn;
    }

    @Override
    public void onPacket(String uuid, byte[] data) {
        conn.enqueueWrite(uuid, data);
    }
}
