/*
 * Reads a one-byte on/off state and builds the {6, 1, value} entry that sets it.
 */
package com.renmeza.qcylibrary.protocol;

public class OnOffPacket extends Packet {
   private boolean enabled;

   public OnOffPacket(byte[] data) {
      super(data);
      this.parse(data);
   }

   /**
    * Off is sent as 2, not 0.
    */
   public static byte[] encodeOnOff(boolean on) {
      byte[] bytes = new byte[]{TYPE_ON_OFF, 1, 0};
      byte value;
      if(on) {
         value = 1;
      } else {
         value = 2;
      }

      bytes[2] = value;
      return bytes;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   @Override
   public boolean parse(byte[] data) {
      this.data = data;
      boolean result;
      if(this.data != null && this.data.length >= 1) {
         // Only 1 reads as enabled, so both 0 and 2 read as off; null or empty data returns false
         // and keeps the old state.
         if(data[0] == 1) {
            result = true;
         } else {
            result = false;
         }

         this.enabled = result;
         result = true;
      } else {
         result = false;
      }

      return result;
   }
}
