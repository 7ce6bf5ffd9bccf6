/*
 * Reports error code -3 to the listener when startTransfer sees a connection status it does not
 * handle.
 */
package com.renmeza.qcylibrary.ota;

class FirmwareNotFoundAltTask implements Runnable {

    final OtaManager owner;
    FirmwareNotFoundAltTask(OtaManager owner){
        this.owner=owner;
    }

    @Override
    public void run() {
        owner.listener.otaError(owner.address,-3,"获取不到固件");
    }
}
