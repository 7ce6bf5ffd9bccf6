/*
 * Handles the GATT profile reply requested by connect: it subscribes to the service's
 * characteristics that have the notify property, then requests an MTU through MtuCallback, which
 * keeps a link back to this object to reach the connection.
 */
package com.renmeza.qcylibrary.headset;

import com.syvivo.bluetooth.library.connect.response.ProfileListener;
import com.syvivo.bluetooth.library.model.BleGattCharacter;
import com.syvivo.bluetooth.library.model.BleGattProfile;
import com.syvivo.bluetooth.library.model.BleGattService;

class ServiceDiscoveryCallback implements ProfileListener {
    final HeadsetConnection connection;

    ServiceDiscoveryCallback(HeadsetConnection connection) {
        this.connection = connection;
    }

    public void handleServices(int code, BleGattProfile services) {
        BleGattService service = services.getService(HeadsetConnection.SERVICE_UUID);
        if (service != null) {
            // Each matching characteristic gets both a notify and an indicate registration; for
            // example property 0x12 passes the bit test and 0x02 does not.
            for (BleGattCharacter character : service.getCharacters()) {
                // 0x10: characteristic supports notifications
                if ((character.getProperty() & 0x10) != 0) {
                    HeadsetConnection.client.registerNotify(connection.macAddress, HeadsetConnection.SERVICE_UUID, character.getUuid(), connection.notifyCallback);
                    HeadsetConnection.client.registerIndicate(connection.macAddress, HeadsetConnection.SERVICE_UUID, character.getUuid(), connection.dataCallback);
                }
            }
        }

        // The MTU request is issued after all registrations, and also when the service is missing
        // from the profile.
        HeadsetConnection.client.requestMtu(connection.macAddress, new MtuCallback(this));
    }

    @Override
    public void onProfileResult(int code, Object res) {
        handleServices(code, (BleGattProfile) res);
    }

}
