/*
 * Stores the negotiated MTU, less 3, on the connection whose ServiceDiscoveryCallback requested
 * it.
 */
package com.renmeza.qcylibrary.headset;

import android.util.Log;

import com.syvivo.bluetooth.library.connect.response.MtuListener;

class MtuCallback implements MtuListener {
    final ServiceDiscoveryCallback discovery;

    MtuCallback(ServiceDiscoveryCallback discovery) {
        this.discovery = discovery;
    }

    public void handleMtu(int code, Integer value) {
        Log.e("MainActivity", "changeMTU " + value);
        if (value == null) {
            return;
        }
        // For example 185 gives 182 and 23 gives 20, while 20 would give 17 and is raised to the
        // floor of 20; a null result leaves mtu unchanged.
        this.discovery.connection.mtu = value.intValue() - 3;
        if (this.discovery.connection.mtu <= 20) {
            this.discovery.connection.mtu = 20;
        }
    }

    @Override
    public void onMtuResult(int code, Object res) {
        handleMtu(code, (Integer) res);
    }
}
