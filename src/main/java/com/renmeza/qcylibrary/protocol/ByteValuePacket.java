/*
 * Carries one signed byte, read either as a code (kind 0) or as a level (kind 1), and builds
 * three-byte type/length/value entries for settings and modes.
 */
package com.renmeza.qcylibrary.protocol;

public class ByteValuePacket extends Packet {
   private int code;
   private int level;

   public ByteValuePacket(int kind, byte[] data) {
      super(data);
      // Any other kind parses nothing, leaving code and level at 0.
      if(kind == 0) {
         this.parse(data);
      } else if(kind == 1) {
         this.parseLevel(data);
      }

   }

   public static byte[] encodeSetting(byte value) {
      return new byte[]{TYPE_SETTING, 1, value};
   }

   public static byte[] encodeMode(byte value) {
      return new byte[]{TYPE_MODE, 1, value};
   }

   public static byte[] encodeDefault() {
      return encodeSetting((byte) -1);
   }

   @Override
   public boolean parse(byte[] data) {
      this.data = data;
      boolean result;
      if(this.data != null && this.data.length >= 1) {
         // Stored signed, so a byte of 0xFF reads back as -1; on null or empty data the previous
         // code is kept and false returned.
         this.code = data[0];
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public boolean parseLevel(byte[] data) {
      this.data = data;
      boolean result;
      if(this.data != null && this.data.length >= 1) {
         this.level = data[0];
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public int getLevel() {
      return this.level;
   }

   public int getCode() {
      return this.code;
   }
}
