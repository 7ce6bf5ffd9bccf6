/*
 * Turns a data payload into key/value pairs with MapPacket and, when the client has a listener,
 * passes that map to onButtonFunctionChange; with no listener the parsed payload is dropped.
 */
package com.renmeza.qcylibrary;

import com.renmeza.qcylibrary.callback.DataListener;
import com.renmeza.qcylibrary.protocol.MapPacket;

class ButtonFunctionHandler implements DataListener {
   final QCYHeadsetClient client;

   ButtonFunctionHandler(QCYHeadsetClient client) {
      this.client = client;
   }

   @Override
   public void onData(String address, String tag, byte[] data) {
      MapPacket mapPacket = new MapPacket(data);
      if(this.client.listener != null) {
         this.client.listener.onButtonFunctionChange(mapPacket.getMap());
      }

   }
}
