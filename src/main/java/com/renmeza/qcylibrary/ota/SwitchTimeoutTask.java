/*
 * Reports error code 2 to the listener when the GRS handover in transfer returns false.
 */
package com.renmeza.qcylibrary.ota;

class SwitchTimeoutTask implements Runnable {

    final OtaManager owner;
    SwitchTimeoutTask(OtaManager owner){
        this.owner=owner;
    }

    @Override
    public void run() {
        owner.listener.otaError(owner.address,2,"耳机切换超时");
    }
}
