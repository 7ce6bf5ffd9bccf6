/*
 * Holds the settings for one OTA update: a context, a Bluetooth device address and a firmware
 * name, all given at construction, plus a listener set afterwards through setListener.
 */
package com.renmeza.qcylibrary.ota;

import android.content.Context;

public class OtaManager2 {

    public static final int MODE_DEFAULT = 1;
    private static final String TAG = "OTAService";

    /** 固件地址*/
    private String firmwareName;
    /**蓝牙地址*/
    private String deviceAddress;
    private OTAListener listener;
    private Context context;

    public OtaManager2(Context context, String deviceAddress, String firmwareName) {
        this.deviceAddress = deviceAddress;
        this.firmwareName = firmwareName;
        this.context = context;
    }

    public void start(){

    }

    public void setListener(OTAListener listener) {
        this.listener = listener;
    }
}
