/*
 * Reports an error to the listener with the owner's current resultCode and an empty message.
 */
package com.renmeza.qcylibrary.ota;

class VersionMismatchTask implements Runnable {

    final OtaManager owner;
    VersionMismatchTask(OtaManager owner){
        this.owner=owner;
    }

    @Override
    public void run() {
        owner.listener.otaError(owner.address, owner.resultCode,"");
    }
}
