/*
 * Manages one Bluetooth LE headset by address on top of a BleClient shared by all instances,
 * leaving state hooks such as onReady and onLinkLost to subclasses. connect starts the link,
 * registers ConnectionStateCallback for state changes and asks for the GATT profile;
 * ServiceDiscoveryCallback then subscribes to the service's notifying characteristics and requests
 * an MTU, which MtuCallback stores in mtu. Incoming values come back through NotifyCallback into
 * handleBattery or handleData, while outgoing writes are queued as WriteTask objects on taskQueue.
 * State, battery and error reports go to the HeadsetListener in listener.
 */
package com.renmeza.qcylibrary.headset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;

import com.syvivo.bluetooth.library.BleClient;
import com.syvivo.bluetooth.library.connect.listener.ConnectionListener;
import com.syvivo.bluetooth.library.connect.response.ConnectStateListener;
import com.syvivo.bluetooth.library.connect.response.NotifyListener;
import com.syvivo.bluetooth.library.search.listener.SearchCallback;
import com.syvivo.bluetooth.library.search.SearchRequest;
import com.renmeza.qcylibrary.HeadsetListener;
import com.renmeza.qcylibrary.PacketListener;
import com.renmeza.qcylibrary.PacketQueue;
import com.renmeza.qcylibrary.callback.DataListener;
import com.renmeza.qcylibrary.callback.ReadTask;
import com.renmeza.qcylibrary.callback.WriteTask;
import com.renmeza.qcylibrary.protocol.ChannelPacket;
import com.renmeza.qcylibrary.task.WorkQueue;

import java.util.UUID;

public abstract class HeadsetConnection {
    private Context context;

    /**
     * Created by the first connection, then shared by every connection and used by every call
     * here, so the static calls need a connection made first.
     */
    static BleClient client;

    /**
     * Receives state, battery and error reports; every caller checks it for null first, so with
     * none set those reports are dropped.
     */
    HeadsetListener listener;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Characteristic UUIDs kept as strings and parsed with UUID.fromString where used; UUID
     * equality compares values, so letter case in them does not matter.
     */
    public static final String EQ_CHARACTERISTIC_UUID = "00000007-0000-1000-8000-00805f9b34fb";
    public static final String BUTTON_CHARACTERISTIC_UUID = "0000000B-0000-1000-8000-00805f9b34fb";
    public static final String VERSION_CHARACTERISTIC_UUID = "0000000D-0000-1000-8000-00805f9b34fb";
    public static final String STATUS_CHARACTERISTIC_UUID = "00000008-0000-1000-8000-00805f9b34fb";
    public static final String DATA_CHARACTERISTIC_UUID = "00001002-0000-1000-8000-00805f9b34fb";
    public static final String COMMAND_CHARACTERISTIC_UUID = "00001001-0000-1000-8000-00805f9b34fb";
    /**
     * Per-connection queue of read and write tasks; new work is always appended at the tail.
     */
    final WorkQueue taskQueue = WorkQueue.create();
    String macAddress;
    private PacketQueue packetQueue;
    private int rightBattery, leftBattery, caseBattery;
    private boolean chargingCase, chargingLeft, chargingRight;

    /**
     * Same value as BaseTask.SERVICE_UUID, which the read and write tasks use, so discovery and
     * task traffic target one service.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000A001-0000-1000-8000-00805f9b34fb");
    /**
     * Usable payload size set by MtuCallback as the negotiated MTU minus 3, at least 20; it stays
     * 0 until the MTU reply arrives.
     */
    int mtu;


    /**
     * The callback fields below are created before this body runs. The shared client is built only
     * when none exists yet, so later connections reuse the first one's client and its Context.
     */
    public HeadsetConnection(Context context, String macAddress) {
        this.context = context;
        this.macAddress = macAddress;
        this.bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager.getAdapter();
        if (client == null) {
            client = new BleClient(context);
        }
        checkBluetoothSupport();
    }

    /**
     * Checks in order that a context exists (error -1), the LE feature exists, an adapter exists
     * and it is enabled; each of the last three failures reports -2, and the first failure found
     * stops the checks.
     */
    private void checkBluetoothSupport() {
        if (!hasContext()) {
            return;
        }

        PackageManager pm = context.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            notifyError(-2);
            return;
        }

        if (bluetoothAdapter == null) {
            notifyError(-2);
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            notifyError(-2);
        }
    }

    private boolean hasContext() {
        if (context == null) {
            notifyError(-1);
            return false;
        }
        return true;
    }

    private void notifyError(int code) {
        if (listener != null) {
            listener.onError(code);
        }
    }


    public static void search(SearchRequest request, SearchCallback callback) {
        client.search(request, callback);
    }

    public static void shutdown() {
        client.stopSearch();
    }

    public boolean isConnected() {
        return getConnectionState() == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * The data listener is attached before queueing, as ReadResultHandler hands the read bytes to
     * it when the read completes.
     */
    private void enqueueRead(String characteristicUuid, DataListener listener) {
        ReadTask task = new ReadTask(macAddress, client, characteristicUuid);
        task.setDataListener(listener);
        taskQueue.addLast(task);
    }

    /**
     * Each call queues a separate WriteTask; BaseTask.equals treats two writes to the same address
     * and characteristic as equal even when their data differs.
     */
    final void enqueueWrite(String characteristicUuid, byte[] data) {
        WriteTask task = new WriteTask(macAddress, client, characteristicUuid, data);
        taskQueue.addLast(task);
    }

    final void handleData(byte[] data) {
        // Notifications on the data characteristic are ignored.
    }

    /**
     * Levels 0, 1, 2 fill leftBattery, rightBattery, caseBattery; flags 0, 1, 2 fill left,
     * right and case charging.
     */
    final void handleBattery(byte[] data) {
        // ChannelPacket decodes the notification; the listener is called only after all six fields
        // are set, so it sees one consistent update.
        ChannelPacket cp = new ChannelPacket(data);
        this.leftBattery = cp.getLevel(0);
        this.rightBattery = cp.getLevel(1);
        this.caseBattery = cp.getLevel(2);
        this.chargingLeft = cp.isFlagSet(0);
        this.chargingRight = cp.isFlagSet(1);
        this.chargingCase = cp.isFlagSet(2);
        if (this.listener != null) {
            this.listener.onBatteryChange(this.leftBattery, this.rightBattery, this.caseBattery, this.chargingLeft, this.chargingRight, this.chargingCase);
        }
    }


    public abstract void onStreamStop();

    public abstract void onStreamStart();

    public abstract void onLinkLost();

    public abstract void onReady();

    public abstract void onMtuReady();

    public abstract void onDisconnected();

    public abstract void onConnecting();

    public abstract void onPairing();

    public abstract void onServiceReady();

    public abstract void onParamChange(int paramType, int paramData);


    /**
     * Turns each outgoing packet into a WriteTask queued on this connection.
     */
    private PacketListener writeCallback = new WriteCallbackAdapter(this);
    /**
     * Passed as the response listener to registerNotify; it ignores the result code.
     */
    ConnectStateListener notifyCallback = new NoopWriteCallback(this);
    /**
     * Passed to registerIndicate; its onNotify routes status values to handleBattery and data
     * values to handleData.
     */
    NotifyListener dataCallback = new NotifyCallback(this);
    /**
     * Used both for client.connect and registerConnectListener, mapping raw status codes to
     * BluetoothProfile states.
     */
    private ConnectionListener connectionCallback = new ConnectionStateCallback(this);


    /**
     * Stores the address before any check, so even a failed call changes which device the state
     * queries ask about. Returns true once the requests are issued, not when the link is up; the
     * outcome arrives later through connectionCallback.
     */
    public boolean connect(String address) {
        this.macAddress = address;
        if (!hasContext()) {
            return false;
        }

        if (address == null) {
            return false;
        }

        // When not yet connected the order is connect, register the state listener, then request
        // the profile, whose reply drives subscriptions and the MTU request. If connect throws,
        // nothing is registered and false is returned.
        if (!isConnected()) {
            try {
                client.connect(this.macAddress, this.connectionCallback);
            } catch (Exception e) {
                return false;
            }
            client.registerConnectListener(this.macAddress, this.connectionCallback);
            client.connectProfile(this.macAddress, new ServiceDiscoveryCallback(this));
        } else {
            // Already connected: only the data characteristic is subscribed again, with no
            // discovery or MTU request, and the listener is told at once that the link is
            // connected.
            client.registerNotify(this.macAddress, SERVICE_UUID, UUID.fromString(DATA_CHARACTERISTIC_UUID), this.notifyCallback);
            client.registerIndicate(this.macAddress, SERVICE_UUID, UUID.fromString(DATA_CHARACTERISTIC_UUID), this.dataCallback);
            if (this.listener != null) {
                this.listener.onConnectionStateChange(this.macAddress, BluetoothProfile.STATE_CONNECTED);
            }
        }

        return true;
    }

    public boolean isDisconnected() {
        // BluetoothAdapter.STATE_DISCONNECTED has the same value, 0, as
        // BluetoothProfile.STATE_DISCONNECTED.
        return getConnectionState() == BluetoothAdapter.STATE_DISCONNECTED;
    }

    public boolean isConnecting() {
        return getConnectionState() == BluetoothProfile.STATE_CONNECTING;
    }

    /**
     * Returns true whatever happens; any resulting state change is reported later through
     * connectionCallback.
     */
    public boolean disconnect() {
        client.disconnect(macAddress);
        return true;
    }

    /**
     * Every state query asks the shared client about macAddress, so a connection must have been
     * constructed first.
     */
    private int getConnectionState() {
        return client.getConnectStatus(macAddress);
    }
}
