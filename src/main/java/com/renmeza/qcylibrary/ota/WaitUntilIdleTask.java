/*
 * Runs the owner's waitUntilIdle loop on the thread that transfer starts for progress.
 */
package com.renmeza.qcylibrary.ota;

class WaitUntilIdleTask implements Runnable {

    final OtaManager owner;
    WaitUntilIdleTask(OtaManager owner){
        this.owner=owner;
    }

    @Override
    public void run() {
        owner.waitUntilIdle();
    }
}
