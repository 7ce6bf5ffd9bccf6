/*
 * Base type for one protocol entry plus the factory that turns a type byte and payload into a
 * typed packet. create keeps one cached instance per packet class and re-parses it in place, so a
 * later call overwrites an earlier result of the same class. The static encoders build
 * type/length/value entries that PacketParser.buildFrame joins into a frame.
 */
package com.renmeza.qcylibrary.protocol;

public class Packet {
   /**
    * The settings and mode types share this one instance; settings entries fill its code and mode
    * entries fill its level.
    */
   private static ByteValuePacket cachedByteValuePacket;
   private static FlagPacket cachedFlagPacket;
   private static ModePacket cachedModePacket;
   private static OnOffPacket cachedOnOffPacket;
   private static SwitchPacket cachedSwitchPacket;
   private static TriplePacket cachedTriplePacket;
   byte[] data;
   protected static final byte TYPE_SETTING = 7;
   protected static final byte TYPE_SWITCH = 9;
   protected static final byte TYPE_FLAG = 4;
   protected static final byte TYPE_MODE_QUERY = 3;
   protected static final byte TYPE_STATUS_QUERY = 2;
   protected static final byte TYPE_VERSION_QUERY = 1;
   protected static final byte TYPE_ON_OFF = 6;
   protected static final byte TYPE_GOTO = 13;
   protected static final byte TYPE_MODE = 12;
   protected static final byte TYPE_TOGGLE = 5;
   protected static final byte TYPE_TRIPLE = 8;

   public Packet(byte[] data) {
      this.data = data;
   }

   public static Packet create(int type, byte[] data) {
      Packet packet;
      switch (type) {
         case TYPE_FLAG:
            if(cachedFlagPacket == null) {
               cachedFlagPacket = new FlagPacket(data);
            } else {
               cachedFlagPacket.parse(data);
            }

            packet = cachedFlagPacket;
            break;
         case TYPE_ON_OFF:
            if(cachedOnOffPacket == null) {
               cachedOnOffPacket = new OnOffPacket(data);
            } else {
               cachedOnOffPacket.parse(data);
            }

            packet = cachedOnOffPacket;
            break;
         case TYPE_SETTING:
            if(cachedByteValuePacket == null) {
               cachedByteValuePacket = new ByteValuePacket(0, data);
            } else {
               cachedByteValuePacket.parse(data);
            }

            packet = cachedByteValuePacket;
            break;
         case TYPE_TRIPLE:
            if(cachedTriplePacket == null) {
               cachedTriplePacket = new TriplePacket(data);
            } else {
               cachedTriplePacket.parse(data);
            }

            packet = cachedTriplePacket;
            break;
         case TYPE_SWITCH:
            if(cachedSwitchPacket == null) {
               cachedSwitchPacket = new SwitchPacket(data);
            } else {
               cachedSwitchPacket.parse(data);
            }

            packet = cachedSwitchPacket;
            break;
         case TYPE_MODE:
            // If a settings entry created the instance first, a mode entry only adds its level,
            // and the reverse also holds, so both values can sit in one object.
            if(cachedByteValuePacket == null) {
               cachedByteValuePacket = new ByteValuePacket(1, data);
            } else {
               cachedByteValuePacket.parseLevel(data);
            }

            packet = cachedByteValuePacket;
            break;
         case TYPE_GOTO:
            if(cachedModePacket == null) {
               cachedModePacket = new ModePacket(data);
            } else {
               cachedModePacket.parse(data);
            }

            packet = cachedModePacket;
            break;
         // The query types (1, 2, 3) and toggle (5) have no parser here and yield null.
         default:
            packet =null;
      }

      return packet;
   }

   public static byte[] queryStatus() {
      // A zero-length entry: the type byte then length 0, with no payload.
      return new byte[]{TYPE_STATUS_QUERY, 0};
   }

   public static byte[] encodeToggle(boolean status) {
      byte[] bytes;
      if(status) {
         // Toggle sends 1 for on and 0 for off, unlike on/off and switch, which use 2 for off.
         bytes = new byte[]{TYPE_TOGGLE, 1, 1};
      } else {
         bytes = new byte[]{TYPE_TOGGLE, 1, 0};
      }

      return bytes;
   }

   public static byte[] queryVersion() {
      return new byte[]{TYPE_VERSION_QUERY, 0};
   }

   public static byte[] queryMode() {
      return new byte[]{TYPE_MODE_QUERY, 0};
   }

   public boolean parse(byte[] data) {
      // The base parse just keeps the bytes and always reports success.
      this.data = data;
      return true;
   }
}
