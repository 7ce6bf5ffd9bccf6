/*
 * Packs type/length/value entries into a frame behind a two-byte header and unpacks a frame back
 * into typed packets through Packet.create.
 */
package com.renmeza.qcylibrary.protocol;

import java.util.ArrayList;

public class PacketParser {
   private static byte HEADER = -1;

   public PacketParser() {
   }

   public static ArrayList parsePackets(byte[] frame) {
      ArrayList packets = new ArrayList();
      // frame[1] must equal the body length and is signed, so bodies over 127 bytes never pass;
      // the header byte is not checked. Example: {-1, 3, 6, 1, 1} passes and yields one enabled
      // OnOffPacket.
      if(frame != null && frame.length >= 4 && frame.length == frame[1] + 2) {
         int offset = 2;

         while(true) {
            if(offset >= frame.length) {
               return packets;
            }

            // each entry: type byte, length byte, then the payload
            int lengthIndex = offset + 1;
            if(lengthIndex >= frame.length) {
               return packets;
            }

            byte type = frame[offset];
            offset = lengthIndex + 1;
            byte length = frame[lengthIndex];
            byte[] payload;
            // A zero or negative length consumes no payload bytes and passes null; a length
            // running past the frame ends parsing with what was collected.
            if(length <= 0) {
               payload = null;
            } else {
               if(length > frame.length - offset) {
                  return packets;
               }

               payload = new byte[length];
               System.arraycopy(frame, offset, payload, 0, length);
               offset += length;
            }

            Packet packet = Packet.create(type, payload);
            // Because create reuses one object per class, repeated entries of a type collapse into
            // one list item holding the last values.
            if(packet != null && !packets.contains(packet)) {
               packets.add(packet);
            }
         }
      } else {
         return packets;
      }
   }

   public static byte[] buildFrame(byte[]... parts) {
      // arraycopy throws if the parts exceed 254 bytes. Example: {1, 0} and {5, 1, 1} give {-1, 5,
      // 1, 0, 5, 1, 1}.
      byte[] buffer = new byte[256];
      int count = parts.length;
      int offset = 2;

      for(int index = 0; index < count; ++index) {
         byte[] part = parts[index];
         System.arraycopy(part, 0, buffer, offset, part.length);
         offset += part.length;
      }

      byte[] frame = new byte[offset];
      System.arraycopy(buffer, 0, frame, 0, offset);
      frame[0] = HEADER;
      frame[1] = (byte)(offset - 2);
      return frame;
   }
}
