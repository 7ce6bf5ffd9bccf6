/*
 * Converts the connection library's status codes into Android profile states for the client's
 * listener: 16 is reported as STATE_CONNECTED and 32 as STATE_DISCONNECTED, in both cases with
 * client.currentMac rather than the mac argument; other codes, or no listener, produce no
 * callback.
 */
package com.renmeza.qcylibrary;

import android.bluetooth.BluetoothProfile;

import com.syvivo.bluetooth.library.connect.listener.ConnectionListener;

class ConnectionStateHandler extends ConnectionListener {
   final QCYHeadsetClient client;

   ConnectionStateHandler(QCYHeadsetClient client) {
      this.client = client;
   }

   @Override
   public void onConnectStatusChanged(String mac, int status) {
      if(this.client.listener != null) {
         if(status == 16) {
            this.client.listener.onConnectionStateChange(this.client.currentMac, BluetoothProfile.STATE_CONNECTED);
         } else if (status == 32) {
            this.client.listener.onConnectionStateChange(this.client.currentMac, BluetoothProfile.STATE_DISCONNECTED);
         }
      }
   }
}
