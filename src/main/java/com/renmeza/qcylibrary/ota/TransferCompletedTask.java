/*
 * Passes the owner's address and resultCode, read when the task runs, to otaCompleted.
 */
package com.renmeza.qcylibrary.ota;

class TransferCompletedTask implements Runnable {

    final OtaManager owner;
    TransferCompletedTask(OtaManager owner){
        this.owner=owner;
    }

    @Override
    public void run() {
        owner.listener.otaCompleted(owner.address,owner.resultCode);
    }
}
