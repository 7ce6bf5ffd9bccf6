package com.renmeza.qcylibrary.ota;

class ProgressTask implements Runnable{

    final OtaManager owner;

    ProgressTask(OtaManager ownerActivity) {
        owner = ownerActivity;
    }

    @Override
    public void run() {
        // Integer percent: (writtenBefore + written) * 100 / totalSize. For example 0 + 512 of 2048
        // gives 25. A zero totalSize throws.
        owner.listener.otaProgressChanged(owner.address, (owner.writtenBefore + owner.connection.getTotalWritten())*100/owner.totalSize);
    }
}
