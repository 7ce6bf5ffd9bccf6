/*
 * Run through the handler by ConnectNotifyTask, it passes the OtaManager's address to
 * listener.otaConnected.
 */
package com.renmeza.qcylibrary.ota;

class ConnectedTask implements Runnable {

    final ConnectNotifyTask owner;

    ConnectedTask(ConnectNotifyTask ownerActivity) {
        owner = ownerActivity;
    }

    @Override
    public void run() {
        owner.owner.listener.otaConnected(owner.owner.address);
    }
}
