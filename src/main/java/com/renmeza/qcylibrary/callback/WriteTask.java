/*
 * A queued write of a fixed byte array to one characteristic on the fixed service, completed by
 * WriteResultHandler.
 */
package com.renmeza.qcylibrary.callback;

import com.syvivo.bluetooth.library.BleClient;
import com.renmeza.qcylibrary.task.WorkerListener;

import java.util.UUID;

public class WriteTask extends BaseTask {
    byte[] data;

    public WriteTask(String address, BleClient client, String characteristicUuid, byte[] data) {
        super(address, client, characteristicUuid);
        this.data = data;
    }

    @Override
    public void setListener(WorkerListener listener) {
        super.setListener(listener);

        // As in ReadTask, the write starts once a listener is attached; if UUID parsing or the
        // client call throws, the task finishes right away.
        try {
            client.write(address, SERVICE_UUID, UUID.fromString(characteristicUuid), data, new WriteResultHandler(this));
        } catch (Exception ex) {
            finish();
        }

    }
}
