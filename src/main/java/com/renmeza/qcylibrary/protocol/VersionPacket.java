/*
 * Formats the first three payload bytes as the hardware version and the next three as the firmware
 * version, each as unsigned dotted numbers.
 */
package com.renmeza.qcylibrary.protocol;

public class VersionPacket extends Packet {
   String firmwareVersion;
   String hardwareVersion;

   public VersionPacket(byte[] data) {
      super(data);
      this.parse(data);
   }

   public String getFirmwareVersion() {
      String version;
      // A payload too short for this version leaves the field null, which is returned as an empty
      // string.
      if(this.firmwareVersion == null) {
         version = "";
      } else {
         version = this.firmwareVersion;
      }

      return version;
   }

   public String getHardwareVersion() {
      String version;
      if(this.hardwareVersion == null) {
         version = "";
      } else {
         version = this.hardwareVersion;
      }

      return version;
   }

   @Override
   public boolean parse(byte[] data) {
      this.data = data;
      if(this.data != null) {
         if(data.length >= 3) {
            // Example: {1, 2, 3, 10, 0, 255} gives "1.2.3" and "10.0.255"; the & 255 keeps 0xFF
            // from printing as -1.
            this.hardwareVersion = String.format("%s.%s.%s", data[0] & 255, data[1] & 255, data[2] & 255);
         }

         if(data.length >= 6) {
            this.firmwareVersion = String.format("%s.%s.%s", data[3] & 255, data[4] & 255, data[5] & 255);
         }
      }

      return true;
   }
}
