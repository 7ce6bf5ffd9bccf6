package com.renmeza.qcylibrary;

import com.syvivo.bluetooth.library.for_.for_.int_;
import com.renmeza.qcylibrary.util.HexUtil;
import text.TextBuilder;

import java.util.UUID;

/**
 * Routes notifications by characteristic UUID; other characteristics are only logged.
 */
class NotifyHandler implements int_ {
   final QCYHeadsetClient client;

   NotifyHandler(QCYHeadsetClient client) {
      this.client = client;
   }

   @Override
   public void do__3(int code) {
   }

   @Override
   public void do__4(UUID service, UUID character, byte[] data) {
      QCYHeadsetClient.logDebug(this.client, TextBuilder.startBuilder("notify << ").append(HexUtil.toHexString(data)).toString());
      // With no listener set, notifications are logged and dropped without being parsed.
      if(this.client.listener != null) {
         if(character.equals(UUID.fromString("00000008-0000-1000-8000-00805f9b34fb"))) {
            this.client.parseBatteryResponse(data);
         } else {
            if(character.equals(UUID.fromString("00001002-0000-1000-8000-00805f9b34fb"))) {
               this.client.handleResponse(data);
            }
         }
      }

   }
}
