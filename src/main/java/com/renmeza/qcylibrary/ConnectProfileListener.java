/*
 * Handles the GATT profile once a connection is ready: it logs the profile, subscribes to every
 * notifying characteristic of the client's service, then asks for a new MTU. onProfileResult only
 * casts its argument and delegates here, and a null profile does nothing at all.
 */
package com.renmeza.qcylibrary;

import com.syvivo.bluetooth.library.connect.response.ProfileListener;
import com.syvivo.bluetooth.library.model.BleGattCharacter;
import com.syvivo.bluetooth.library.model.BleGattProfile;
import com.syvivo.bluetooth.library.model.BleGattService;
import text.TextBuilder;

class ConnectProfileListener implements ProfileListener {
   final QCYHeadsetClient client;

   ConnectProfileListener(QCYHeadsetClient client) {
      this.client = client;
   }

   public void onProfileReady(int code, BleGattProfile profile) {
      if(profile != null) {
         QCYHeadsetClient.logDebug(this.client, TextBuilder.startBuilder("连接成功====\n").append(profile.toString()).toString());
         BleGattService service = profile.getService(QCYHeadsetClient.SERVICE_UUID);
         if(service != null) {
            for(BleGattCharacter character : service.getCharacters()) {
               // 0x10: the characteristic supports notifications
               if((character.getProperty() & 16) != 0) {
                  // Each qualifying characteristic is registered twice, for notify with
                  // connectCallback and for indicate with notifyListener.
                  this.client.bleClient.registerNotify(this.client.currentMac, QCYHeadsetClient.SERVICE_UUID, character.getUuid(), this.client.connectCallback);
                  this.client.bleClient.registerIndicate(this.client.currentMac, QCYHeadsetClient.SERVICE_UUID, character.getUuid(), this.client.notifyListener);
               }
            }
         }

         // The MTU request still runs when the service lookup found nothing; only a null profile
         // skips it.
         this.client.bleClient.requestMtu(this.client.currentMac, new MtuChangeCallback(this));
      }
   }

   @Override
   public void onProfileResult(int code, Object profile) {
      this.onProfileReady(code, (BleGattProfile)profile);
   }
}
