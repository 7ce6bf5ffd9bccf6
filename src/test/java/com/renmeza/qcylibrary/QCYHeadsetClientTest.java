/*
 * Runs QCYHeadsetClient against a StandInHeadset over Robolectric's Bluetooth shadows. Each
 * listener callback either appends a line to events or stores its last values in fields. The
 * assertions read those. Most tests connect, call client methods, and drain the main looper so the
 * queued reads and writes, and their answers, complete. A dropped link, an address that is not
 * Bluetooth, and a BLE scan that sorts earbuds from other devices by their manufacturer data are
 * covered too.
 */
package com.renmeza.qcylibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.renmeza.qcylibrary.protocol.CommandPacket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.StandInHeadset;

@RunWith(RobolectricTestRunner.class)
public class QCYHeadsetClientTest {
    private StandInHeadset headset;
    private QCYHeadsetClient client;
    /**
     * Callbacks are turned into strings such as "state 2" or "battery ...", so order and content
     * can be compared in one assertion.
     */
    private final List<String> events = new ArrayList<>();
    private int eqMode;
    private byte[] eqBands;
    private HashMap buttons;

    @Before
    public void setUp() {
        // The headset is registered by address before the client exists, so any GATT connection to
        // that address reaches it.
        headset = StandInHeadset.create("00:11:22:33:44:55", "Ace 130");
        client = new QCYHeadsetClient(RuntimeEnvironment.getApplication());
        client.setListener(new HeadsetListener() {
            public void onError(int type) {
                events.add("error " + type);
            }

            public void onConnectionStateChange(String address, int state) {
                events.add("state " + state);
            }

            public void onButtonFunctionChange(HashMap data) {
                buttons = data;
            }

            public void onEQDataChange(int eqType, byte[] data) {
                eqMode = eqType;
                eqBands = data;
            }

            public void onBatteryChange(int left, int right, int box, boolean leftCharging, boolean rightCharging, boolean boxCharging) {
                events.add("battery " + left + " " + right + " " + box + " " + leftCharging + " " + rightCharging + " " + boxCharging);
            }

            public void onVersionReceive(String first, String second) {
                events.add("version " + first + " " + second);
            }
        });
    }

    private void connect() {
        client.connectDevice(headset.device.getAddress());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectsOnceServicesAreFoundAndDisconnects() {
        client.connectDevice(headset.device.getAddress());
        // State 1 is reported as soon as connectDevice returns; state 2 only after idle has let
        // the connection and service discovery finish.
        assertEquals(1, client.getConnectState());
        idle();
        assertEquals(2, client.getConnectState());
        assertTrue(events.contains("state 2"));

        client.disConnectDevice();
        idle();
        assertEquals(0, client.getConnectState());
        assertEquals("state 0", events.get(events.size() - 1));
    }

    @Test
    public void batteryIsReadAndNotified() {
        connect();
        // Enabling battery notifications during connect already sends a battery notification, so
        // clearing makes events.get(0) the answer to getBattery.
        events.clear();
        client.getBattery();
        idle();
        // These are the headset's defaults. Each level travels as one byte with 0x80 set while
        // charging: the charging case at 60 is sent as 0x80 | 60 = 188.
        assertEquals("battery 80 15 60 false false true", events.get(0));

        // setBattery notifies at once because the connection subscribed to battery, so no read is
        // needed for the new values.
        headset.setBattery(10, 55, 0, true, false, false);
        idle();
        assertEquals("battery 10 55 0 true false false", events.get(events.size() - 1));
    }

    @Test
    public void presetAndCustomEqualizerAreReadBack() {
        connect();
        client.setSystemEQ(QCYHeadsetClient.EQTYPE_BASS);
        client.readEQ();
        idle();
        // The headset stores the command and the ten bands from the written packet, so the read
        // returns mode 3 and the preset's bands.
        assertEquals(3, eqMode);
        assertArrayEquals(new byte[]{8, 7, 5, 4, 0, 0, 0, 0, 0, 0}, eqBands);

        byte[] curve = {1, -2, 3, -4, 5, -6, 7, -8, 0, 2};
        client.setCustomer(curve);
        client.readEQ();
        idle();
        // The custom mode is read back as -1, as the headset sends it in its single mode byte,
        // which is then followed by the ten bands exactly as written.
        assertEquals(-1, eqMode);
        assertArrayEquals(curve, eqBands);
        // A frame without the mode and all ten bands does not parse.
        assertFalse(new CommandPacket(null).parse(new byte[]{1, 0}));
    }

    @Test
    public void buttonFunctionIsSetReadBackAndReset() {
        connect();
        client.setButtonFunction(4, 7);
        client.readButtonFunction();
        idle();
        // Only key 4 was written. The MapPacket entries are merged into the stored map, so key 1
        // keeps its default of 1.
        assertEquals(7, buttons.get("4"));
        assertEquals(1, buttons.get("1"));

        // The reset arrives on the command characteristic, and the headset then restores every
        // button to its default, which for key 4 is 4.
        client.resetDefaultSetting();
        client.readButtonFunction();
        idle();
        assertEquals(4, buttons.get("4"));
    }

    @Test
    public void versionsAreReported() {
        connect();
        client.getVersion();
        idle();
        // The headset's six version bytes 1,2,0,1,0,5 come back as hardware "1.2.0" and firmware
        // "1.0.5".
        assertTrue(events.contains("version 1.2.0 1.0.5"));
    }

    @Test
    public void aLostLinkFailsWaitingReadsAndTheQueueMovesOn() {
        connect();
        client.getVersion();
        client.readEQ();
        // The link drops while the version and EQ reads are still queued; disconnectClassic
        // reports the disconnect through the GATT callback.
        headset.disconnectClassic();
        idle();
        assertEquals(0, client.getConnectState());
        // eqMode is 0 here, not the headset's mode 1, so the queued EQ read never brought back the
        // headset's setting.
        assertEquals(0, eqMode);

        // A new connection and a battery read that succeeds show that the reads failed before did
        // not leave the queue stuck.
        connect();
        events.clear();
        client.getBattery();
        idle();
        assertEquals("battery 80 15 60 false false true", events.get(0));
    }

    @Test
    public void anAddressThatIsNotBluetoothSendsNothing() {
        client.connectDevice("not an address");
        client.getBattery();
        client.readEQ();
        idle();
        // An empty log means no read or write reached the headset, and no events means the
        // listener got no callbacks, not even a state change.
        assertEquals("", headset.log.toString());
        assertTrue(events.isEmpty());
    }

    @Test
    public void scanFindsTheEarbudsByManufacturerData() {
        StandInHeadset other = StandInHeadset.create("00:11:22:33:44:66", "Speaker");
        // With a different vendor code in its manufacturer data, this device is reported with
        // status -1.
        other.vendorCode = 0x004C;
        List<String> found = new ArrayList<>();
        client.scanEarbuds(new ScanBLEListener() {
            public void onStartScan() {
                found.add("start");
            }

            public void onDeviceFound(int status, String address, String name, byte[] scanRecord) {
                found.add(status + " " + name);
            }

            public void onStopSan() {
                found.add("stop");
            }
        });
        headset.advertise();
        other.advertise();
        // A record from another maker before the earbuds' own is skipped by its length.
        byte[] record = {5, (byte) 0xFF, 0, 0x4C, 0, 1, 5, (byte) 0xFF, 0x4C, 0x52, 0x4D, 0x17, 0};
        // In this record the first structure has length 5, covering its 0xFF type and four data
        // bytes. It is skipped, and the next structure starts at index 6 with the earbuds' vendor
        // and product codes, so this call reports status 1.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(other.device, -70, record);
        // The 30 seconds let the scan end on its own, which produces the final "stop".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(List.of("start", "1 Ace 130", "-1 Speaker", "1 Speaker", "stop"), found);
    }
}
