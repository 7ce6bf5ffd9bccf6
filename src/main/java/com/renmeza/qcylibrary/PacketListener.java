/*
 * Callback through which PacketQueue hands out a dispatched packet with its tag.
 */
package com.renmeza.qcylibrary;

public interface PacketListener {
   void onPacket(String tag, byte[] packet);
}
