/*
 * Reads a one-byte enabled flag and builds the {4, 1, value} entry that sets it.
 */
package com.renmeza.qcylibrary.protocol;

public class FlagPacket extends Packet {
   public static final int MODE_ONE = 1;
   public static final int MODE_THREE = 3;
   public static final int MODE_TWO = 2;
   public static final int MODE_FOUR = 4;
   private boolean enabled;

   public FlagPacket(byte[] data) {
      super(data);
      this.parse(data);
   }

   public static byte[] encodeFlag(int value) {
      // The int is cast to byte, so only its low eight bits are sent.
      return new byte[]{TYPE_FLAG, 1, (byte)value};
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   @Override
   public boolean parse(byte[] data) {
      this.data = data;
      boolean result;
      if(this.data != null && this.data.length >= 1) {
         // Only a value of 1 counts as enabled; null or empty data returns false and keeps the old
         // state.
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
