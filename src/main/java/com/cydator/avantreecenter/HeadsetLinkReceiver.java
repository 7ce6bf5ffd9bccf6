package com.cydator.avantreecenter;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the screens when a headset's classic Bluetooth link comes up ("Connected") or goes down
 * ("nonelinked"), with the device in "device". Registered in the manifest for the system's ACL
 * broadcasts.
 */
public class HeadsetLinkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        boolean connected = BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction());
        send(context, connected ? "Connected" : "nonelinked", device);
    }

    /**
     * Sends the message on both actions the screens listen for.
     */
    static void send(Context context, String msg, BluetoothDevice device) {
        for (String action : new String[]{ConnectionEntryActivity.ACTION, BluetoothSettingActivity.ACTION}) {
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            intent.putExtra("msg", msg);
            intent.putExtra("device", device);
            context.sendBroadcast(intent);
        }
    }
}
