/*
 * Reads a one-byte switch state and builds the {9, 1, value} entry that sets it, in a normal and
 * an inverted encoding.
 */
package com.renmeza.qcylibrary.protocol;

public class SwitchPacket extends Packet {
   private boolean enabled;

   public SwitchPacket(byte[] data) {
      super(data);
      this.parse(data);
   }

   public static byte[] encodeSwitch(boolean on) {
      byte[] bytes = new byte[]{TYPE_SWITCH, 1, 0};
      byte value;
      if(on) {
         value = 1;
      } else {
         value = 2;
      }

      bytes[2] = value;
      return bytes;
   }

   /**
    * Here on is sent as 0; off is 2 in both encoders.
    */
   public static byte[] encodeSwitchInverted(boolean on) {
      byte[] bytes = new byte[]{TYPE_SWITCH, 1, 0};
      byte value;
      if(on) {
         value = 0;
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
         // Both 0 and 1 read as enabled, anything else such as 2 as disabled; null or empty data
         // returns false and keeps the old state.
         if(data[0] != 0 && data[0] != 1) {
            result = false;
         } else {
            result = true;
         }

         this.enabled = result;
         result = true;
      } else {
         result = false;
      }

      return result;
   }
}
