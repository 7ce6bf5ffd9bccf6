/*
 * Posts a ConnectedTask to the owner's handler, so the connected callback runs through that
 * handler.
 */
package com.renmeza.qcylibrary.ota;

class ConnectNotifyTask implements Runnable {

    final OtaManager owner;

    ConnectNotifyTask(OtaManager ownerActivity) {
        owner = ownerActivity;
    }

    @Override
    public void run() {
        owner.handler.post(new ConnectedTask(this));
    }
}
