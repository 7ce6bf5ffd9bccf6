package com.syvivo.bluetooth.library.connect.listener;

/**
 * Told when a link's connection status changes: 16 once it is connected and its services are
 * discovered, 32 once it is disconnected.
 */
public abstract class ConnectionListener {

    public abstract void onConnectStatusChanged(String mac, int status);
}
