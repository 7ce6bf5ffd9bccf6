package com.renmeza.qcylibrary;

import java.util.HashMap;

/**
 * Callback interface for Bluetooth headset device events.
 *
 */
public interface HeadsetListener {

    /**
     * Called when an error occurs during operation.
     *
     * @param type The error type code
     */
    void onError(int type);

    /**
     * Called when the connection state changes.
     *
     * @param address The MAC address of the device
     * @param state   The new connection state
     */
    void onConnectionStateChange(String address, int state);

    /**
     * Called when button function settings are received.
     *
     * @param data Map containing button function configurations
     */
    void onButtonFunctionChange(HashMap data);

    /**
     * Called when equalizer data changes.
     *
     * @param eqType The equalizer type
     * @param data   The equalizer data
     */
    void onEQDataChange(int eqType, byte[] data);

    /**
     * Called when battery level changes for any component.
     *
     * @param leftLevel       Left earbud battery level
     * @param rightLevel      Right earbud battery level
     * @param caseLevel       Charging case battery level
     * @param isLeftCharging  Whether left earbud is charging
     * @param isRightCharging Whether right earbud is charging
     * @param isCaseCharging  Whether charging case is charging
     */
    void onBatteryChange(int leftLevel, int rightLevel, int caseLevel,
                         boolean isLeftCharging, boolean isRightCharging, boolean isCaseCharging);

    /**
     * Called when version information is received.
     *
     * @param firstVersion  First version string
     * @param secondVersion Second version string
     */
    void onVersionReceive(String firstVersion, String secondVersion);
}
