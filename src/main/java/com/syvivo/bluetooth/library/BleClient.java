/*
 * Every public call looks up or lazily creates the Link for its address. Link holds that address's
 * state and is also the BluetoothGattCallback of its BluetoothGatt. Operations are queued on the
 * Link, started by next() and finished by done() when the matching callback arrives. All GATT
 * callbacks are posted to the main-thread handler and are applied only if they come from the
 * Link's current gatt. Searching is separate: Search chains BleScanner runs and keeps the client's
 * `search` field set until the last run stops.
 */
package com.syvivo.bluetooth.library;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syvivo.bluetooth.library.connect.listener.ConnectionListener;
import com.syvivo.bluetooth.library.connect.response.ConnectStateListener;
import com.syvivo.bluetooth.library.connect.response.MtuListener;
import com.syvivo.bluetooth.library.connect.response.NotifyListener;
import com.syvivo.bluetooth.library.connect.response.ProfileListener;
import com.syvivo.bluetooth.library.connect.response.ReadListener;
import com.syvivo.bluetooth.library.connect.response.WriteListener;
import com.syvivo.bluetooth.library.model.BleGattProfile;
import com.syvivo.bluetooth.library.search.SearchRequest;
import com.syvivo.bluetooth.library.search.SearchResult;
import com.syvivo.bluetooth.library.search.ble.BleScanner;
import com.syvivo.bluetooth.library.search.listener.SearchCallback;
import com.syvivo.bluetooth.library.search.listener.SearchListener;
import com.syvivo.bluetooth.library.utils.BluetoothCore;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * BLE client over Android's BluetoothGatt, one link per MAC address. A link counts as connected
 * (status 2, listeners told 16) only once its services are discovered. Its GATT operations
 * (subscriptions, MTU, reads, writes) run one at a time in the order they were asked for: those
 * asked while connecting wait for the connection, and a lost link fails the rest with -1. Every
 * result is delivered on the main thread.
 */
public class BleClient {
    /** The standard client characteristic configuration descriptor. */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * This is only the size asked for. The MTU passed to the listener is the one reported by
     * onMtuChanged, which can be smaller.
     */
    private static final int MAX_MTU = 512;
    private static final int STATUS_CONNECTED = 16;
    private static final int STATUS_DISCONNECTED = 32;
    /**
     * These values are both Link.state and what getConnectStatus returns. They differ from the
     * 16/32 codes sent to ConnectionListener.
     */
    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context context;
    /**
     * Failures are posted here as well as callbacks, so every result arrives on the main thread in
     * the order it happened.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Entries are never removed. A Link outlives its connections, and its ConnectionListeners stay
     * registered across reconnects.
     */
    private final Map<String, Link> links = new HashMap<>();
    /**
     * This is the running search, or null. Search.onSearchStopped clears it after the last round.
     */
    private Search search;

    public BleClient(Context context) {
        // Only the application context is kept, so no activity passed in is held by the client.
        this.context = context.getApplicationContext();
        BluetoothCore.setContext(this.context);
    }

    /**
     * Registers the listener and opens the link, restarting an attempt still in progress. A
     * malformed address throws IllegalArgumentException.
     */
    public void connect(String mac, ConnectionListener listener) {
        // The device is resolved before the link is created or touched, so a malformed address
        // throws with no state changed.
        BluetoothDevice device = BluetoothCore.getAdapter().getRemoteDevice(mac);
        Link link = link(mac);
        // Because this is a set, adding the same listener twice keeps one copy. Listeners are told
        // in the order they were added.
        link.listeners.add(listener);
        // When already connected, only the listener is added: it hears no status until the next
        // change.
        if (link.state != CONNECTED) {
            if (link.gatt != null) {
                // Once the old gatt is closed, its late callbacks fail the `from == gatt` check in
                // post and are dropped.
                link.gatt.close();
            }
            link.state = CONNECTING;
            // With autoConnect false, this is a direct connection attempt. Operations queued
            // before this wait, because next() does nothing while the state is CONNECTING.
            link.gatt = device.connectGatt(context, false, link);
        }
    }

    public void registerConnectListener(String mac, ConnectionListener listener) {
        link(mac).listeners.add(listener);
    }

    /**
     * Hands over the discovered profile now if the link is connected, else once it is.
     */
    public void connectProfile(String mac, ProfileListener response) {
        Link link = link(mac);
        if (link.state == CONNECTED) {
            response.onProfileResult(0, link.profile);
        } else {
            // A waiting response is dropped without being called if the link is lost before its
            // services are discovered.
            link.profileResponses.add(response);
        }
    }

    /**
     * Subscribes to the characteristic's notifications: enables them locally and writes the
     * client configuration descriptor.
     */
    public void registerNotify(String mac, UUID service, UUID character, ConnectStateListener response) {
        // This is one queued operation, finished by onDescriptorWrite. If the characteristic has
        // no configuration descriptor, notifications are still enabled locally, but the operation
        // fails with -1 at once.
        link(mac).run(service, character, (gatt, characteristic) -> {
            BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
            return gatt.setCharacteristicNotification(characteristic, true) && config != null
                    && config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                    && gatt.writeDescriptor(config);
        }, (code, value) -> response.onConnectState(code));
    }

    /**
     * Sends the characteristic's notified values to the listener until the link is lost.
     */
    public void registerIndicate(String mac, UUID service, UUID character, NotifyListener listener) {
        // Nothing is written to the device. Registration only maps the listener by characteristic
        // UUID, replacing any earlier listener for that UUID. The map is cleared when the link is
        // lost, so the listener must be registered again after a reconnect.
        link(mac).notifyListeners.put(character, listener);
        // This is called synchronously on the caller's thread, not through the handler.
        listener.onResponse(0);
    }

    public void disconnect(String mac) {
        Link link = links.get(mac);
        if (link != null && link.gatt != null) {
            link.gatt.disconnect();
            // The link is dropped at once, without waiting for the callback. lost() nulls gatt, so
            // the later STATE_DISCONNECTED callback is ignored by post.
            link.lost();
        }
    }

    /**
     * 0 disconnected (also for an unknown or null address), 1 connecting, 2 connected.
     */
    public int getConnectStatus(String mac) {
        // A null address is answered directly, without a map lookup.
        Link link = mac == null ? null : links.get(mac);
        return link == null ? DISCONNECTED : link.state;
    }

    /**
     * Runs the request's BLE scans back to back; the callback hears one start and one stop.
     */
    public void search(SearchRequest request, SearchCallback callback) {
        // Any earlier search is cancelled first. Its callback hears onSearchCanceled, and the new
        // request's callback does not.
        stopSearch();
        search = new Search(request, callback);
        search.round();
    }

    public void stopSearch() {
        if (search != null) {
            search = null;
            BleScanner.getInstance().cancelSearch();
        }
    }

    /**
     * Requests the largest MTU.
     */
    public void requestMtu(String mac, MtuListener response) {
        // A null service makes Operation.start pass a null characteristic. onMtuChanged then
        // completes the operation with the Integer MTU.
        link(mac).run(null, null, (gatt, characteristic) -> gatt.requestMtu(MAX_MTU), response::onMtuResult);
    }

    /**
     * Reads a characteristic.
     */
    public void read(String mac, UUID service, UUID character, ReadListener response) {
        // onCharacteristicRead completes this operation with the byte[] value it captured.
        link(mac).run(service, character, (gatt, characteristic) -> gatt.readCharacteristic(characteristic), response::onReadResult);
    }

    /**
     * Writes a characteristic.
     */
    public void write(String mac, UUID service, UUID character, byte[] value, WriteListener response) {
        // setValue runs first, so a value it rejects fails the operation without a write being
        // sent.
        link(mac).run(service, character, (gatt, characteristic) -> characteristic.setValue(value)
                && gatt.writeCharacteristic(characteristic), (code, result) -> response.onWriteResult(code));
    }

    /**
     * An unknown address gets a disconnected Link here. A read on it therefore fails with -1:
     * next() finds the state is not CONNECTED and posts the failure.
     */
    private Link link(String mac) {
        Link link = links.get(mac);
        if (link == null) {
            link = new Link(mac);
            links.put(mac, link);
        }
        return link;
    }

    /**
     * The return value says whether the request was issued. False fails the operation at once
     * instead of waiting for a callback that will not come.
     */
    private interface Start {
        boolean run(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    private interface Result {
        void done(int code, Object value);
    }

    /**
     * One GATT operation, on a characteristic unless service is null.
     */
    private static class Operation {
        final UUID service;
        final UUID character;
        final Start start;
        final Result result;

        Operation(UUID service, UUID character, Start start, Result result) {
            this.service = service;
            this.character = character;
            this.start = start;
            this.result = result;
        }

        boolean start(BluetoothGatt gatt) {
            // An operation without a service, such as an MTU request, is started directly on the
            // gatt.
            if (service == null) {
                return start.run(gatt, null);
            }
            BluetoothGattService gattService = gatt.getService(service);
            BluetoothGattCharacteristic characteristic = gattService == null ? null : gattService.getCharacteristic(character);
            // If the service or characteristic is absent, this returns false, so the operation
            // fails with -1.
            return characteristic != null && start.run(gatt, characteristic);
        }
    }

    /**
     * The state of one address, and the callback of its BluetoothGatt. Callbacks of a gatt the
     * link has since closed are dropped.
     */
    private class Link extends BluetoothGattCallback {
        final String mac;
        BluetoothGatt gatt;
        int state = DISCONNECTED;
        BleGattProfile profile;
        final Set<ConnectionListener> listeners = new LinkedHashSet<>();
        final List<ProfileListener> profileResponses = new ArrayList<>();
        final Map<UUID, NotifyListener> notifyListeners = new HashMap<>();
        final Deque<Operation> operations = new ArrayDeque<>();
        /**
         * This is the operation whose callback is being awaited. There is at most one, and done()
         * accepts results only for it.
         */
        Operation running;

        Link(String mac) {
            this.mac = mac;
        }

        void run(UUID service, UUID character, Start start, Result result) {
            operations.add(new Operation(service, character, start, result));
            next();
        }

        void next() {
            // Nothing starts while an operation is in flight or the link is still connecting. When
            // disconnected, the queue is drained by failing each operation in turn.
            if (running != null || state == CONNECTING || operations.isEmpty()) {
                return;
            }
            Operation operation = operations.poll();
            running = operation;
            if (state != CONNECTED || !operation.start(gatt)) {
                // The failure is posted rather than called directly, so the result still arrives
                // on the main thread after run() returns. `running` is already set, so done()
                // accepts it.
                handler.post(() -> done(operation, BluetoothGatt.GATT_FAILURE, null));
            }
        }

        void done(Operation operation, int status, Object value) {
            // A callback with no operation waiting, where running is null, or one for an operation
            // already finished is ignored.
            if (operation == null || operation != running) {
                return;
            }
            running = null;
            boolean ok = status == BluetoothGatt.GATT_SUCCESS;
            // Any non-success GATT status becomes -1 with a null value. The value is passed on
            // only with code 0.
            operation.result.done(ok ? 0 : -1, ok ? value : null);
            // Starting the next operation here keeps them strictly one at a time, each after its
            // predecessor's result.
            next();
        }

        void lost() {
            // Because gatt is nulled below, the loss is handled only once per connection, even if
            // disconnect() and the disconnect callback both reach it.
            if (gatt == null) {
                return;
            }
            gatt.close();
            gatt = null;
            // The state is reset before any failure is posted. The failed operation's done() then
            // calls next(), which fails every queued operation with -1 one after another.
            state = DISCONNECTED;
            profile = null;
            profileResponses.clear();
            notifyListeners.clear();
            Operation operation = running;
            if (operation != null) {
                handler.post(() -> done(operation, BluetoothGatt.GATT_FAILURE, null));
            } else {
                next();
            }
            // The listeners are copied so that one can register another listener during the loop.
            for (ConnectionListener listener : new ArrayList<>(listeners)) {
                listener.onConnectStatusChanged(mac, STATUS_DISCONNECTED);
            }
        }

        void connected() {
            // The profile is built from the gatt's services before the state becomes CONNECTED.
            profile = new BleGattProfile(gatt.getServices());
            // The state is set before the responses run, so a connectProfile made from inside one
            // is answered at once.
            state = CONNECTED;
            List<ProfileListener> responses = new ArrayList<>(profileResponses);
            profileResponses.clear();
            for (ProfileListener response : responses) {
                response.onProfileResult(0, profile);
            }
            for (ConnectionListener listener : new ArrayList<>(listeners)) {
                listener.onConnectStatusChanged(mac, STATUS_CONNECTED);
            }
            // Queued operations start only after every listener has heard 16.
            next();
        }

        private void post(BluetoothGatt from, Runnable runnable) {
            handler.post(() -> {
                // The callback is dropped if the link has since closed this gatt or opened a new
                // one.
                if (from == gatt) {
                    runnable.run();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt from, int status, int newState) {
            post(from, () -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // The state stays CONNECTING until discovery completes. A discovery that
                    // cannot be started is treated as a lost link.
                    if (!gatt.discoverServices()) {
                        gatt.disconnect();
                        lost();
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    lost();
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt from, int status) {
            post(from, () -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connected();
                } else {
                    gatt.disconnect();
                    lost();
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt from, BluetoothGattCharacteristic characteristic, int status) {
            // The value is taken on the callback's thread, before posting, rather than when the
            // post runs.
            byte[] value = characteristic.getValue();
            // `running` is read when the post runs, so this completes whichever operation is then
            // awaited.
            post(from, () -> done(running, status, value));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt from, BluetoothGattCharacteristic characteristic, int status) {
            post(from, () -> done(running, status, null));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt from, BluetoothGattDescriptor descriptor, int status) {
            post(from, () -> done(running, status, null));
        }

        @Override
        public void onMtuChanged(BluetoothGatt from, int mtu, int status) {
            post(from, () -> done(running, status, mtu));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt from, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            UUID service = characteristic.getService().getUuid();
            UUID character = characteristic.getUuid();
            post(from, () -> {
                // Listeners are found by characteristic UUID only, so the service UUID plays no
                // part in the lookup. A value with no listener is dropped.
                NotifyListener listener = notifyListeners.get(character);
                if (listener != null) {
                    listener.onNotify(service, character, value);
                }
            });
        }
    }

    /**
     * The rounds of one search request, seen by its callback as a single search.
     */
    private class Search implements SearchListener {
        private final SearchRequest request;
        private final SearchCallback callback;
        /**
         * This counts the scans started for this request.
         */
        private int rounds;

        Search(SearchRequest request, SearchCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        void round() {
            BleScanner.getInstance().startSearch(this, request.duration);
        }

        @Override
        public void onSearchStarted() {
            // Only the first round's start reaches the callback.
            if (rounds++ == 0) {
                callback.onSearchStarted();
            }
        }

        @Override
        public void onDeviceFound(SearchResult device) {
            callback.onDeviceFound(device);
        }

        @Override
        public void onSearchStopped() {
            // Each round scans for request.duration. For example, with times 3 there are three
            // scans, one start and one stop. With times 0 or 1, the search stops after the first
            // round.
            if (rounds < request.times) {
                round();
            } else {
                search = null;
                callback.onSearchStopped();
            }
        }

        @Override
        public void onSearchCanceled() {
            // A cancel is passed straight on and does not clear the client's `search` field.
            callback.onSearchCanceled();
        }
    }
}
