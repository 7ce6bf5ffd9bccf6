/*
 * Reports error code -2 to the listener when startTransfer runs without any connection.
 */
package com.renmeza.qcylibrary.ota;

class SppNotConnectedTask implements Runnable {

    final OtaManager owner;
    SppNotConnectedTask(OtaManager owner){
        this.owner=owner;
    }

    @Override
    public void run() {
        owner.listener.otaError(owner.address,-2,"SPP未连接");
    }
}
