/*
 * Posted Runnable that reports error code -1 with a fixed message when firmware loading fails.
 */
package com.renmeza.qcylibrary.ota;

class FileReadFailedTask implements Runnable {

    final OtaManager owner;
    FileReadFailedTask(OtaManager owner){
        this.owner=owner;
    }

    @Override
    public void run() {
        owner.listener.otaError(owner.address,-1,"文件读取失败");
    }
}
