/*
 * Public entry point for one BLE headset. The constructor sets up the Bluetooth adapter, a
 * BleClient and a PacketQueue, and connectDevice opens the link to the address it stores in
 * currentMac. After that, each read or write becomes a ReadTask or WriteTask for currentMac,
 * appended to the single requestQueue. Reads pair a characteristic UUID with a handler object that
 * gets the data later; writes first build a byte frame with PacketParser, CommandPacket or
 * MapPacket. Results reach the app through the HeadsetListener set by setListener, and each call
 * to it here is null-checked.
 */
package com.renmeza.qcylibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.bluetooth.BluetoothProfile;

import com.syvivo.bluetooth.library.BleClient;
import com.syvivo.bluetooth.library.connect.listener.ConnectionListener;
import com.syvivo.bluetooth.library.connect.response.ConnectStateListener;
import com.syvivo.bluetooth.library.connect.response.NotifyListener;
import com.syvivo.bluetooth.library.search.SearchRequest;
import com.syvivo.bluetooth.library.search.SearchRequestBuilder;
import com.renmeza.qcylibrary.callback.DataListener;
import com.renmeza.qcylibrary.callback.ReadTask;
import com.renmeza.qcylibrary.callback.WriteTask;
import com.renmeza.qcylibrary.headset.HeadsetConnection;
import com.renmeza.qcylibrary.ota.OtaManager;
import com.renmeza.qcylibrary.protocol.ChannelPacket;
import com.renmeza.qcylibrary.protocol.CommandPacket;
import com.renmeza.qcylibrary.protocol.MapPacket;
import com.renmeza.qcylibrary.protocol.Packet;
import com.renmeza.qcylibrary.protocol.PacketParser;
import com.renmeza.qcylibrary.task.WorkQueue;
import com.renmeza.qcylibrary.util.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class QCYHeadsetClient {

    //EQ cmd value
    public static final int EQTYPE_DEFAULT = 0x01;
    public static final int EQTYPE_POP = 0x02;
    public static final int EQTYPE_BASS = 0x03;
    public static final int EQTYPE_ROCK = 0x04;
    public static final int EQTYPE_SOFT = 0x05;
    public static final int EQTYPE_CLASSICAL = 0x06;
    /**
     * EQTYPE_USER is the type setCustomer sends with caller-supplied bytes; setSystemEQ rejects
     * it.
     */
    public static final int EQTYPE_USER = 0xFF;

    //Function ID
    public static final int FUNID_NONE = 0x00;
    public static final int FUNID_PLAYPAUSE = 0x01;
    public static final int FUNID_NEXT = 0x03;
    public static final int FUNID_PERVIOUS = 0x02;
    public static final int FUNID_ASSISTANT = 0x04;
    public static final int FUNID_ADD = 0x05;
    public static final int FUNID_SUB = 0x06;
    public static final int FUNID_GAME = 0x07;

    //Function Key
    public static final int KEYID_MUSIC_LEFT_SINGLE = 0x01;
    public static final int KEYID_MUSIC_RIGHT_SINGLE = 0x02;
    public static final int KEYID_MUSIC_LEFT_DOUBLE = 0x03;
    public static final int KEYID_MUSIC_RIGHT_DOUBLE = 0x04;
    public static final int KEYID_MUSIC_LEFT_TRIPLE = 0x05;
    public static final int KEYID_MUSIC_RIGHT_THREE = 0x06;
    public static final int KEYID_MUSIC_LEFT_FOUR = 0x07;
    public static final int KEYID_MUSIC_RIGHT_FOUR = 0x08;
    public static final int KEYID_MUSIC_LEFT_LONG = 0x09;
    public static final int KEYID_MUSIC_RIGHT_LONG = 0x0A;

    /**
     * Reads and writes all go through this one queue via addLast.
     */
    private final WorkQueue requestQueue = WorkQueue.create();
    boolean reconnectEnabled;
    /**
     * Defaults to true, so the constructor's own log lines are always written; setDebug only
     * affects later logging.
     */
    boolean debugEnabled = true;
    /**
     * Initialize a new QCY headset client instance.
     *
     * @param context Application context for initialization
     */
    public QCYHeadsetClient(Context context) {
        if (debugEnabled) {
            Log.d("QCYLibrary", "new Instance");
            FileLogger.error("QCYLibrary", "new Instance");
        }
        // initLibrary runs first because it stores the context that checkContext needs.
        initLibrary(context);
        packetQueue = PacketQueue.create();
        // new Handler() binds to the calling thread's Looper, so the client must be created on a
        // thread that has one.
        mainHandler = new Handler();
        bleClient = new BleClient(context);
        // Field initializers have already run at this point, so writeCallback exists when it is
        // attached.
        packetQueue.setListener(writeCallback);
    }

    private OtaManager otaUpdater;

    static final UUID SERVICE_UUID =
            HeadsetConnection.SERVICE_UUID;
    /**
     * connectDevice registers both notify and indicate on this data characteristic when the link
     * is already up.
     */
    private static final UUID NOTIFY_UUID =
            UUID.fromString(HeadsetConnection.DATA_CHARACTERISTIC_UUID);
    private static final int DEFAULT_FLAG = 1;

    /**
     * Latest battery snapshot, overwritten as a whole by parseBatteryResponse.
     */
    private boolean leftCharging;
    private boolean rightCharging;
    private boolean caseCharging;
    private int leftBattery;
    private int rightBattery;
    private int caseBattery;
    private int deviceState;

    // Empty string placeholders
    private static final String EMPTY_TAG_A = "";
    private static final String EMPTY_TAG_B = "";
    private static final String EMPTY_TAG_C = "";
    private static final String EMPTY_TAG_D = "";
    private static final String LOG_TAG = "QCYLibrary";
    private static final String EMPTY_TAG_E = "";
    private static final String EMPTY_TAG_F = "";

    private PacketQueue packetQueue;
    HeadsetListener listener;
    /**
     * Target of every task and state query; connectDevice sets it even when the connect then
     * fails.
     */
    String currentMac;
    private ConnectionListener connectListener = new ConnectionStateHandler(this);

    private Handler mainHandler;

    /**
     * MtuChangeCallback stores the MTU minus 3 here, raised to at least 20.
     */
    int mtuSize;

    private Context context;

    private BluetoothManager bluetoothManager;

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Receives packets from packetQueue and turns each into a WriteTask via sendWriteCommand.
     */
    private PacketListener writeCallback = new CommandResponseCallback(this);
    ConnectStateListener connectCallback = new ConnectStateCallback(this);
    NotifyListener notifyListener = new NotifyHandler(this);
    BleClient bleClient;

    /**
     * Get the MAC address of the current device.
     *
     * @return The MAC address last passed to connectDevice, or null if none was set
     */
    public String getCurrentDeviceMAC() {
        return currentMac;
    }


    /**
     * Connect to a Bluetooth headset device.
     *
     * @param address The MAC address of the device to connect
     * @return true if connection initiation was successful, false otherwise
     */
    public boolean connectDevice(String address) {
        // Stored before any check because isBleConnected below reads currentMac, so the state is
        // queried for this address.
        this.currentMac = address;
        if (!checkContext()) {
            if (debugEnabled) {
                Log.d("QCYLibrary", "connect device no init.");
                FileLogger.error("QCYLibrary", "connect device no init.");
            }
            return false;
        }
        if (address != null) {
            logDebug(this, "connect device " + address);
            // Not connected: open the link, then register the state listener and request the
            // profile connection. An exception from connect returns false before anything is
            // registered.
            if (!isBleConnected()) {
                try {
                    bleClient.connect(currentMac, connectListener);
                } catch (Exception e) {
                    return false;
                }
                bleClient.registerConnectListener(currentMac, connectListener);
                bleClient.connectProfile(currentMac, new ConnectProfileListener(this));
            } else {
                bleClient.registerNotify(currentMac, SERVICE_UUID,
                        NOTIFY_UUID, connectCallback);
                bleClient.registerIndicate(currentMac, SERVICE_UUID,
                        NOTIFY_UUID, notifyListener);
                if (listener != null) {
                    listener.onConnectionStateChange(currentMac, BluetoothProfile.STATE_CONNECTED);
                }
            }
            // True means the attempt was started, not that the link is up.
            return true;
        }
        return false;
    }

    /**
     * Disconnect from the currently connected device.
     *
     * @return always true
     */
    public boolean disConnectDevice() {
        bleClient.disconnect(currentMac);
        if (debugEnabled) {
            Log.d("QCYLibrary", "disconnect Device error: difference mac.");
            FileLogger.error("QCYLibrary", "disconnect Device error: difference mac.");
        }
        return true;
    }


    private void initLibrary(Context context) {
        if (debugEnabled) {
            Log.d("QCYLibrary", "initLibrary");
            FileLogger.error("QCYLibrary", "initLibrary");
        }
        this.context = context;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        checkBluetoothState();
        FileLogger.init(context);
    }

    private void notifyError(int errorType) {
        if (listener != null) {
            listener.onError(errorType);
        }
    }

    /**
     * Logs through both Log and FileLogger, but only when this client's debugEnabled is set.
     */
    static void logDebug(QCYHeadsetClient client, String message) {
        if (client.debugEnabled) {
            Log.d(LOG_TAG, message);
            FileLogger.error(LOG_TAG, message);
        }
    }


    /**
     * Queues a read of one characteristic on currentMac. Nothing is queued when no MAC is set or
     * it fails checkBluetoothAddress, which accepts only the uppercase colon-separated form.
     */
    private void sendRequest(String characteristicUuid, DataListener callback) {
        if (currentMac == null || !BluetoothAdapter.checkBluetoothAddress(currentMac)) {
            return;
        }
        ReadTask task = new ReadTask(currentMac, bleClient, characteristicUuid);
        // A task the queue already contains is not added again, and the callback is attached only
        // when the task is queued.
        if (!requestQueue.contains(task)) {
            task.setDataListener(callback);
            requestQueue.addLast(task);
        }
    }

    /**
     * Unlike sendRequest, this makes no address or duplicate check; each call queues a new write.
     */
    final void sendWriteCommand(String characteristicUuid, byte[] data) {
        WriteTask task = new WriteTask(currentMac, bleClient, characteristicUuid, data);
        requestQueue.addLast(task);
    }

    /**
     * Slots 0, 1 and 2 of the channel packet are left, right and case, for both the level and the
     * charging flag.
     */
    final void parseBatteryResponse(byte[] data) {
        ChannelPacket packet = new ChannelPacket(data);
        leftBattery = packet.getLevel(0);
        rightBattery = packet.getLevel(1);
        caseBattery = packet.getLevel(2);
        leftCharging = packet.isFlagSet(0);
        rightCharging = packet.isFlagSet(1);
        caseCharging = packet.isFlagSet(2);
        if (listener != null) {
            listener.onBatteryChange(leftBattery, rightBattery, caseBattery,
                    leftCharging, rightCharging, caseCharging);
        }
    }

    /**
     * Error -1 means no context was stored.
     */
    private boolean checkContext() {
        if (context == null) {
            notifyError(-1);
            return false;
        }
        return true;
    }

    /**
     * All three failures share error code -2, so the listener cannot tell them apart.
     */
    private void checkBluetoothState() {
        if (!checkContext()) {
            return;
        }

        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            notifyError(-2);
        } else if (bluetoothAdapter == null) {
            notifyError(-2);
        } else if (!bluetoothAdapter.isEnabled()) {
            notifyError(-2);
        }
    }

    /**
     * Called by EarbudSettingCallback with bytes read from the data characteristic; PacketParser
     * splits them into packets.
     */
    final void handleResponse(byte[] data) {
        ArrayList<Packet> packets = PacketParser.parsePackets(data);
        if (listener != null) {
            for (Packet packet : packets) {
                // no per-packet handling
            }
        }
    }

    /**
     * Builds a one-packet frame, queues it as a write to the command characteristic and returns
     * what addLast returns.
     */
    public boolean clearPaired() {
        byte[] data = PacketParser.buildFrame(new byte[][]{Packet.queryStatus()});
        WriteTask task = new WriteTask(currentMac, bleClient,
                HeadsetConnection.COMMAND_CHARACTERISTIC_UUID, data);
        return requestQueue.addLast(task);
    }

    /**
     * Same single-packet command write as clearPaired, with a different packet.
     */
    public boolean factoryReset() {
        byte[] data = PacketParser.buildFrame(new byte[][]{Packet.queryMode()});
        WriteTask task = new WriteTask(currentMac, bleClient,
                HeadsetConnection.COMMAND_CHARACTERISTIC_UUID, data);
        return requestQueue.addLast(task);
    }

    /**
     * Only queues the read; the value reaches the handler object later.
     */
    public void getBattery() {
        sendRequest(HeadsetConnection.STATUS_CHARACTERISTIC_UUID, new ResponseHandler(this));
    }

    /**
     * Asks bleClient for the state of currentMac; the three is-methods below compare it with
     * BluetoothProfile constants.
     */
    public int getConnectState() {
        return bleClient.getConnectStatus(currentMac);
    }

    public void getVersion() {
        sendRequest(HeadsetConnection.VERSION_CHARACTERISTIC_UUID, new VersionHandler(this));
    }

    public boolean isBleConnected() {
        return getConnectState() == BluetoothProfile.STATE_CONNECTED;
    }

    public boolean isBleConnecting() {
        return getConnectState() == BluetoothProfile.STATE_CONNECTING;
    }

    public boolean isBleDisconnected() {
        return getConnectState() == BluetoothProfile.STATE_DISCONNECTED;
    }

    public void readButtonFunction() {
        sendRequest(HeadsetConnection.BUTTON_CHARACTERISTIC_UUID, new ButtonFunctionHandler(this));
    }

    public void readEQ() {
        sendRequest(HeadsetConnection.EQ_CHARACTERISTIC_UUID, new EqDataHandler(this));
    }

    public void readEarbudSetting() {
        sendRequest(HeadsetConnection.DATA_CHARACTERISTIC_UUID, new EarbudSettingCallback(this));
    }

    /**
     * Same single-packet command write as clearPaired, with a different packet.
     */
    public boolean resetDefaultSetting() {
        byte[] data = PacketParser.buildFrame(new byte[][]{Packet.queryVersion()});
        WriteTask task = new WriteTask(currentMac, bleClient,
                HeadsetConnection.COMMAND_CHARACTERISTIC_UUID, data);
        return requestQueue.addLast(task);
    }

    ScanBLEListener scanListener;

    /**
     * The listener is stored on the client so ScanCallback can reach it; a new scan replaces the
     * earlier listener.
     */
    public void scanEarbuds(ScanBLEListener listener) {
        this.scanListener = listener;
        SearchRequest request = new SearchRequestBuilder()
                .setScanDuration(10000, 3).build();
        ScanCallback callback = new ScanCallback(this);
        bleClient.search(request, callback);
    }

    /**
     * Wraps one event-action pair in a map and sends it through the map overload.
     */
    public boolean setButtonFunction(int event, int action) {
        HashMap data = new HashMap<String, Integer>();
        data.put(event + EMPTY_TAG_C, action);
        return setButtonFunction(data);
    }

    /**
     * MapPacket serializes the whole map into one write to the button characteristic.
     */
    public boolean setButtonFunction(HashMap settings) {
        byte[] data = MapPacket.toBytes(settings);
        WriteTask task = new WriteTask(currentMac, bleClient,
                HeadsetConnection.BUTTON_CHARACTERISTIC_UUID, data);
        return requestQueue.addLast(task);
    }

    /**
     * Sends the caller's bytes as the payload of an EQTYPE_USER command to the EQ characteristic.
     */
    public boolean setCustomer(byte[] data) {
        byte[] b = CommandPacket.buildCommand(EQTYPE_USER, data);
        WriteTask task = new WriteTask(currentMac, bleClient,
                HeadsetConnection.EQ_CHARACTERISTIC_UUID, b);
        return requestQueue.addLast(task);
    }

    public void setDebug(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setListener(HeadsetListener callback) {
        this.listener = callback;
    }

    /**
     * Each of the six presets 0x01 to 0x06 gets a command with ten zero bytes; for example,
     * EQTYPE_BASS builds buildCommand(3, new byte[10]). Any other value, EQTYPE_USER included,
     * leaves data null and returns false without queueing.
     */
    public boolean setSystemEQ(int eqType) {
        byte[] data = null;
        switch (eqType) {
            case EQTYPE_DEFAULT:
                data = CommandPacket.buildCommand(eqType, new byte[10]);
                break;
            case EQTYPE_POP:
                data = CommandPacket.buildCommand(eqType, new byte[10]);
                break;
            case EQTYPE_BASS:
                data = CommandPacket.buildCommand(eqType, new byte[10]);
                break;
            case EQTYPE_ROCK:
                data = CommandPacket.buildCommand(eqType, new byte[10]);
                break;
            case EQTYPE_SOFT:
                data = CommandPacket.buildCommand(eqType, new byte[10]);
                break;
            case EQTYPE_CLASSICAL:
                data = CommandPacket.buildCommand(eqType, new byte[10]);
                break;
        }
        // Also rejects an empty frame from buildCommand.
        if (data != null && data.length > 0) {
            WriteTask writeTask = new WriteTask(currentMac, bleClient,
                    HeadsetConnection.EQ_CHARACTERISTIC_UUID, data);
            return requestQueue.addLast(writeTask);
        }
        return false;
    }

    public void stopScanEarbuds() {
        bleClient.stopSearch();
    }
}
