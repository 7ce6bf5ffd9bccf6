package com.renmeza.qcylibrary.protocol;

/**
 * Reads a one-byte mode and builds the {13, 1, value} entry that switches mode.
 */
public class ModePacket extends Packet {
   public static final int MODE_ONE = 1;
   public static final int MODE_TWO = 2;
   private int mode;

   public ModePacket(byte[] data) {
      super(data);
      this.parse(data);
   }

   /**
    * true encodes 1 and false encodes 2.
    */
   public static byte[] encodeModeSwitch(boolean first) {
      byte[] bytes = new byte[]{TYPE_GOTO, 1, 0};
      byte value;
      if(first) {
         value = 1;
      } else {
         value = 2;
      }

      bytes[2] = value;
      return bytes;
   }

   public int getMode() {
      return this.mode;
   }

   @Override
   public boolean parse(byte[] data) {
      this.data = data;
      boolean result;
      if(this.data != null && this.data.length >= 1) {
         // Stored as a signed byte; null or empty data returns false and keeps the previous mode.
         this.mode = data[0];
         result = true;
      } else {
         result = false;
      }

      return result;
   }
}
