/*
 * Reports error code -4 with a firmware-verification-failed message for the owner's address to its
 * listener.
 */
package com.renmeza.qcylibrary.ota;

class VerifyErrorTask implements Runnable{

    final OtaManager owner;

    VerifyErrorTask(OtaManager ownerActivity) {
        owner = ownerActivity;
    }

    @Override
    public void run() {
        owner.listener.otaError(owner.address, -4, "固件校验失败");
    }
}
