/*
 * Base for queued GATT tasks on one device and characteristic of a fixed service, holding the
 * client that issues the call. ReadTask and WriteTask start their client request when a listener
 * is attached.
 */
package com.renmeza.qcylibrary.callback;

import com.syvivo.bluetooth.library.BleClient;
import com.renmeza.qcylibrary.task.Worker;

import java.util.UUID;

public class BaseTask extends Worker {
    static final UUID SERVICE_UUID = UUID.fromString("0000A001-0000-1000-8000-00805f9b34fb");

    String address;
    BleClient client;
    String characteristicUuid;

    BaseTask(String address, BleClient client, String characteristicUuid) {
        this.address = address;
        this.client = client;
        this.characteristicUuid = characteristicUuid;
    }

    @Override
    public boolean equals(Object obj) {
        // Two tasks are equal when they share address, characteristic and exact class, so a read
        // and a write on one characteristic differ. A null address or characteristic in obj throws
        // into the catch, giving false.
        try {
            if (obj instanceof BaseTask) {
                BaseTask t = (BaseTask) obj;
                if (t.address.equals(address) && t.characteristicUuid.equals(characteristicUuid) && getClass().equals(t.getClass())) {
                    return true;
                }
            }

        } catch (Exception ex) {
        }

        return false;
    }

    public String getCharacteristicUuid(){
        return characteristicUuid;
    }
}
