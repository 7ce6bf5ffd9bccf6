/*
 * Data listener that passes every payload straight to the client's parseBatteryResponse; address
 * and tag are unused.
 */
package com.renmeza.qcylibrary;

import com.renmeza.qcylibrary.callback.DataListener;

class ResponseHandler implements DataListener {
   final QCYHeadsetClient client;

   ResponseHandler(QCYHeadsetClient client) {
      this.client = client;
   }

   @Override
   public void onData(String address, String tag, byte[] data) {
      this.client.parseBatteryResponse(data);
   }
}
