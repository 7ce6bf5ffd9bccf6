/*
 * Posted Runnable that reports error code 1 with a fixed message when transfer finds no usable
 * side.
 */
package com.renmeza.qcylibrary.ota;

class EarphoneDisconnectedTask implements Runnable {

    final OtaManager owner;
    EarphoneDisconnectedTask(OtaManager owner){
        this.owner=owner;
    }

    @Override
    public void run() {
        owner.listener.otaError(owner.address,1,"未连接耳机");
    }
}
