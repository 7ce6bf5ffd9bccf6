/*
 * Reports error code -3 with a firmware-not-obtained message for the owner's address to its
 * listener.
 */
package com.renmeza.qcylibrary.ota;

class FirmwareMissingTask implements Runnable{

    final OtaManager owner;

    FirmwareMissingTask(OtaManager ownerActivity) {
        owner = ownerActivity;
    }

    @Override
    public void run() {
        owner.listener.otaError(owner.address, -3, "获取不到固件");
    }
}
