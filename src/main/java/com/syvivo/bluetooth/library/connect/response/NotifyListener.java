package com.syvivo.bluetooth.library.connect.response;

import java.util.UUID;

/**
 * Receives the values a characteristic notifies, after do__3 reports whether the listener was
 * registered (0) or not (-1).
 */
public interface NotifyListener {

    void do__3(int code);

    void do__4(UUID service, UUID characteristic, byte[] value);
}
