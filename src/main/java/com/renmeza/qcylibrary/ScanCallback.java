/*
 * Checks the advertising data in each BLE scan result for the headset and reports every result to
 * the client's scanListener, if one is set. A record whose manufacturer-specific data carries the
 * expected vendor and product codes is reported with status 1 and ends the walk. Any other record,
 * or a missing one, is reported once with status -1. Stop and cancel both map to onStopSan.
 */
package com.renmeza.qcylibrary;

import android.util.Log;

import com.syvivo.bluetooth.library.search.SearchResult;
import com.syvivo.bluetooth.library.search.listener.SearchCallback;
import com.renmeza.qcylibrary.util.HexUtil;
import text.TextBuilder;

class ScanCallback implements SearchCallback {
    final QCYHeadsetClient client;

    ScanCallback(QCYHeadsetClient client) {
        this.client = client;
    }

    @Override
    public void onSearchCanceled() {
        if (client.scanListener != null) {
            client.scanListener.onStopSan();
        }
    }

    @Override
    public void onDeviceFound(SearchResult device) {
        Log.e("DeviceFoundaaa", TextBuilder.startBuilder("index = ").append(device.getAddress()).toString());
        byte[] beaconByte = device.scanRecord;
        if (beaconByte != null) {
            int index = 0;
            // Each AD structure is a length byte, then a type byte and data covered by that
            // length; for example, 02 01 06 at index 0 gives length 2, type at 1 and the next
            // structure at 3.
            for (; beaconByte.length > index; ) {
                int length = beaconByte[index] & 0xFF;
                int cur_index = index + 0x01;
                // A zero length marks the end of the data, and a length byte in the last position
                // has no type to read.
                if (beaconByte[index] == 0 || cur_index >= beaconByte.length)
                    break;
                Log.e("DeviceFoundeeee", TextBuilder.startBuilder("beaconByte = ").append(HexUtil.toHexString(beaconByte)).toString());
                // -1 is the signed byte 0xFF, the manufacturer-specific AD type; the bound check
                // ensures the four code bytes read next exist.
                if (beaconByte[cur_index] == -1 && cur_index + 0x04 < beaconByte.length) {
                    // Both codes are read big-endian from two bytes each.
                    int vendorCode = (beaconByte[cur_index + 0x01] & 0xFF) << 0x08
                            | (beaconByte[cur_index + 0x02] & 0xFF) << 0x00;
                    int productCode = (beaconByte[cur_index + 0x03] & 0xFF) << 0x08
                            | (beaconByte[cur_index + 0x04] & 0xFF) << 0x00;
                    if (vendorCode == 0x4C52) {
                        Log.e("ScanLog", TextBuilder.startBuilder("beaconByte = ").append(HexUtil.toHexString(beaconByte)).toString());
                        // A vendor match with another product code keeps walking and ends as
                        // status -1.
                        if (productCode == 0x4D17) {
                            if (client.scanListener != null) {
                                client.scanListener.onDeviceFound(1, device.getAddress(), device.getName(), beaconByte);
                            }
                            return;
                        }
                    }
                    Log.e("DeviceFoundeeee", "11111111111111111");
                }
                index = cur_index + length;
                Log.e("DeviceFoundeeee", "index = " + index);
            }
        }
        if (client.scanListener != null) {
            client.scanListener.onDeviceFound(-1, device.getAddress(), device.getName(), beaconByte);
        }
    }

    @Override
    public void onSearchStarted() {
        if (client.scanListener != null) {
            client.scanListener.onStartScan();
        }
    }

    @Override
    public void onSearchStopped() {
        if (client.scanListener != null) {
            client.scanListener.onStopSan();
        }
    }
}
