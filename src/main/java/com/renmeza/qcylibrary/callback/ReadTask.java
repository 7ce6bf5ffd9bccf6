/*
 * A queued read of one characteristic on the fixed service, whose bytes go to an optional
 * DataListener through ReadResultHandler.
 */
package com.renmeza.qcylibrary.callback;

import com.syvivo.bluetooth.library.BleClient;
import com.renmeza.qcylibrary.task.WorkerListener;

import java.util.UUID;

public class ReadTask extends BaseTask {
    DataListener dataListener;

    public ReadTask(String address, BleClient client, String characteristicUuid) {
        super(address, client, characteristicUuid);
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    @Override
    public void setListener(WorkerListener listener) {
        super.setListener(listener);

        // The read is issued when a listener is attached, after the base class stores it; a
        // malformed UUID or a client exception finishes the task at once instead.
        try {
            client.read(address, SERVICE_UUID, UUID.fromString(characteristicUuid), new ReadResultHandler(this));
        } catch (Exception ex) {
            finish();
        }
    }
}
