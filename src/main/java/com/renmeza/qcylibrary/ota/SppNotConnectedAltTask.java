/*
 * Reports error code -2 to the listener when the battery read in startTransfer returns -1.
 */
package com.renmeza.qcylibrary.ota;

class SppNotConnectedAltTask implements Runnable {

    final OtaManager owner;
    SppNotConnectedAltTask(OtaManager owner){
        this.owner=owner;
    }

    @Override
    public void run() {
        owner.listener.otaError(owner.address,-2,"SPP未连接");
    }
}
