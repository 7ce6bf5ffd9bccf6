/*
 * Holds one queued packet with its tag and the queue that created it.
 */
package com.renmeza.qcylibrary;

class PendingPacket {
   final PacketQueue queue;
   String tag;
   byte[] pack;

   PendingPacket(PacketQueue queue, String tag, byte[] pack) {
      this.queue = queue;
      this.tag = tag;
      this.pack = pack;
   }
}
