/*
 * Reports error code -3 to the listener when startTransfer finds both image slots empty.
 */
package com.renmeza.qcylibrary.ota;

class FirmwareNotFoundTask implements Runnable {

    final OtaManager owner;
    FirmwareNotFoundTask(OtaManager owner){
        this.owner=owner;
    }

    @Override
    public void run() {
        owner.listener.otaError(owner.address,-3,"获取不到固件");
    }
}
