/*
 * Reports error code -4 to the listener when the battery reading is below 3400.
 */
package com.renmeza.qcylibrary.ota;

class LowBatteryTask implements Runnable {

    final OtaManager owner;
    LowBatteryTask(OtaManager owner){
        this.owner=owner;
    }

    @Override
    public void run() {
        owner.listener.otaError(owner.address,-4,"电池电量低");
    }
}
