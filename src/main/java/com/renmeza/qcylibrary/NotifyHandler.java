/*
 * Receives GATT notifications, logs each one as hex, and routes it by characteristic:
 * status-characteristic data goes to parseBatteryResponse and data-characteristic data to
 * handleResponse. Other characteristics are ignored, and while the client has no listener nothing
 * is parsed, only logged.
 */
package com.renmeza.qcylibrary;

import com.syvivo.bluetooth.library.connect.response.NotifyListener;
import com.renmeza.qcylibrary.headset.HeadsetConnection;
import com.renmeza.qcylibrary.util.HexUtil;
import text.TextBuilder;

import java.util.UUID;

class NotifyHandler implements NotifyListener {
   final QCYHeadsetClient client;

   NotifyHandler(QCYHeadsetClient client) {
      this.client = client;
   }

   @Override
   public void onResponse(int code) {
   }

   @Override
   public void onNotify(UUID service, UUID character, byte[] data) {
      QCYHeadsetClient.logDebug(this.client, TextBuilder.startBuilder("notify << ").append(HexUtil.toHexString(data)).toString());
      if(this.client.listener != null) {
         if(character.equals(UUID.fromString(HeadsetConnection.STATUS_CHARACTERISTIC_UUID))) {
            this.client.parseBatteryResponse(data);
         } else {
            if(character.equals(UUID.fromString(HeadsetConnection.DATA_CHARACTERISTIC_UUID))) {
               this.client.handleResponse(data);
            }
         }
      }

   }
}
