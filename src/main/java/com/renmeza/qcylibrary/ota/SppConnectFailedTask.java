/*
 * Reports error code -4 to the listener when connectSpp fails to open or query the link.
 */
package com.renmeza.qcylibrary.ota;

class SppConnectFailedTask implements Runnable {

    final OtaManager owner;
    SppConnectFailedTask(OtaManager owner){
        this.owner=owner;
    }

    @Override
    public void run() {
        owner.listener.otaError(owner.address,-4,"SPP连接失败");
    }
}
