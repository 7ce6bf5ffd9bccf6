/*
 * Splits an incoming payload with CommandPacket into a command and its payload and hands both to
 * the listener's onEQDataChange; when no listener is set nothing is reported.
 */
package com.renmeza.qcylibrary;

import com.renmeza.qcylibrary.callback.DataListener;
import com.renmeza.qcylibrary.protocol.CommandPacket;

class EqDataHandler implements DataListener {
   final QCYHeadsetClient client;

   EqDataHandler(QCYHeadsetClient client) {
      this.client = client;
   }

   @Override
   public void onData(String address, String tag, byte[] data) {
      CommandPacket commandPacket = new CommandPacket(data);
      if(this.client.listener != null) {
         this.client.listener.onEQDataChange(commandPacket.getCommand(), commandPacket.getPayload());
      }

   }
}
