package com.syvivo.bluetooth.library.connect.response;

import java.util.UUID;

/**
 * Receives the values a characteristic notifies, after onResponse reports whether the listener was
 * registered (0) or not (-1).
 */
public interface NotifyListener {

    void onResponse(int code);

    void onNotify(UUID service, UUID characteristic, byte[] value);
}
