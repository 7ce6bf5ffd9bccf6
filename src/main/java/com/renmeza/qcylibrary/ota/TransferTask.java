package com.renmeza.qcylibrary.ota;

import android.util.Log;

/**
 * Runs one transfer for its OtaManager. When a listener is set, it posts a StartTask to the
 * handler, then calls transfer(). Any exception is only logged.
 */
class TransferTask implements Runnable{

    final OtaManager owner;

    TransferTask(OtaManager ownerActivity) {
        owner = ownerActivity;
    }

    @Override
    public void run() {
        try{

            if (owner.listener != null){
                owner.handler.post(new StartTask(this));
            }
            owner.transfer();
        }catch (Exception ex){
            Log.e("T5OTA", ex.getMessage(), ex);
        }
    }
}
