/*
 * Reads three signed bytes from a payload and builds the {8, 3, first, second, 0} entry, whose
 * third value is always sent as 0.
 */
package com.renmeza.qcylibrary.protocol;

public class TriplePacket extends Packet {
   private int first;
   private int second;
   private int third;

   public TriplePacket(byte[] data) {
      super(data);
      this.parse(data);
   }

   public static byte[] encodeTriple(byte first, byte second) {
      return new byte[]{TYPE_TRIPLE, 3, first, second, 0};
   }

   public int getFirst() {
      return this.first;
   }

   public int getSecond() {
      return this.second;
   }

   public int getThird() {
      return this.third;
   }

   @Override
   public boolean parse(byte[] data) {
      this.data = data;
      boolean result;
      // Fewer than three bytes returns false and keeps all three previous values.
      if(this.data != null && this.data.length >= 3) {
         this.first = data[0];
         this.second = data[1];
         this.third = data[2];
         result = true;
      } else {
         result = false;
      }

      return result;
   }
}
