/*
 * Polls about once a second on a background thread for a bonded Bluetooth device that is already
 * connected, and hands the first one found to OtaManager.connectSpp. startPolling starts the
 * thread only when the default adapter exists and is enabled. run loops until stopped is set,
 * which connectSpp and OtaManager.stopStateCheck do. The adapter found by startPolling is kept for
 * getAdapter, which connectSpp uses to open the link.
 */
package com.renmeza.qcylibrary.ota;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Set;

public class BluetoothStateChecker implements Runnable {

    BluetoothAdapter adapter;
    /**
     * Written by other threads and read by the polling thread; once set, the loop ends after its
     * current check and sleep.
     */
    public boolean stopped = false;
    String tag="aw_ota";
    OtaManager owner;
    public  BluetoothStateChecker(OtaManager owner){
        this.owner = owner;
    }

    /**
     * Looks up getConnectionState on the adapter and isConnected on each device by reflection, and
     * only looks at devices when the adapter reports STATE_CONNECTED. Only bonded devices are
     * considered. Any reflective or Bluetooth failure is printed and the next poll simply tries
     * again.
     */
    private void checkSppConnected(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
		try {
			Method method = BluetoothAdapter.class
					.getDeclaredMethod("getConnectionState",
							(Class[]) null);
			// 打开权限
			method.setAccessible(true);
			int state = (int) method.invoke(mBluetoothAdapter, (Object[]) null);

            if(state== BluetoothAdapter.STATE_CONNECTED){
                Log.i("LXOTA", "BluetoothAdapter.STATE_CONNECTED");
                Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
                Log.i("LXOTA", "devices:" + devices.size())  ;
                for (BluetoothDevice device : devices) {
                    //当前连接的蓝牙设备
                    //被配对了才算
                    Method isConnectedMethod =BluetoothDevice.class
                            .getDeclaredMethod("isConnected",
                                    (Class[]) null);
                    method.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                    if(isConnected){
                        Log.e("LXOTA","connected: "+device.getName());
                        try {
                            owner.connectSpp(device);
                        } catch (Exception e) {
                            // failures are reported by connectSpp itself
                        }
                        // The break means at most one device is passed per poll, whether or not
                        // its connection attempt worked.
                        break;
                    }
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }


    public void startPolling() {
        // Set on every call, so it is null when the device has no Bluetooth adapter and no thread
        // is started.
        adapter = BluetoothAdapter.getDefaultAdapter();
        if( adapter!=null && adapter.isEnabled() ) {
            Log.d("ConnectActivity", "...Bluetooth ON...");
            // Once stopped is set, startPolling starts no thread; nothing here clears the flag.
            if(stopped==false){
                //foreach auto connect
                Thread thread = new Thread(this);
                thread.start();
            }
        }
    }

    public BluetoothAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void run() {
        try {
            Log.e(tag, "AutoCheckConnect");
            int count=0;
            while (!stopped) {
                count++;
                Log.d(tag, "check_BT_state=" + count);
                // Exceptions from a check never reach this loop; only an interrupt during the
                // sleep ends it early, through the catch below.
                checkSppConnected();
                //delay
                Thread.sleep(1000);
            }
            Log.e(tag, "AutoCheckConnect end");
        }
        catch (Exception e)
        {
            Log.e(tag, e.getMessage(), e);
        }
    }
}
