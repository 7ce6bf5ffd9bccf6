/*
 * Calls otaStart on the listener of the OtaManager behind the given TransferTask.
 */
package com.renmeza.qcylibrary.ota;

class StartTask implements Runnable{

    final TransferTask owner;

    StartTask(TransferTask ownerActivity) {
        owner = ownerActivity;
    }

    @Override
    public void run() {
        owner.owner.listener.otaStart(owner.owner.address);
    }
}
