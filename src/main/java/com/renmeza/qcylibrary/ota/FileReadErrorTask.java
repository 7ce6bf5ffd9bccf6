/*
 * Reports error code -1 with a file-read-failed message for the owner's address to its listener.
 */
package com.renmeza.qcylibrary.ota;

class FileReadErrorTask implements Runnable{

    final OtaManager owner;

    FileReadErrorTask(OtaManager ownerActivity) {
        owner = ownerActivity;
    }

    @Override
    public void run() {
        owner.listener.otaError(owner.address, -1, "文件读取失败");
    }
}
