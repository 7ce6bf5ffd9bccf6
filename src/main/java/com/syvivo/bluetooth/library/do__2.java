package com.syvivo.bluetooth.library;

import com.syvivo.bluetooth.library.connect.listener.ConnectionListener;
import com.syvivo.bluetooth.library.connect.response.NotifyListener;
import com.syvivo.bluetooth.library.for_.for_.char_;
import com.syvivo.bluetooth.library.for_.for_.else_;
import com.syvivo.bluetooth.library.for_.for_.if_;
import com.syvivo.bluetooth.library.for_.for_.new_;
import com.syvivo.bluetooth.library.search.SearchRequest;
import com.syvivo.bluetooth.library.search.listener.SearchCallback;

import java.util.UUID;

/**
 * The BLE client's calls under their short names; BleClient implements them.
 */
public interface do__2 {

    /** connect */
    void if__3(String mac, ConnectionListener listener);

    /** registerConnectListener */
    void do__19(String mac, ConnectionListener listener);

    /** connectProfile */
    void do__20(String mac, if_ response);

    /** registerNotify */
    void do__11(String mac, UUID service, UUID character, char_ response);

    /** registerIndicate */
    void if__4(String mac, UUID service, UUID character, NotifyListener listener);

    /** disconnect */
    void do__17(String mac);

    /** getConnectStatus */
    int int__3(String mac);

    /** search */
    void do__10(SearchRequest request, SearchCallback callback);

    /** stopSearch */
    void do__14();

    /** Requests the largest MTU. */
    void do__4(String mac, com.syvivo.bluetooth.library.for_.for_.do__2 response);

    /** Reads a characteristic. */
    void do__7(String mac, UUID service, UUID character, new_ response);

    /** Writes a characteristic. */
    void if__6(String mac, UUID service, UUID character, byte[] value, else_ response);
}
