/*
 * Decodes three channel bytes into a flag and a level per channel; getLevel and isFlagSet return 0
 * and false for any channel outside 0 to 2.
 */
package com.renmeza.qcylibrary.protocol;

public class ChannelPacket extends Packet {
   public static final int CHANNEL_0 = 0;
   public static final int CHANNEL_1 = 1;
   public static final int CHANNEL_2 = 2;
   private boolean[] flags = new boolean[3];
   private int[] levels = new int[3];

   public ChannelPacket(byte[] data) {
      super(data);
      this.parse(data);
   }

   public int getLevel(int channel) {
      int level;
      if(channel >= 0 && channel < 3) {
         level = this.levels[channel];
      } else {
         level = 0;
      }

      return level;
   }

   public boolean isFlagSet(int channel) {
      boolean flag;
      if(channel >= 0 && channel < 3) {
         flag = this.flags[channel];
      } else {
         flag = false;
      }

      return flag;
   }

   @Override
   public boolean parse(byte[] data) {
      this.data = data;
      // Data shorter than three bytes still returns true but leaves the previous flags and levels,
      // which are zeros on a fresh packet.
      if(this.data != null && this.data.length >= 3) {
         byte channel = 0;

         while(true) {
            if(channel >= 3) {
               return true;
            }

            boolean flag;
            // high bit is the flag, the lower seven bits the level
            if((128 & this.data[channel]) > 0) {
               flag = true;
            } else {
               flag = false;
            }

            this.flags[channel] = flag;
            // Example: a byte of 0x85 gives flag true and level 5, while 0x05 gives flag false and
            // the same level 5.
            this.levels[channel] = 127 & this.data[channel];
            ++channel;
         }
      } else {
         return true;
      }
   }
}
