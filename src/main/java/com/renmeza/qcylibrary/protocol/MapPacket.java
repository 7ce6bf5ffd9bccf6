/*
 * Converts between byte pairs and a map of decimal-string keys to Integer values, in both
 * directions.
 */
package com.renmeza.qcylibrary.protocol;

import java.util.HashMap;
import java.util.Iterator;

public class MapPacket extends Packet {
   HashMap map = new HashMap();

   public MapPacket(byte[] data) {
      super(data);
      this.parse(data);
   }

   @Override
   public boolean parse(byte[] data) {
      this.data = data;
      if(this.data != null) {
         // Example: {3, 1, 5, -1} gives {"3"=1, "5"=-1}; an odd trailing byte is skipped and a
         // repeated key keeps its last value.
         for(int index = 0; index + 1 < this.data.length; index += 2) {
            byte key = this.data[index];
            byte value = this.data[index + 1];
            this.map.put("" + key, (int) value);
         }
      }

      return true;
   }

   public static byte[] toBytes(HashMap map) {
      byte[] bytes = new byte[map.size() * 2];
      int index = 0;

      for(Iterator iterator = map.keySet().iterator(); iterator.hasNext(); ) {
         String key = (String)iterator.next();
         int valueIndex = index + 1;
         // Keys must parse as a byte or Byte.parseByte throws NumberFormatException; pairs come
         // out in HashMap iteration order.
         bytes[index] = Byte.parseByte(key);
         bytes[valueIndex] = ((Integer)map.get(key)).byteValue();
         index = valueIndex + 1;
      }

      return bytes;
   }

   public int getValue(int key) {
      int value;
      if(this.map.containsKey("" + key)) {
         value = ((Integer)this.map.get("" + key)).intValue();
      } else {
         value = 0;
      }

      return value;
   }

   public HashMap getMap() {
      // Returns the internal map itself, so caller edits change this packet.
      return this.map;
   }
}
