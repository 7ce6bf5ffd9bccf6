package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.renmeza.qcylibrary.headset.HeadsetConnection;
import com.renmeza.qcylibrary.protocol.CommandPacket;
import com.renmeza.qcylibrary.protocol.MapPacket;
import com.renmeza.qcylibrary.protocol.OnOffPacket;
import com.renmeza.qcylibrary.protocol.PacketParser;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN for the earbuds (a device, which can't be had here). It keeps the headset's state and
 * serves it over the GATT service 0000A001 behind Robolectric's Bluetooth shadows: reads answer
 * the state encoded in the app's packet layouts, writes change it, and battery levels are notified
 * on 00000008 once subscribed and whenever they change. It also brings its classic Bluetooth link
 * up and down, as the system's ACL broadcasts tell the app, and can advertise for a BLE scan.
 */
public class StandInHeadset {
    static final UUID SERVICE = HeadsetConnection.SERVICE_UUID;
    static final UUID EQ = UUID.fromString(HeadsetConnection.EQ_CHARACTERISTIC_UUID);
    static final UUID BATTERY = UUID.fromString(HeadsetConnection.STATUS_CHARACTERISTIC_UUID);
    static final UUID BUTTONS = UUID.fromString(HeadsetConnection.BUTTON_CHARACTERISTIC_UUID);
    static final UUID VERSION = UUID.fromString(HeadsetConnection.VERSION_CHARACTERISTIC_UUID);
    static final UUID COMMAND = UUID.fromString(HeadsetConnection.COMMAND_CHARACTERISTIC_UUID);
    static final UUID DATA = UUID.fromString(HeadsetConnection.DATA_CHARACTERISTIC_UUID);
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Map<String, StandInHeadset> HEADSETS = new HashMap<>();

    public final BluetoothDevice device;
    /** Whether it answers a GATT connection; when false a connection attempt hangs. */
    public boolean inRange = true;
    public int vendorCode = 0x4C52;
    public int productCode = 0x4D17;

    public int leftBattery = 80;
    public int rightBattery = 15;
    public int caseBattery = 60;
    public boolean leftCharging;
    public boolean rightCharging;
    public boolean caseCharging = true;
    public int eqMode;
    public byte[] eqBands;
    /** Button functions by key slot, as the app's MapPacket keys them. */
    public final HashMap<String, Integer> buttons = new HashMap<>();
    /** Hardware then firmware version, three parts each. */
    public byte[] version = {1, 2, 0, 1, 0, 5};
    public boolean paired = true;
    /** What was read and written, in order, as "read 0000000b-..." or "write 00000007-...". */
    public final StringBuilder log = new StringBuilder();

    private boolean classicConnected;
    private BluetoothGatt gatt;
    private final Set<UUID> subscribed = new HashSet<>();

    /**
     * A headset with its default settings, known to the (switched on) adapter.
     */
    public static StandInHeadset create(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        StandInHeadset headset = new StandInHeadset(adapter.getRemoteDevice(address));
        shadowOf(headset.device).setName(name);
        HEADSETS.put(address, headset);
        return headset;
    }

    static StandInHeadset of(BluetoothGatt gatt) {
        return HEADSETS.get(gatt.getDevice().getAddress());
    }

    private StandInHeadset(BluetoothDevice device) {
        this.device = device;
        resetSettings();
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    private void resetSettings() {
        eqMode = 1;
        eqBands = new byte[10];
        buttons.clear();
        buttons.put("1", 1);
        buttons.put("2", 1);
        buttons.put("3", 4);
        buttons.put("4", 4);
        buttons.put("9", 2);
        buttons.put("10", 3);
    }

    /**
     * Brings the classic link up: bonded, connected, and announced as the system does.
     */
    public void connectClassic() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setConnected(true);
        classicConnected = true;
        announce(BluetoothDevice.ACTION_ACL_CONNECTED);
    }

    public void disconnectClassic() {
        shadowOf(device).setConnected(false);
        classicConnected = false;
        if (gatt != null) {
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            gatt = null;
        }
        announce(BluetoothDevice.ACTION_ACL_DISCONNECTED);
    }

    static boolean anyClassicConnected() {
        for (StandInHeadset headset : HEADSETS.values()) {
            if (headset.classicConnected) {
                return true;
            }
        }
        return false;
    }

    private void announce(String action) {
        Intent intent = new Intent(action);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    public void setBattery(int left, int right, int box, boolean leftCharge, boolean rightCharge, boolean boxCharge) {
        leftBattery = left;
        rightBattery = right;
        caseBattery = box;
        leftCharging = leftCharge;
        rightCharging = rightCharge;
        caseCharging = boxCharge;
        notifyBattery();
    }

    /**
     * Hands one advertisement, with its manufacturer data, to every running BLE scan.
     */
    public void advertise() {
        byte[] record = new byte[31];
        byte[] data = {2, 0x01, 0x06, 5, (byte) 0xFF, (byte) (vendorCode >> 8), (byte) vendorCode, (byte) (productCode >> 8), (byte) productCode};
        System.arraycopy(data, 0, record, 0, data.length);
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, record);
        }
    }

    /** A new GATT connection: offer the service and, when in range, accept it. */
    private void accept(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        addCharacteristic(newGatt, service, EQ, read | write);
        addCharacteristic(newGatt, service, BATTERY, read | notify);
        addCharacteristic(newGatt, service, BUTTONS, read | write);
        addCharacteristic(newGatt, service, VERSION, read);
        addCharacteristic(newGatt, service, COMMAND, write);
        addCharacteristic(newGatt, service, DATA, read | notify);
        shadowOf(newGatt).addDiscoverableService(service);
        if (inRange) {
            gatt = newGatt;
            subscribed.clear();
            shadowOf(newGatt).getGattCallback().onConnectionStateChange(newGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        }
    }

    private static void addCharacteristic(BluetoothGatt gatt, BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, 0);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            shadowOf(gatt).allowCharacteristicNotification(characteristic);
        }
        service.addCharacteristic(characteristic);
    }

    /** Puts the state that the characteristic serves into its value, before a read or a notify. */
    void answer(BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        log.append("read ").append(uuid).append('\n');
        byte[] value = null;
        if (uuid.equals(BATTERY)) {
            value = new byte[]{level(leftBattery, leftCharging), level(rightBattery, rightCharging), level(caseBattery, caseCharging)};
        } else if (uuid.equals(EQ)) {
            value = new byte[11];
            value[0] = (byte) eqMode;
            System.arraycopy(eqBands, 0, value, 1, 10);
        } else if (uuid.equals(BUTTONS)) {
            value = new byte[buttons.size() * 2];
            int index = 0;
            for (Map.Entry<String, Integer> button : buttons.entrySet()) {
                value[index++] = Byte.parseByte(button.getKey());
                value[index++] = button.getValue().byteValue();
            }
        } else if (uuid.equals(VERSION)) {
            value = version.clone();
        } else if (uuid.equals(DATA)) {
            value = PacketParser.buildFrame(OnOffPacket.encodeOnOff(paired));
        }
        characteristic.setValue(value);
    }

    private static byte level(int level, boolean charging) {
        return (byte) ((charging ? 0x80 : 0) | (level & 0x7F));
    }

    /** Applies what the app wrote. */
    void apply(UUID uuid, byte[] value) {
        log.append("write ").append(uuid).append('\n');
        if (uuid.equals(EQ)) {
            CommandPacket packet = new CommandPacket(value);
            if (packet.getPayload() != null) {
                eqMode = packet.getCommand();
                eqBands = Arrays.copyOf(packet.getPayload(), 10);
            }
        } else if (uuid.equals(BUTTONS)) {
            buttons.putAll(new MapPacket(value).getMap());
        } else if (uuid.equals(COMMAND)) {
            // A frame of entries (type, length, payload); the queries it carries stand for the
            // commands: 1 restores the default settings, 2 forgets the pairing, 3 does both.
            for (int offset = 2; offset + 1 < value.length; offset += 2 + value[offset + 1]) {
                int type = value[offset];
                if (type == 1 || type == 3) {
                    resetSettings();
                }
                if (type == 2 || type == 3) {
                    paired = false;
                }
            }
        }
    }

    /** The app enabled notifications of this characteristic. */
    void subscribe(BluetoothGatt from, UUID uuid) {
        if (from == gatt) {
            subscribed.add(uuid);
            if (uuid.equals(BATTERY)) {
                notifyBattery();
            }
        }
    }

    private void notifyBattery() {
        if (gatt != null && subscribed.contains(BATTERY)) {
            BluetoothGattCharacteristic characteristic = gatt.getService(SERVICE).getCharacteristic(BATTERY);
            answer(characteristic);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }
    }
}
